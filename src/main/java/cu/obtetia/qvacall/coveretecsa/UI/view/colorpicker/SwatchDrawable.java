/*
 * Tints a layered drawable with one fixed color and switches to a darker shade while the owning
 * view is pressed or focused.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.colorpicker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class SwatchDrawable extends LayerDrawable {
    private int color;

    public SwatchDrawable(Drawable[] colorDrawable, int color) {
        super(colorDrawable);
        this.color = color;
    }

    private int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scaling the HSV value by 0.7 keeps hue and saturation, so a full-brightness color (value
        // 1.0) drops to 0.7.
        hsv[2] *= 0.7f;
        return Color.HSVToColor(hsv);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressedOrFocused = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_focused) {
                pressedOrFocused = true;
            }
        }
        if (pressedOrFocused) {
            // SRC_ATOP keeps each layer's shape and alpha and paints its visible pixels with the
            // filter color.
            super.setColorFilter(darkenColor(color), PorterDuff.Mode.SRC_ATOP);
        } else {
            super.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Reporting stateful is what makes the framework pass state changes to onStateChange;
        // without it the pressed shade would not appear.
        return true;
    }
}
