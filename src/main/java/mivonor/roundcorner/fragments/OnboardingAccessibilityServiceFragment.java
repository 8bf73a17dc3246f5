/*
 * Shows an onboarding step that asks the user to enable the accessibility service, with a "not
 * now" button and an "allow" button. "Not now" goes straight to the host. "Allow" first opens a
 * confirmation dialog that cannot be cancelled. Accept forwards to the host's open callback, while
 * Decline only shows a toast, so the user stays on this screen. The host must implement
 * AccessibilityServiceSettingsListener, which onAttach checks and onDetach clears.
 */
package mivonor.roundcorner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.design.gummybutton.GummyButton;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import mivonor.roundcorner.R;
import mivonor.roundcorner.listeners.AccessibilityServiceSettingsListener;
import mivonor.roundcorner.utils.AnalyticsUtils;

/**
 * A simple {@link Fragment} subclass that asks the user to enable the
 * accessibility service.
 */
public class OnboardingAccessibilityServiceFragment extends Fragment {
    /**
     * Non-null only while attached; the button and dialog handlers call it without a check.
     */
    private AccessibilityServiceSettingsListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_accessibility, container, false);

        ((GummyButton) view.findViewById(R.id.onboarding_button_1)).setAction(new NotNowClickListener());
        ((GummyButton) view.findViewById(R.id.onboarding_button_2)).setAction(new AllowClickListener());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports this screen under its simple class name.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checks for AccessibilityServiceSettingsListener; a host that lacks it fails here at
        // attach time.
        if (context instanceof AccessibilityServiceSettingsListener)
            mListener = (AccessibilityServiceSettingsListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    class AllowClickListener implements GummyButton.OnClickListener {

        @Override
        public void onClick(MotionEvent motionEvent) {
            // A new dialog is built on every press, with vertical buttons styled in the primary
            // color. Because it is not cancelable, the user has to answer with one of its two
            // buttons.
            LovelyStandardDialog permissionDialog = new LovelyStandardDialog(getActivity(), LovelyStandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.colorPrimary)
                    .setButtonsColorRes(R.color.colorPrimary)
                    .setIcon(R.drawable.ic_info_outline)
                    .setTitle("Grant Permission?")
                    .setCancelable(false)
                    .setMessage(R.string.notify_permission_accessibility)
                    .setPositiveButton("Accept", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The fragment does not open any settings itself; the host handles
                            // that.
                            mListener.onAccessibilityServiceOpenClicked();
                        }
                    })
                    .setNegativeButton("Decline", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Declining sends nothing to the host; it only shows a short toast.
                            Toast.makeText(getActivity(), "Permission not granted!", Toast.LENGTH_SHORT).show();
                        }
                    });
            permissionDialog.show();
        }
    }

    class NotNowClickListener implements GummyButton.OnClickListener {

        @Override
        public void onClick(MotionEvent motionEvent) {
            // Skips the step straight away, with no confirmation dialog.
            mListener.onAccessibilityServiceNotNowClicked();
        }
    }
}
