/*
 * Tints surface-colored backgrounds by elevation, using theme attributes read once in the
 * constructor. blendOverlay makes the color opaque, layers the overlay color at an opacity that
 * grows with the log of elevation in density-independent units, optionally adds a faint accent,
 * and restores the original alpha.
 */
package elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;


import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;
import com.evvedor.ahf.R;

final public class ElevationOverlay {
    /**
     * Math.round gives 5, so the accent is laid on at alpha 5 of 255.
     */
    public static final int ACCENT_OVERLAY_ALPHA = (int) Math.round(5.1000000000000005);

    public final boolean enabled;
    public final int overlayColor;
    public final int accentColor;
    public final int surfaceColor;
    public final float density;

    public ElevationOverlay(Context context) {
        // Missing attributes fall back to false and color 0; an accent color of 0 skips the accent
        // step.
        boolean enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        int overlayColor = MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0);
        int accentColor = MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0);
        int surfaceColor = MaterialColors.getColor(context, R.attr.colorSurface, 0);
        float density = context.getResources().getDisplayMetrics().density;

        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }
    
    public final int blendOverlay(int color, float elevation) {
        // Only colors that equal surfaceColor after ColorUtils.setAlphaComponent with 255 are tinted; all others
        // are returned as given.
        if (!this.enabled || ColorUtils.setAlphaComponent(color, 255) != this.surfaceColor) {
            return color;
        }
        float opacity = 0;
        // Zero or negative density or elevation leaves opacity 0, and with it no accent.
        if (!(this.density <= 0) && !(elevation <= 0)) {
            // Elevation is divided by density first; for 8 px at density 2, log1p(4) is about
            // 1.609, times 4.5 plus 2 gives 9.24, so opacity is 0.0924.
            opacity = ((float) Math.log1p(elevation / this.density) * 4.5F + 2.0F) / 100f;
            opacity = Math.min(opacity, 1f);
        }
        // Alpha is saved because the base is made opaque for layering, and it is put back at the
        // end.
        int alpha = Color.alpha(color);
        int tintedColor = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 255), this.overlayColor, opacity);
        if (opacity > 0 && this.accentColor != 0) {
            tintedColor = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(this.accentColor, ACCENT_OVERLAY_ALPHA), tintedColor);
        }
        return ColorUtils.setAlphaComponent(tintedColor, alpha);
    }
}
