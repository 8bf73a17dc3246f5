/*
 * Shows a full-screen confirmation that the round corners were turned on or off, with the state
 * passed as a boolean argument through newInstance. The image and text are chosen from that flag,
 * and the OK button dismisses the dialog. It also dismisses itself whenever it pauses. Each
 * dismissal is reported through the nested OnFragmentInteractionListener, which the host activity
 * must implement: onAttach enforces this and onDetach clears it.
 */
package mivonor.roundcorner.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.design.gummybutton.GummyButton;

import mivonor.roundcorner.R;
import mivonor.roundcorner.utils.AnalyticsUtils;

public class CornersStatusChangeDialog extends DialogFragment {
    private static final String CORNERS_STATUS_KEY = "CORNERS_STATUS_KEY";

    /**
     * Non-null only between onAttach and onDetach; onDismiss checks for null before using it.
     */
    private OnFragmentInteractionListener mListener;

    public CornersStatusChangeDialog() {
    }

    /**
     * The flag is stored in the fragment arguments rather than a field, so it survives the
     * fragment being recreated.
     */
    public static CornersStatusChangeDialog newInstance(boolean isEnable) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(CORNERS_STATUS_KEY, isEnable);
        CornersStatusChangeDialog cornersStatusChangeDialog = new CornersStatusChangeDialog();
        cornersStatusChangeDialog.setArguments(bundle);
        return cornersStatusChangeDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_corners_status_change, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // As in AccessibilityDialogFragment, the window is made transparent and full size, and the
        // status bar is tinted from Lollipop on.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }
        }

        ImageView cornersStatusImageView = view.findViewById(R.id.corners_status_image_view);
        TextView cornersStatusBodyTextView = view.findViewById(R.id.corners_status_body_text_view);

        // With no arguments, or no key, the dialog shows the disabled state.
        boolean cornersEnabled = false;
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(CORNERS_STATUS_KEY)){
            cornersEnabled = arguments.getBoolean(CORNERS_STATUS_KEY, false);
        }

        // For example, newInstance(true) shows the round_corners_on image and the enabled body
        // text.
        if (cornersEnabled) {
            cornersStatusImageView.setImageResource(R.drawable.round_corners_on);
            cornersStatusBodyTextView.setText(R.string.dialog_corners_status_changed_body_enabled);
        } else {
            cornersStatusImageView.setImageResource(R.drawable.round_corners_off);
            cornersStatusBodyTextView.setText(R.string.dialog_corners_status_changed_body_disabled);
        }

        GummyButton okButton = view.findViewById(R.id.ok_button);
        okButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal that arrives after detach finds the listener null and notifies nobody.
        if (mListener != null){
            mListener.onCornerStatusChangeDialogDismissed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing closes the dialog, which leads to onDismiss and so to the host callback, instead
        // of leaving the dialog up when the host returns.
        dismiss();
    }

    /**
     * Implemented by the host activity to learn when this dialog has been dismissed, whether by OK
     * or by a pause.
     */
    public interface OnFragmentInteractionListener {
        void onCornerStatusChangeDialogDismissed();
    }
}
