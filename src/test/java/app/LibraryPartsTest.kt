/*
 * Robolectric tests that exercise the app's interpolator, startup initializer, loader manager
 * dump, material button helper, check box, bottom sheet listeners and motion helper against a real
 * activity. Each test builds its subject on the shared resumed activity. Where layout or posted
 * work must finish first, it runs the main looper. It then checks numbers read back from views and
 * drawables.
 */
package app

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.RippleDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.graphics.Insets
import androidx.core.view.WindowInsetsCompat
import androidx.loader.content.Loader
import androidx.startup.Initializer
import app.bottomsheet.BottomSheetAnimationListener
import app.bottomsheet.BottomSheetInsetsListener
import app.bottomsheet.BottomSheetStateClickListener
import app.interpolation.FloatArrayInterpolator
import app.loader.LoaderManagerImpl
import app.material.button.MaterialButtonHelper
import app.motion.MotionProgressHelper
import app.startup.AppInitializer
import app.startup.InitializationException
import app.ui.MaterialCheckBox
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.android.material.color.MaterialColors
import com.google.android.material.internal.ViewUtils
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import io.velvitra.mobileapp.R
import java.io.PrintWriter
import java.io.StringWriter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    /**
     * setup() takes the activity through create, start and resume, so views set on it can be laid
     * out.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Runs everything queued on the paused main looper, such as layout passes and posted
     * callbacks, before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun interpolatesAtTheEndsAndBetweenPoints() {
        // Five values spread evenly over inputs 0, 0.25, 0.5, 0.75 and 1.
        val interpolator = object : FloatArrayInterpolator(floatArrayOf(0f, 0.1f, 0.5f, 0.9f, 1f)) {}
        // An input below 0 gives the first value, and 0.25 falls exactly on the second point.
        assertEquals(0f, interpolator.getInterpolation(-0.5f), 0f)
        assertEquals(1f, interpolator.getInterpolation(1f), 0f)
        assertEquals(0.1f, interpolator.getInterpolation(0.25f), 1e-6f)
        // 0.6 lies 0.4 of the way from 0.5 (value 0.5) to 0.75 (value 0.9).
        assertEquals(0.66f, interpolator.getInterpolation(0.6f), 1e-6f)
        // 0.875 is halfway between 0.75 (value 0.9) and 1 (value 1), which gives 0.95.
        assertEquals(0.95f, interpolator.getInterpolation(0.875f), 1e-6f)
    }

    class First : Initializer<String> {
        /**
         * Records each creation in the shared list, so the test can see the order and whether a
         * cached result skipped create.
         */
        override fun create(context: Context): String = "first".also { created += it }
        override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()
    }

    class Second : Initializer<String> {
        override fun create(context: Context): String = "second".also { created += it }
        override fun dependencies(): List<Class<out Initializer<*>>> = listOf(First::class.java)
    }

    class CycleA : Initializer<String> {
        override fun create(context: Context) = "a"
        override fun dependencies(): List<Class<out Initializer<*>>> = listOf(CycleB::class.java)
    }

    class CycleB : Initializer<String> {
        override fun create(context: Context) = "b"
        override fun dependencies(): List<Class<out Initializer<*>>> = listOf(CycleA::class.java)
    }

    companion object {
        val created = mutableListOf<String>()
    }

    @Test
    fun initializerRunsDependenciesFirstCachesAndReportsCycles() {
        // The list lives in the companion object and survives between tests, so it is emptied
        // first.
        created.clear()
        val initializer = AppInitializer(activity)
        // Second depends on First, so First is created before it.
        assertEquals("second", initializer.initializeComponent<String>(Second::class.java, HashSet()))
        assertEquals(listOf("first", "second"), created)
        // Repeat calls, including a direct call for First, return cached values without creating
        // again, which leaves the list unchanged.
        assertEquals("second", initializer.initializeComponent<String>(Second::class.java, HashSet()))
        assertEquals("first", initializer.initializeComponent<String>(First::class.java, HashSet()))
        assertEquals(listOf("first", "second"), created)

        // CycleA and CycleB depend on each other. The cycle error arrives wrapped, so the loop
        // below walks to the innermost cause.
        val error = assertThrows(InitializationException::class.java) {
            initializer.initializeComponent<String>(CycleA::class.java, HashSet())
        }
        var cause: Throwable = error
        while (cause.cause != null) cause = cause.cause!!
        assertTrue(cause is IllegalStateException)
        assertEquals("Cannot initialize ${CycleA::class.java.name}. Cycle detected.", cause.message)
    }

    @Test
    fun loaderManagerOfAnActivityDumpsItsLoaders() {
        // Registers loader 7 through the androidx LoaderManager; the dump from app.loader's
        // manager for the same activity must list it.
        androidx.loader.app.LoaderManager.getInstance(activity).initLoader(7, null, object : androidx.loader.app.LoaderManager.LoaderCallbacks<Any> {
            override fun onCreateLoader(id: Int, args: android.os.Bundle?) = Loader<Any>(activity)
            override fun onLoadFinished(loader: Loader<Any>, data: Any?) {}
            override fun onLoaderReset(loader: Loader<Any>) {}
        })
        val manager = app.loader.LoaderManager.getInstance(activity)
        assertTrue(manager is LoaderManagerImpl)
        val out = StringWriter()
        manager.dump("", PrintWriter(out))
        assertTrue(out.toString(), out.toString().contains("#7"))
    }

    @Test
    fun buttonHelperBuildsLayersShiftsPaddingAndTints() {
        val button = MaterialButton(activity)
        val helper = MaterialButtonHelper(button, ShapeAppearanceModel.builder().setAllCornerSizes(8f).build())
        helper.strokeWidth = 3
        helper.strokeColor = ColorStateList.valueOf(Color.RED)
        helper.updateBackground()
        val ripple = button.background as RippleDrawable
        assertSame(helper.rippleDrawable, ripple)
        // isUsingOriginalBackground is private, so reflection reads it; it must be true after
        // updateBackground.
        assertTrue(MaterialButton::class.java.getDeclaredMethod("isUsingOriginalBackground").apply { isAccessible = true }.invoke(button) as Boolean)
        // The ripple has two layers, and layer 1 is the helper's mask drawable.
        assertEquals(2, ripple.numberOfLayers)
        assertSame(ripple.getDrawable(1), helper.getMaskDrawable())
        val background = helper.getShapeDrawable(false)
        val surface = helper.getShapeDrawable(true)
        assertNotSame(background, surface)
        assertEquals(Color.RED, background.strokeColor!!.defaultColor)
        // Without surfaceColorEnabled, the surface layer's stroke is transparent (0).
        assertEquals(0, surface.strokeColor!!.defaultColor)

        button.setPadding(0, 10, 0, 10)
        helper.insetTop = 4
        // The asserted numbers fit each padding moving by the change in its inset: top 10 + 6 − 4
        // = 12 and bottom 10 + 1 − 0 = 11.
        helper.updatePadding(6, 1)
        assertEquals(12, button.paddingTop)
        assertEquals(11, button.paddingBottom)

        helper.strokeColor = ColorStateList.valueOf(Color.GREEN)
        // With surfaceColorEnabled on, updateStroke gives the surface layer the theme's
        // colorSurface stroke, while the background layer takes the new green.
        helper.surfaceColorEnabled = true
        helper.updateStroke()
        assertEquals(Color.GREEN, helper.getShapeDrawable(false).strokeColor!!.defaultColor)
        assertEquals(MaterialColors.getColor(button, R.attr.colorSurface), helper.getShapeDrawable(true).strokeColor!!.defaultColor)
    }

    @Test
    fun checkBoxTakesThemeTintAndCentersItsButton() {
        val box = MaterialCheckBox(activity, null)
        activity.setContentView(box, ViewGroup.LayoutParams(100, 60))
        idle()
        val tint = box.buttonTintList!!
        val enabledChecked = intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)
        // Checked and enabled takes colorControlActivated; enabled and unchecked is onSurface laid
        // over surface at 54 % opacity.
        assertEquals(MaterialColors.getColor(box, R.attr.colorControlActivated), tint.getColorForState(enabledChecked, 0))
        val surface = MaterialColors.getColor(box, R.attr.colorSurface)
        val onSurface = MaterialColors.getColor(box, R.attr.colorOnSurface)
        assertEquals(MaterialColors.layer(surface, onSurface, 0.54f), tint.getColorForState(intArrayOf(android.R.attr.state_enabled), 0))

        // Drawing lays out the button drawable. In a 100-wide box with no text, the ripple hotspot
        // is shifted right from the drawable's bounds by half the spare width, (100 − intrinsic
        // width) / 2.
        box.draw(Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)))
        val button = box.buttonDrawable!!.bounds
        val shift = (100 - box.buttonDrawable!!.intrinsicWidth) / 2
        val hotspot = Rect().also { box.background.getHotspotBounds(it) }
        assertEquals(button.left + shift, hotspot.left)
        assertEquals(button.right + shift, hotspot.right)
    }

    @Test
    fun bottomSheetListenersActOnARealBehavior() {
        // Gives a peek height of 100 px and a shape and tint for the sheet background. It also
        // turns on system-window padding at the bottom and left and a left margin; right padding
        // stays off.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.shapeAppearance, "@style/ShapeAppearance.MaterialComponents.LargeComponent")
            .addAttribute(R.attr.backgroundTint, "#ffffff")
            .addAttribute(R.attr.behavior_peekHeight, "100px")
            .addAttribute(R.attr.paddingBottomSystemWindowInsets, "true")
            .addAttribute(R.attr.paddingLeftSystemWindowInsets, "true")
            .addAttribute(R.attr.marginLeftSystemWindowInsets, "true")
            .build()
        val behavior = BottomSheetBehavior<View>(activity, attrs)
        // Before any view is attached, the click listener already changes the behavior's state and
        // reports the action as handled.
        assertTrue(BottomSheetStateClickListener(behavior, BottomSheetBehavior.STATE_EXPANDED).perform(View(activity), null))
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.state)
        BottomSheetStateClickListener(behavior, BottomSheetBehavior.STATE_COLLAPSED).perform(View(activity), null)

        val parent = CoordinatorLayout(activity)
        val sheet = FrameLayout(activity)
        // Attaching the sheet through its layout params and then running a layout pass keeps the
        // collapsed state set just before.
        parent.addView(sheet, CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300).apply { this.behavior = behavior })
        activity.setContentView(parent)
        idle()
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, behavior.state)

        // An animator fixed at 0.25 passes its animated value into the sheet background's shape
        // interpolation.
        BottomSheetAnimationListener(behavior).onAnimationUpdate(ValueAnimator.ofFloat(0.25f, 0.25f).apply { setCurrentFraction(0.5f) })
        assertEquals(0.25f, (sheet.background as MaterialShapeDrawable).interpolation, 0f)

        val topBefore = sheet.top
        val insets = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(10, 20, 30, 40)).build()
        // The padding starts at 1 on the left and 4 at the bottom. The bottom becomes 4 + 40 = 44
        // and the left 1 + 10 = 11. The right stays 0 because right insets are off, and the left
        // margin takes the left inset of 10.
        BottomSheetInsetsListener(behavior, false).onApplyWindowInsets(sheet, insets, ViewUtils.RelativePadding(1, 2, 3, 4))
        assertEquals(44, sheet.paddingBottom)
        assertEquals(11, sheet.paddingLeft)
        assertEquals(0, sheet.paddingRight)
        assertEquals(10, (sheet.layoutParams as ViewGroup.MarginLayoutParams).leftMargin)
        idle()
        // The bottom inset raises the collapsed sheet by as much.
        assertEquals(topBefore - 40, sheet.top)
    }

    @Test
    fun motionHelperStoresProgressAndCollectsItsViews() {
        val layout = ConstraintLayout(activity)
        val first = View(activity).apply { id = View.generateViewId() }
        val second = View(activity).apply { id = View.generateViewId() }
        layout.addView(first)
        layout.addView(second)
        // Built from an attribute set with onShow true. Its ids are set before the helper joins
        // the layout, which then resolves them to the two views.
        val helper = MotionProgressHelper(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.onShow, "true").build())
        helper.referencedIds = intArrayOf(first.id, second.id)
        layout.addView(helper)
        assertTrue(helper.useOnShow)
        helper.setProgress(0.5f)
        assertEquals(0.5f, helper.progress, 0f)
        // helperViews lists the referenced views in the order their ids were given.
        assertArrayEquals(arrayOf(first, second), helper.helperViews)
    }
}
