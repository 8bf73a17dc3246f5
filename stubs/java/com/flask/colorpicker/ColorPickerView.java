// Stand-in for com.flask.colorpicker's ColorPickerView: a row of colour swatches (fixed colours plus the initial one);
// tapping a swatch selects it and marks it with a thick border.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends LinearLayout {

    // A swatch row has no wheel, so the type only exists for the builder's call.
    public enum WHEEL_TYPE {
        /**
         * Only FLOWER here; the library's enum also has CIRCLE.
         */
        FLOWER
    }

    private static final int[] FIXED_COLORS = {
            Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW
    };

    private final List<Integer> colors = new ArrayList<>();
    private int selected;

    public ColorPickerView(Context context, int initialColor) {
        super(context);
        for (int color : FIXED_COLORS)
            colors.add(color);
        if (!colors.contains(initialColor))
            colors.add(initialColor);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        setPadding(padding, padding, padding, padding);
        for (int i = 0; i < colors.size(); i++) {
            View swatch = new View(context);
            LayoutParams params = new LayoutParams(0, (int) (40 * density), 1);
            params.setMargins((int) (2 * density), 0, (int) (2 * density), 0);
            swatch.setContentDescription(String.format("#%08X", colors.get(i)));
            final int index = i;
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            addView(swatch, params);
        }
        setSelectedColor(initialColor);
    }

    public void setSelectedColor(int color) {
        select(colors.indexOf(color));
    }

    public int getSelectedColor() {
        return colors.get(selected);
    }

    public Integer[] getAllColors() {
        return colors.toArray(new Integer[0]);
    }

    private void select(int index) {
        selected = index;
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(colors.get(i));
            shape.setStroke((int) ((i == index ? 4 : 1) * density), Color.GRAY);
            getChildAt(i).setBackground(shape);
            getChildAt(i).setSelected(i == index);
        }
    }
}
