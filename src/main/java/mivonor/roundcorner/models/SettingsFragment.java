/*
 * An abstract base for settings screens. newInstance creates any subclass by reflection and stores
 * the identifier in its arguments. onViewCreated then hands the subclass's inflated view and the
 * host listener to CornersSettingsHelper, which loads that entry. Subclasses supply onCreateView,
 * and the host activity must implement OnFragmentInteractionListener.
 */
package mivonor.roundcorner.models;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import mivonor.roundcorner.utils.CornersSettingsHelper;

/**
 * Base of the settings screens: binds the corner settings rows of the subclass's view to the
 * entry named by the identifier argument.
 */
public abstract class SettingsFragment extends Fragment {
    private static final String ROUNDABLE_IDENTIFIER_KEY = "ROUNDABLE_IDENTIFIER_KEY";

    private OnFragmentInteractionListener mListener;

    public static SettingsFragment newInstance(String identifier, Class<? extends SettingsFragment> fragmentClass) {
        try {
            // The subclass needs a public no-argument constructor; any reflective failure is
            // rethrown unchecked.
            SettingsFragment fragment = fragmentClass.newInstance();
            Bundle arguments = new Bundle();
            arguments.putString(ROUNDABLE_IDENTIFIER_KEY, identifier);
            fragment.setArguments(arguments);
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onAttach has run by now, so the helper receives the attached host as its listener for
        // reporting modified settings.
        new CornersSettingsHelper(view, mListener).updateModel(getArguments().getString(ROUNDABLE_IDENTIFIER_KEY));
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
        void onModifiedRoundableSettings();
    }
}
