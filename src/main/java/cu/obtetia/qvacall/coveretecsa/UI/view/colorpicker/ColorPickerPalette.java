/*
 * Lays out a grid of color swatches as table rows, one ColorSwatchView per color, and checks the
 * swatch whose color equals the selected one. setup must run before setColors, because it supplies
 * the column count, swatch size and margin, the click listener and the two description formats
 * that every swatch creation reads. setColors rebuilds the whole table on each call, filling even
 * rows left to right and odd rows right to left. A short last row is padded with blank image views
 * so every row has the same number of cells.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view.colorpicker;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import cu.obtetia.qvacall.R;

/**
 * A color palette. Shows a grid of color swatches; the selected one carries a checkmark.
 */
public class ColorPickerPalette extends TableLayout {

    /**
     * Each swatch receives this listener when it is created, so replacing it after setColors
     * leaves the swatches already on screen calling the old one.
     */
    public ColorSwatchView.OnColorSelectedListener listener;
    private int columns;
    private int swatchSize;
    private int swatchMargin;
    private String swatchDescription;
    private String selectedDescription;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void addSwatch(TableRow row, View swatch, int swatchCount) {
        // The caller passes the row index here. Even rows append, so they read left to right. Odd
        // rows insert at the front, so later items end up further left: with 4 columns, colors 5
        // to 8 in row 1 display as 8, 7, 6, 5.
        if (swatchCount % 2 == 0) {
            row.addView(swatch);
        } else {
            row.addView(swatch, 0);
        }
    }

    private ImageView createPlaceholder() {
        ImageView view = new ImageView(getContext());
        // Placeholders get the same size and margins as real swatches so that a padded row lines
        // up with the rows above it.
        TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        view.setLayoutParams(params);
        return view;
    }

    private ColorSwatchView createSwatch(int color, int selectedColor) {
        ColorSwatchView swatch =
                new ColorSwatchView(getContext(), color, color == selectedColor, listener);
        TableRow.LayoutParams params = new TableRow.LayoutParams(swatchSize, swatchSize);
        params.setMargins(swatchMargin, swatchMargin, swatchMargin, swatchMargin);
        swatch.setLayoutParams(params);
        return swatch;
    }

    private TableRow createTableRow() {
        TableRow row = new TableRow(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(params);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        return row;
    }

    /**
     * Set a content description for each swatch in the palette. The swatch number counts
     * backwards on odd rows, which are filled in reverse.
     */
    private void updateDescription(
            int row, int swatchNumber, int column, boolean selected, View swatch) {
        // Odd rows are displayed reversed, so the number is recomputed as the swatch's
        // left-to-right position in the grid. With 4 columns, the first color of row 1 (count 5,
        // column 0) sits at the right end and gets (1 + 1) * 4 - 0 = 8.
        if (row % 2 != 0) {
            swatchNumber = (row + 1) * columns - column;
        }
        // Both resource strings are used as format strings, with the swatch number as their only
        // argument.
        if (selected) {
            swatch.setContentDescription(String.format(selectedDescription, swatchNumber));
        } else {
            swatch.setContentDescription(String.format(swatchDescription, swatchNumber));
        }
    }

    /**
     * Render the palette. Swatches are added to the table in a serpentine format.
     */
    public void setColors(int[] colors, int selectedColor) {
        // A null array returns early and leaves the previously rendered swatches in place.
        if (colors == null) {
            return;
        }

        removeAllViews();
        TableRow row = createTableRow();
        int i = 0;
        int count = 0;
        int columnNumber = 0;
        for (int color : colors) {
            count++;
            ColorSwatchView swatch = createSwatch(color, selectedColor);
            updateDescription(i, count, columnNumber, color == selectedColor, swatch);
            addSwatch(row, swatch, i);

            // When a row fills, it is committed to the table and a new one is started. After that,
            // i holds the index of the new row, which drives both the serpentine order and the
            // description numbers.
            if (++columnNumber == columns) {
                addView(row);
                row = createTableRow();
                i++;
                columnNumber = 0;
            }
        }

        // pad the last row with empty placeholders
        if (columnNumber > 0) {
            while (columnNumber != columns) {
                ImageView placeholder = createPlaceholder();
                // Placeholders follow the same insertion rule as swatches, so on an odd row they
                // land at the left end, ahead of the reversed colors.
                addSwatch(row, placeholder, i);
                columnNumber++;
            }
            addView(row);
        }
    }

    /**
     * Set swatch size, column count and the listener to be used for callback when color is selected.
     */
    public void setup(int size, int columns, ColorSwatchView.OnColorSelectedListener listener) {
        this.columns = columns;
        Resources res = getResources();
        // 1 selects the large swatch size
        if (size == 1) {
            swatchSize = res.getDimensionPixelSize(R.dimen.color_swatch_large);
            swatchMargin = res.getDimensionPixelSize(R.dimen.color_swatch_margins_large);
        } else {
            swatchSize = res.getDimensionPixelSize(R.dimen.color_swatch_small);
            swatchMargin = res.getDimensionPixelSize(R.dimen.color_swatch_margins_small);
        }
        this.listener = listener;
        swatchDescription = res.getString(R.string.color_swatch_description);
        selectedDescription = res.getString(R.string.color_swatch_description_selected);
    }

}
