/*
 * Inflates the first intro page and makes a release on its button call the host activity's
 * onboarding1IntroNextClicked. onAttach requires the host to implement the nested interface and
 * throws a RuntimeException otherwise. onDetach drops the reference, so a detached fragment does
 * not keep the host.
 */
package mivonor.roundcorner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.design.gummybutton.GummyButton;

import mivonor.roundcorner.R;

/**
 * First onboarding page: what the app does.
 */
public class OnboardingIntroFragment1 extends Fragment {
    private OnFragmentInteractionListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_intro_1, container, false);

        ((GummyButton) view.findViewById(R.id.onboarding_button_1)).setAction(new GummyButton.OnClickListener() {
            @Override
            public void onClick(MotionEvent motionEvent) {
                // onAttach runs before onCreateView, so the listener is set whenever this view can
                // be touched.
                mListener.onboarding1IntroNextClicked();
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onboarding1IntroNextClicked();
    }
}
