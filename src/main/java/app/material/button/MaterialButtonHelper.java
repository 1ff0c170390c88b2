/*
 * Builds and maintains a MaterialButton's background as a RippleDrawable. Its content is an
 * InsetDrawable around a two-layer LayerDrawable, with the surface-colour stroke first and the
 * tinted, stroked background second, and its mask is a white shape drawable. updateBackground
 * rebuilds the whole stack from the public fields and installs it through reflection.
 * setShapeAppearance, updateStroke and the getters then reach into that stack by layer index, so
 * they return or change nothing until updateBackground has run once. updatePadding moves the top
 * and bottom insets and shifts the padding to match.
 */
package app.material.button;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;

import androidx.core.view.ViewCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

import io.velvitra.mobileapp.R;

import java.lang.reflect.Method;

public final class MaterialButtonHelper {
    public ColorStateList backgroundTint;
    public PorterDuff.Mode backgroundTintMode;
    /**
     * When true, updatePadding leaves the current drawable in place instead of rebuilding it.
     */
    public boolean backgroundOverwritten = false;
    public final MaterialButton button;
    public boolean checkable = false;
    public int cornerRadius;
    public int elevation;
    /**
     * The insets are applied by the InsetDrawable on each rebuild; top and bottom are also added
     * into the button's padding by updatePadding.
     */
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public MaterialShapeDrawable maskDrawable;
    public ColorStateList rippleColor;
    /**
     * Null until updateBackground runs; every getter treats null as no background yet.
     */
    public RippleDrawable rippleDrawable;
    public ShapeAppearanceModel shapeAppearanceModel;
    public ColorStateList strokeColor;
    public int strokeWidth;
    public boolean surfaceColorEnabled = false;
    public boolean toggleEnabled;

    public MaterialButtonHelper(MaterialButton materialButton, ShapeAppearanceModel model) {
        this.button = materialButton;
        this.shapeAppearanceModel = model;
    }

    /**
     * A RippleDrawable given a mask holds it as an extra layer, so the stack built here has two
     * layers with the mask at index 1; index 2 is used only when a third layer exists, and one
     * layer or none returns null.
     */
    public Shapeable getMaskDrawable() {
        RippleDrawable ripple = this.rippleDrawable;
        if (ripple == null || ripple.getNumberOfLayers() <= 1) {
            return null;
        }
        return this.rippleDrawable.getNumberOfLayers() > 2 ? (Shapeable) this.rippleDrawable.getDrawable(2) : (Shapeable) this.rippleDrawable.getDrawable(1);
    }

    // Layer 0 holds the surface-colour stroke drawable, layer 1 the background drawable.
    public MaterialShapeDrawable getShapeDrawable(boolean surface) {
        RippleDrawable ripple = this.rippleDrawable;
        if (ripple == null || ripple.getNumberOfLayers() <= 0) {
            return null;
        }
        // The casts rely on the exact nesting built in updateBackground; any other drawable stored
        // in rippleDrawable would make them throw ClassCastException.
        return (MaterialShapeDrawable) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
    }

    /**
     * The model is stored first so later rebuilds use it; the three drawables are updated in place
     * only if they already exist.
     */
    public void setShapeAppearance(ShapeAppearanceModel model) {
        this.shapeAppearanceModel = model;
        if (getShapeDrawable(false) != null) {
            getShapeDrawable(false).setShapeAppearanceModel(model);
        }
        if (getShapeDrawable(true) != null) {
            getShapeDrawable(true).setShapeAppearanceModel(model);
        }
        if (getMaskDrawable() != null) {
            getMaskDrawable().setShapeAppearanceModel(model);
        }
    }

    public void updatePadding(int newInsetTop, int newInsetBottom) {
        int paddingStart = ViewCompat.getPaddingStart(this.button);
        int paddingTop = this.button.getPaddingTop();
        int paddingEnd = ViewCompat.getPaddingEnd(this.button);
        int paddingBottom = this.button.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        // When backgroundOverwritten is set, the existing background is kept, so the new insets
        // reach the drawable only on a later rebuild.
        if (!this.backgroundOverwritten) {
            updateBackground();
        }
        // Padding drops the old inset and adds the new one, keeping the content at the same
        // distance from the visible shape. For example, a top padding of 20 with the inset moving
        // from 6 to 10 becomes 20 + 10 - 6 = 24; start and end padding are reapplied unchanged.
        ViewCompat.setPaddingRelative(this.button, paddingStart, (paddingTop + newInsetTop) - oldInsetTop, paddingEnd, (paddingBottom + newInsetBottom) - oldInsetBottom);
    }

    public void updateBackground() {
        MaterialShapeDrawable backgroundDrawable = new MaterialShapeDrawable(this.shapeAppearanceModel);
        backgroundDrawable.initializeElevationOverlay(this.button.getContext());
        backgroundDrawable.setTintList(this.backgroundTint);
        PorterDuff.Mode mode = this.backgroundTintMode;
        if (mode != null) {
            backgroundDrawable.setTintMode(mode);
        }
        backgroundDrawable.setStroke(this.strokeWidth, this.strokeColor);
        MaterialShapeDrawable surfaceStrokeDrawable = new MaterialShapeDrawable(this.shapeAppearanceModel);
        // A transparent tint clears the fill, so only the stroke of this layer shows.
        surfaceStrokeDrawable.setTint(Color.TRANSPARENT);
        // With surface colour disabled, the stroke colour is transparent and the stroke is invisible.
        int surfaceColor = this.surfaceColorEnabled ? MaterialColors.getColor(this.button, R.attr.colorSurface) : Color.TRANSPARENT;
        surfaceStrokeDrawable.setStroke(this.strokeWidth, surfaceColor);
        this.maskDrawable = new MaterialShapeDrawable(this.shapeAppearanceModel);
        // The tint is opaque white; the mask only limits the ripple to the shape.
        this.maskDrawable.setTint(Color.WHITE);
        // The mask drawable must exist before this line because it is passed as the ripple mask;
        // the insets are read only here, so changing them later needs another rebuild.
        this.rippleDrawable = new RippleDrawable(RippleUtils.sanitizeRippleDrawableColor(this.rippleColor), new InsetDrawable(new LayerDrawable(new Drawable[]{surfaceStrokeDrawable, backgroundDrawable}), this.insetLeft, this.insetTop, this.insetRight, this.insetBottom), this.maskDrawable);
        setInternalBackground(this.button, this.rippleDrawable);
        // rippleDrawable already points at the new stack, so the elevation lands on the new
        // background layer, not on the surface stroke.
        MaterialShapeDrawable shapeDrawable = getShapeDrawable(false);
        if (shapeDrawable != null) {
            shapeDrawable.setElevation(this.elevation);
        }
    }

    /**
     * MaterialButton keeps setInternalBackground package-private; unlike setBackground it leaves the
     * button managing its own background (tint, shape and stroke), so it is reached by name.
     */
    private static void setInternalBackground(MaterialButton button, Drawable background) {
        try {
            Method method = MaterialButton.class.getDeclaredMethod("setInternalBackground", Drawable.class);
            method.setAccessible(true);
            method.invoke(button, background);
        } catch (ReflectiveOperationException e) {
            // Reflection failures are rethrown unchecked, so updateBackground fails outright
            // instead of continuing with the old background.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Changes only stroke width and colour in place, keeping tint and ripple; with no background
     * built yet it does nothing, and the surface stroke is updated only when the background layer
     * exists.
     */
    public void updateStroke() {
        MaterialShapeDrawable shapeDrawable = getShapeDrawable(false);
        MaterialShapeDrawable surfaceColorStrokeDrawable = getShapeDrawable(true);
        if (shapeDrawable != null) {
            shapeDrawable.setStroke(this.strokeWidth, this.strokeColor);
            if (surfaceColorStrokeDrawable != null) {
                int surfaceColor = this.surfaceColorEnabled ? MaterialColors.getColor(this.button, R.attr.colorSurface) : Color.TRANSPARENT;
                surfaceColorStrokeDrawable.setStroke(this.strokeWidth, surfaceColor);
            }
        }
    }
}
