/*
 * Builds an AlertDialog around a four-column GridLayout of square swatches, creating the grid
 * afresh on each show. addSwatch wires each swatch to dismiss the dialog and then report its
 * colour. The Cancel button and back both go through the cancel listener, so a pick and a cancel
 * reach the listener by separate paths.
 */
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

/**
 * A palette of colour swatches, the initial colour first. A tap on a swatch reports its colour;
 * Cancel, or back, reports the cancel.
 */
public class ColorPickerDialog {
    public static final int[] PALETTE = {Color.RED, 0xFFFF9800, Color.YELLOW, 0xFF00FF00, Color.CYAN,
            Color.BLUE, 0xFF9C27B0, Color.MAGENTA, Color.WHITE, Color.GRAY, Color.BLACK};

    public interface OnColorSelectedListener {
        void onCancel(ColorPickerDialog dialog);

        void onColorSelected(ColorPickerDialog dialog, int color);
    }

    public final Context context;
    public final int initialColor;
    public final OnColorSelectedListener listener;
    public AlertDialog dialog;

    public ColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        this.context = context;
        this.initialColor = initialColor;
        this.listener = listener;
    }

    public void show() {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        // Each swatch is 56 density-independent pixels square, so 112 pixels at density 2.0; the
        // margins of 8 are raw pixels.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        addSwatch(grid, initialColor, size);
        for (int color : PALETTE) {
            // A palette entry equal to the initial colour is skipped so it never appears twice. An
            // initial RED gives 11 swatches in all, while a colour outside the palette gives 12.
            if (color != initialColor) {
                addSwatch(grid, color, size);
            }
        }
        // dialog is assigned before the dialog is shown and so before any swatch can be tapped,
        // which means the click handlers' dialog.dismiss() always finds it.
        dialog = new AlertDialog.Builder(context)
                .setTitle("Pick a colour")
                .setView(grid)
                .setNegativeButton(android.R.string.cancel, (d, which) -> d.cancel())
                .setOnCancelListener(d -> listener.onCancel(this))
                .create();
        dialog.show();
    }

    private void addSwatch(GridLayout grid, int color, int size) {
        View swatch = new View(context);
        swatch.setBackgroundColor(color);
        // The description is the colour as eight hex digits, alpha first, so red reads
        // "#FFFF0000".
        swatch.setContentDescription(String.format("#%08X", color));
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(8, 8, 8, 8);
        grid.addView(swatch, params);
        swatch.setOnClickListener(v -> {
            // Dismiss does not fire the cancel listener, so a pick reports only onColorSelected.
            dialog.dismiss();
            listener.onColorSelected(this, color);
        });
    }
}
