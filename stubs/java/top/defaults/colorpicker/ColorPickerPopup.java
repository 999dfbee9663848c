// Stand-in for the top.defaults colour picker: a dialog of hue/saturation/brightness/alpha sliders.
package top.defaults.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPickerPopup {
    private final Builder builder;
    private final float[] hsv = new float[3];
    private int alpha;
    private View swatch;
    private TextView value;

    private ColorPickerPopup(Builder builder) {
        this.builder = builder;
    }

    public void show(ColorPickerObserver observer) {
        Context context = builder.context;
        Color.colorToHSV(builder.initialColor, hsv);
        alpha = builder.enableAlpha ? Color.alpha(builder.initialColor) : 255;

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, 0);
        swatch = new View(context);
        swatch.setVisibility(builder.showIndicator ? View.VISIBLE : View.GONE);
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 3 * pad);
        value = new TextView(context);
        value.setVisibility(builder.showValue ? View.VISIBLE : View.GONE);
        layout.addView(value);
        addSlider(layout, "Hue", 360, 0, 1);
        addSlider(layout, "Saturation", 100, 1, 100);
        if (builder.enableBrightness) addSlider(layout, "Brightness", 100, 2, 100);
        if (builder.enableAlpha) addSlider(layout, "Alpha", 255, -1, 1);
        update();

        // The real library shows a colour wheel in a popup window; this stub builds an AlertDialog
        // of hue, saturation, brightness and alpha sliders instead.
        new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(builder.okTitle, (dialog, which) -> observer.onColorPicked(color()))
                .setNegativeButton(builder.cancelTitle, null)
                .show();
    }

    /** index is the hsv component the slider sets (scaled by scale), or -1 for alpha. */
    private void addSlider(LinearLayout layout, String label, int max, int index, int scale) {
        TextView name = new TextView(layout.getContext());
        name.setText(label);
        layout.addView(name);
        SeekBar bar = new SeekBar(layout.getContext());
        bar.setMax(max);
        bar.setProgress(index < 0 ? alpha : Math.round(hsv[index] * scale));
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (index < 0) alpha = progress;
                else hsv[index] = (float) progress / scale;
                update();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        layout.addView(bar);
    }

    private int color() {
        return Color.HSVToColor(alpha, hsv);
    }

    private void update() {
        swatch.setBackgroundColor(color());
        value.setText(String.format("#%08X", color()));
    }

    public static class Builder {
        private final Context context;
        private int initialColor = Color.WHITE;
        private boolean enableBrightness = true;
        private boolean enableAlpha = false;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableBrightness(boolean enable) {
            enableBrightness = enable;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    public abstract static class ColorPickerObserver {
        public abstract void onColorPicked(int color);
    }
}
