/*
 * Shows a full-screen, untitled dialog that asks the user to enable the accessibility service. The
 * accept button first opens a non-cancelable confirmation. Choosing Accept there calls the host's
 * onAccessibilityServiceOpenClicked, while the cancel button calls
 * onAccessibilityServiceNotNowClicked. The host activity must implement
 * AccessibilityServiceSettingsListener: onAttach enforces this and onDetach clears the reference.
 */
package mivonor.roundcorner.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.design.gummybutton.GummyButton;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import mivonor.roundcorner.R;
import mivonor.roundcorner.listeners.AccessibilityServiceSettingsListener;
import mivonor.roundcorner.utils.AnalyticsUtils;

public class AccessibilityDialogFragment extends DialogFragment {

    /**
     * Set in onAttach and cleared in onDetach, so it is valid only while the fragment is attached.
     */
    private AccessibilityServiceSettingsListener mListener;

    public AccessibilityDialogFragment() {
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_accessibility, null, false);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The background is made transparent so the inflated layout draws its own shape across the
        // whole window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // setStatusBarColor exists only from Lollipop, and takes effect only with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                dialog.getWindow().setStatusBarColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            }
        }

        GummyButton acceptButton = view.findViewById(R.id.enable_accessibility_button);
        acceptButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                // setCancelable(false) means the confirmation closes only through one of its two
                // buttons.
                new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                        .setTopColorRes(R.color.colorPrimary)
                        .setButtonsColorRes(R.color.colorPrimary)
                        .setIcon(R.drawable.ic_info_outline)
                        .setTitle("Grant Permission?")
                        .setCancelable(false)
                        .setMessage(R.string.notify_permission_accessibility)
                        .setPositiveButton("Accept", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The host is notified before dismiss() closes this fragment's
                                // dialog.
                                mListener.onAccessibilityServiceOpenClicked();
                                dismiss();
                            }
                        })
                        .setNegativeButton("Decline", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Decline closes the fragment without notifying the host, unlike
                                // the cancel button below.
                                dismiss();
                            }
                        })
                        .show();
            }
        });

        GummyButton cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent event) {
                mListener.onAccessibilityServiceNotNowClicked();
                dismiss();
            }
        });

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment resumes, a screen view is reported under the class's simple name.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AccessibilityServiceSettingsListener) {
            mListener = (AccessibilityServiceSettingsListener) context;
        } else {
            // Attaching to a host that does not implement the listener fails immediately instead
            // of failing later on a button click.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
