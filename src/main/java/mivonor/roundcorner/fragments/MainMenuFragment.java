/*
 * Shows the top-level menu: an app bar with the app name, with no back button, and two buttons.
 * Each button forwards its press to the host through this fragment's own
 * OnFragmentInteractionListener, which onAttach requires and onDetach clears. The fragment does no
 * navigation itself; the host decides which settings screen to open.
 */
package mivonor.roundcorner.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.design.gummybutton.GummyButton;

import mivonor.roundcorner.R;
import mivonor.roundcorner.utils.AnalyticsUtils;

/**
 * A simple {@link Fragment} subclass that shows the main menu.
 */
public class MainMenuFragment extends Fragment {
    /**
     * Non-null only between onAttach and onDetach; both button handlers call it without a check.
     */
    private OnFragmentInteractionListener mListener;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);

        // As the root screen, it hides the back button and shows the extraSpace view in its place.
        view.findViewById(R.id.app_bar_back_button).setVisibility(View.GONE);
        view.findViewById(R.id.extraSpace).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.app_bar_title)).setText(R.string.app_name);

        ((GummyButton) view.findViewById(R.id.general_settings_button)).setAction(new GeneralSettingsClickListener());
        ((GummyButton) view.findViewById(R.id.individual_settings_button)).setAction(new IndividualSettingsClickListener());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sent on every resume, so returning from a settings screen reports this screen again.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast if the host cannot receive the button presses.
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

    /**
     * The touch event is ignored; only the host callback matters.
     */
    class IndividualSettingsClickListener implements GummyButton.OnClickListener {

        @Override
        public void onClick(MotionEvent motionEvent) {
            mListener.onIndividualSettingsButtonPressed();
        }
    }

    class GeneralSettingsClickListener implements GummyButton.OnClickListener {

        @Override
        public void onClick(MotionEvent motionEvent) {
            mListener.onGeneralSettingsButtonPressed();
        }
    }

    /**
     * Implemented by the hosting activity to open the matching settings screen.
     */
    public interface OnFragmentInteractionListener {
        void onIndividualSettingsButtonPressed();

        void onGeneralSettingsButtonPressed();
    }
}
