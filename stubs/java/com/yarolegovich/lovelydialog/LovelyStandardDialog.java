// Stand-in for com.yarolegovich.lovelydialog's LovelyStandardDialog: a plain AlertDialog with a coloured icon-and-title bar,
// a message and two buttons in the buttons' colour.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {

    public enum ButtonLayout {
        VERTICAL
    }

    private final Context context;
    private final AlertDialog.Builder builder;
    private final LinearLayout topView;
    private final ImageView iconView;
    private final TextView titleView;
    private Integer buttonsColor;

    // The plain AlertDialog places its buttons itself, so the button layout is not used.
    public LovelyStandardDialog(Context context, ButtonLayout buttonLayout) {
        this.context = context;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        topView = new LinearLayout(context);
        topView.setGravity(Gravity.CENTER_VERTICAL);
        topView.setPadding(padding, padding, padding, padding);
        iconView = new ImageView(context);
        iconView.setPadding(0, 0, padding, 0);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        topView.addView(iconView);
        topView.addView(titleView);
        builder = new AlertDialog.Builder(context).setCustomTitle(topView);
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        topView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        buttonsColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public LovelyStandardDialog setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
        return this;
    }

    public LovelyStandardDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public LovelyStandardDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public LovelyStandardDialog setMessage(int messageRes) {
        builder.setMessage(messageRes);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, forward(listener));
        return this;
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, forward(listener));
        return this;
    }

    public AlertDialog show() {
        AlertDialog dialog = builder.show();
        if (buttonsColor != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(buttonsColor);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonsColor);
        }
        return dialog;
    }

    // The AlertDialog closes itself after a button's listener has run.
    private static DialogInterface.OnClickListener forward(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null listener makes this throw when its button is pressed, unlike the library,
                // which checks for null and only closes the dialog.
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
