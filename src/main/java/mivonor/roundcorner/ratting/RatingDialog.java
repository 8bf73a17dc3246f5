/*
 * Builds an AlertDialog around a five-star RatingBar that moves in whole-star steps and starts
 * from the rating given to setDefaultRating. Every change of the bar, the Submit press and every
 * dismissal go to one listener, which setRatingDialogListener must set before showDialog. Submit
 * therefore yields onSubmit followed by onDismiss, while Later or a cancel yields only onDismiss.
 */
package mivonor.roundcorner.ratting;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;

/**
 * Asks for one to five stars and hands the result to the listener.
 */
public class RatingDialog {
    private Context context;
    private RatingDialogInterFace listener;
    /**
     * Stays 0 unless setDefaultRating is called, in which case the bar opens with no stars filled.
     */
    private int defaultRating;

    public RatingDialog(Context context) {
        this.context = context;
    }

    public void setRatingDialogListener(RatingDialogInterFace listener) {
        this.listener = listener;
    }

    public void setDefaultRating(int defaultRating) {
        this.defaultRating = defaultRating;
    }

    public void showDialog() {
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setRating(defaultRating);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                // Forwarded for user and programmatic changes alike, since fromUser is not passed
                // on.
                listener.onRatingChanged(rating);
            }
        });
        // Wrapped so the bar keeps its five stars instead of stretching to the dialog's width.
        FrameLayout frame = new FrameLayout(context);
        frame.addView(ratingBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setView(frame)
                .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the bar at click time, so the submitted value is the last rating
                        // shown, a whole number such as 3.0 because of the step size of 1.
                        listener.onSubmit(ratingBar.getRating());
                    }
                })
                .setNegativeButton("Later", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDismiss();
                    }
                })
                .show();
    }

    public interface RatingDialogInterFace {
        void onDismiss();

        void onSubmit(float rating);

        void onRatingChanged(float rating);
    }
}
