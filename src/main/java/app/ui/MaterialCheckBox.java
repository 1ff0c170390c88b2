/*
 * Checkbox that reads its tint and layout flags from styled attributes, can replace its button
 * tint with colors derived from the theme, and can draw its button centered when it has no text.
 * The constructor sets the flags. onAttachedToWindow applies theme colors only when no tint is
 * already set, and onDraw shifts the canvas and the ripple hotspot to center the button.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.internal.ViewUtils;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

import io.velvitra.mobileapp.R;

import util.CurrencyUtilsKt;

public final class MaterialCheckBox extends AppCompatCheckBox {
    /**
     * State sets for the theme tint list, in the same order as the colors built in
     * getMaterialThemeColorsTintList: enabled and checked, enabled and unchecked, disabled and
     * checked, disabled and unchecked. A negative attribute means that state must be absent.
     */
    public static final int[][] STATES;
    public ColorStateList materialThemeColorsTintList;
    public boolean useMaterialThemeColors;
    public boolean centerIfNoTextEnabled;

    static {
        int[] enabledChecked = {android.R.attr.state_enabled, android.R.attr.state_checked};
        int[][] states = new int[4][];
        states[0] = enabledChecked;
        states[1] = new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked};
        states[2] = new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked};
        states[3] = new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked};
        STATES = states;
    }

    public MaterialCheckBox(Context context, AttributeSet attributeSet) {
        // The context is wrapped with a theme overlay before it reaches the superclass, so
        // getContext below returns the themed context that the attributes are read from.
        super(MaterialThemeOverlay.wrap(context, attributeSet, R.attr.checkboxStyle, R.style.Widget_MaterialComponents_CompoundButton_CheckBox), attributeSet, R.attr.checkboxStyle);
        Context themedContext = getContext();
        int[] attrs = CurrencyUtilsKt.checkBoxAttrs;
        int defStyleAttr = R.attr.checkboxStyle;
        int defStyleRes = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(themedContext, attributeSet, attrs, defStyleAttr, defStyleRes);
        // When present, index 0 of the attribute array becomes the button tint, and that tint then
        // stops onAttachedToWindow from applying the theme colors.
        if (typedArray.hasValue(0)) {
            setButtonTintList(MaterialResources.getColorStateList(themedContext, typedArray, 0));
        }
        this.useMaterialThemeColors = typedArray.getBoolean(2, false);
        this.centerIfNoTextEnabled = typedArray.getBoolean(1, true);
        typedArray.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialThemeColorsTintList == null) {
            int activatedColor = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int surfaceColor = MaterialColors.getColor(this, R.attr.colorSurface);
            int onSurfaceColor = MaterialColors.getColor(this, R.attr.colorOnSurface);
            // Each color is an overlay blended onto the surface color: the activated color fully
            // opaque for enabled and checked, the on-surface color at 54 percent alpha for enabled
            // and unchecked, and the on-surface color at 38 percent for both disabled states.
            this.materialThemeColorsTintList = new ColorStateList(STATES, new int[]{MaterialColors.layer(surfaceColor, activatedColor, 1.0f), MaterialColors.layer(surfaceColor, onSurfaceColor, 0.54f), MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38f), MaterialColors.layer(surfaceColor, onSurfaceColor, 0.38f)});
        }
        return this.materialThemeColorsTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.useMaterialThemeColors && getButtonTintList() == null) {
            setUseMaterialThemeColors(true);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Drawable buttonDrawable;
        if (this.centerIfNoTextEnabled && TextUtils.isEmpty(getText()) && (buttonDrawable = getButtonDrawable()) != null) {
            // Shift the button to the horizontal center, mirrored for RTL layouts
            int direction = ViewUtils.isLayoutRtl(this) ? -1 : 1;
            // Half the free width gives the centering shift: in a 100-pixel-wide view with a
            // 32-pixel button, the button moves 34 pixels right, or 34 pixels left in RTL.
            int offset = direction * ((getWidth() - buttonDrawable.getIntrinsicWidth()) / 2);
            int saveCount = canvas.save();
            canvas.translate(offset, 0.0f);
            super.onDraw(canvas);
            canvas.restoreToCount(saveCount);
            if (getBackground() != null) {
                Rect bounds = buttonDrawable.getBounds();
                // The background hotspot moves by the same offset, so touch feedback lines up with
                // the shifted button instead of its original bounds.
                getBackground().setHotspotBounds(bounds.left + offset, bounds.top, bounds.right + offset, bounds.bottom);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            setButtonTintList(getMaterialThemeColorsTintList());
        } else {
            setButtonTintList(null);
        }
    }

    public void setCenterIfNoTextEnabled(boolean centerIfNoTextEnabled) {
        this.centerIfNoTextEnabled = centerIfNoTextEnabled;
    }
}
