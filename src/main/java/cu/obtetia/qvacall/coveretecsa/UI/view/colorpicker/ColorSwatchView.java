/*
 * Shows one palette cell. A layout inflated into this frame holds a swatch image tinted with the
 * cell's color and a checkmark that is visible only when the cell is created checked. Clicking the
 * cell reports the constructor's color to the listener, if one was given.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.colorpicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cu.obtetia.qvacall.R;

public class ColorSwatchView extends FrameLayout implements View.OnClickListener {

    private int color;

    private ImageView swatch;
    private ImageView checkmark;
    private OnColorSelectedListener listener;

    public ColorSwatchView(Context context, int color, boolean checked,
                           OnColorSelectedListener listener) {
        super(context);

        this.color = color;
        this.listener = listener;

        // Inflating with this view as root attaches the layout's children here, which the lookups
        // below and setColor and setChecked depend on.
        LayoutInflater.from(context).inflate(R.layout.view_color_picker_swatch, this);
        swatch = findViewById(R.id.color_picker_swatch);
        checkmark = findViewById(R.id.color_picker_checkmark);
        setColor(color);
        setChecked(checked);
        setOnClickListener(this);
    }

    private void setChecked(boolean checked) {
        if (checked) {
            checkmark.setVisibility(VISIBLE);
        } else {
            checkmark.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }

    protected void setColor(int color) {
        Drawable[] colorDrawable;
        // A fresh drawable is loaded from the resource on each call and wrapped in a
        // SwatchDrawable. The wrapper tints it and darkens it while the cell is pressed or
        // focused.
        colorDrawable = new Drawable[]{ ContextCompat.getDrawable(getContext(), R.drawable.color_picker_swatch) };
        SwatchDrawable colorSwatch = new SwatchDrawable(colorDrawable, color);
        swatch.setImageDrawable(colorSwatch);
    }

    public interface OnColorSelectedListener {

        void onColorSelected(int color);
    }
}
