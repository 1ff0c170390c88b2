/*
 * Reads and writes private fields of BottomSheetBehavior and calls its private updatePeekHeight by
 * reflection. Every lookup is by name, and any reflective failure is rethrown as
 * IllegalStateException, so a renamed member fails at first use.
 */
package app.bottomsheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The members of BottomSheetBehavior that the bottom-sheet listeners read and write. Material keeps
 * them private and has no public member with the same effect, so they are reached by name.
 */
final class BehaviorMembers {

    private BehaviorMembers() {
    }

    @SuppressWarnings("unchecked")
    static <T> T get(BottomSheetBehavior<?> behavior, String name) {
        try {
            // getDeclaredField finds only fields declared by BottomSheetBehavior itself, not those
            // of a subclass or superclass.
            Field field = BottomSheetBehavior.class.getDeclaredField(name);
            field.setAccessible(true);
            // The cast is unchecked, so a wrong T fails later, where the caller uses the value.
            return (T) field.get(behavior);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean isSet(BottomSheetBehavior<?> behavior, String name) {
        // The named field must be boolean; it arrives boxed and is unboxed on return.
        Boolean value = get(behavior, name);
        return value;
    }

    static void set(BottomSheetBehavior<?> behavior, String name, int value) {
        try {
            Field field = BottomSheetBehavior.class.getDeclaredField(name);
            field.setAccessible(true);
            // setInt needs a field that accepts an int, such as an int field or, by widening, a
            // long one.
            field.setInt(behavior, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Recomputes the collapsed offset from the stored insets and lays the sheet out again. */
    static void updatePeekHeight(BottomSheetBehavior<?> behavior) {
        try {
            Method method = BottomSheetBehavior.class.getDeclaredMethod("updatePeekHeight", boolean.class);
            method.setAccessible(true);
            // An exception thrown inside the method arrives as InvocationTargetException and is
            // wrapped like the lookup failures.
            method.invoke(behavior, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
