package app.material.button;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import com.google.android.material.button.MaterialButton;

import h0.a0_2;
import h0.x_2;

import io.velvitra.mobileapp.R;

import java.util.WeakHashMap;

import k2.f_2;
import k2.g_2;
import k2.j_2;
import k2.m_2;

public final class MaterialButtonHelper {
    public ColorStateList backgroundTint;
    public PorterDuff.Mode backgroundTintMode;
    public boolean backgroundInitialized = false;
    public final MaterialButton button;
    public boolean checkable = false;
    public int cornerRadius;
    public int elevation;
    public int insetBottom;
    public int insetLeft;
    public int insetRight;
    public int insetTop;
    public g_2 maskDrawable;
    public ColorStateList rippleColor;
    public RippleDrawable rippleDrawable;
    public j_2 shapeAppearanceModel;
    public ColorStateList strokeColor;
    public int strokeWidth;
    public boolean surfaceColorEnabled = false;
    public boolean toggleEnabled;

    public MaterialButtonHelper(MaterialButton materialButton, j_2 model) {
        this.button = materialButton;
        this.shapeAppearanceModel = model;
    }

    /**
     * Returns null until updateBackground has built the ripple, or when the ripple has fewer than
     * two layers.
     */
    public m_2 getMaskDrawable() {
        RippleDrawable ripple = this.rippleDrawable;
        if (ripple == null || ripple.getNumberOfLayers() <= 1) {
            return null;
        }
        // With three or more layers the mask sits at index 2, otherwise at index 1.
        return this.rippleDrawable.getNumberOfLayers() > 2 ? (m_2) this.rippleDrawable.getDrawable(2) : (m_2) this.rippleDrawable.getDrawable(1);
    }

    // Layer 0 holds the surface-colour stroke drawable, layer 1 the background drawable.
    public g_2 getShapeDrawable(boolean surface) {
        RippleDrawable ripple = this.rippleDrawable;
        if (ripple == null || ripple.getNumberOfLayers() <= 0) {
            return null;
        }
        // Assumes ripple layer 0 is the InsetDrawable around the two-layer LayerDrawable built by
        // updateBackground; any other layout fails these casts.
        return (g_2) ((LayerDrawable) ((InsetDrawable) this.rippleDrawable.getDrawable(0)).getDrawable()).getDrawable(!surface ? 1 : 0);
    }

    /**
     * Before updateBackground runs, every getter returns null, so only the field is stored and the
     * next rebuild picks it up.
     */
    public void setShapeAppearance(j_2 model) {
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

    /**
     * Padding is shifted by the inset change so the content keeps its place, e.g. paddingTop 10
     * with inset 4 going to 6 becomes 12.
     */
    public void updatePadding(int newInsetTop, int newInsetBottom) {
        MaterialButton materialButton = this.button;
        WeakHashMap<View, a0_2> weakHashMap = x_2.a;
        // Padding is read before the insets are overwritten, because the adjustment below needs
        // both the old and new values.
        int paddingStart = x_2.e_2.f(materialButton);
        int paddingTop = this.button.getPaddingTop();
        int paddingEnd = x_2.e_2.e(this.button);
        int paddingBottom = this.button.getPaddingBottom();
        int oldInsetTop = this.insetTop;
        int oldInsetBottom = this.insetBottom;
        this.insetBottom = newInsetBottom;
        this.insetTop = newInsetTop;
        // When backgroundInitialized is set, the existing background is kept, so the new insets
        // reach the drawable only on a later rebuild.
        if (!this.backgroundInitialized) {
            updateBackground();
        }
        x_2.e_2.k(this.button, paddingStart, (paddingTop + newInsetTop) - oldInsetTop, paddingEnd, (paddingBottom + newInsetBottom) - oldInsetBottom);
    }

    public void updateBackground() {
        MaterialButton materialButton = this.button;
        g_2 backgroundDrawable = new g_2(this.shapeAppearanceModel);
        backgroundDrawable.m(this.button.getContext());
        backgroundDrawable.setTintList(this.backgroundTint);
        PorterDuff.Mode mode = this.backgroundTintMode;
        if (mode != null) {
            backgroundDrawable.setTintMode(mode);
        }
        backgroundDrawable.r(this.strokeWidth, this.strokeColor);
        g_2 surfaceStrokeDrawable = new g_2(this.shapeAppearanceModel);
        // Tint 0 makes the fill transparent, so only the stroke of this layer shows.
        surfaceStrokeDrawable.setTint(0);
        int width = this.strokeWidth;
        // With surface colour disabled, the stroke colour is 0 and the stroke is invisible.
        int surfaceColor = this.surfaceColorEnabled ? f_2.B(this.button, R.attr.colorSurface) : 0;
        surfaceStrokeDrawable.q(width, surfaceColor);
        this.maskDrawable = new g_2(this.shapeAppearanceModel);
        // Tint -1 is opaque white; the mask only limits the ripple to the shape.
        this.maskDrawable.setTint(-1);
        // The surface stroke is listed first, so it is drawn beneath the background layer.
        this.rippleDrawable = new RippleDrawable(i2.a_2.b(this.rippleColor), new InsetDrawable(new LayerDrawable(new Drawable[]{surfaceStrokeDrawable, backgroundDrawable}), this.insetLeft, this.insetTop, this.insetRight, this.insetBottom), this.maskDrawable);
        materialButton.setInternalBackground(this.rippleDrawable);
        // Elevation goes to the background layer (index 1), not to the surface stroke layer.
        g_2 shapeDrawable = getShapeDrawable(false);
        if (shapeDrawable != null) {
            shapeDrawable.n(this.elevation);
        }
    }

    public void updateTint() {
        g_2 shapeDrawable = getShapeDrawable(false);
        g_2 shapeDrawable2 = getShapeDrawable(true);
        // The surface stroke is refreshed only when the background layer also exists.
        if (shapeDrawable != null) {
            shapeDrawable.r(this.strokeWidth, this.strokeColor);
            if (shapeDrawable2 != null) {
                int width = this.strokeWidth;
                int surfaceColor = this.surfaceColorEnabled ? f_2.B(this.button, R.attr.colorSurface) : 0;
                shapeDrawable2.q(width, surfaceColor);
            }
        }
    }
}
