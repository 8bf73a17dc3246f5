/*
 * Shows the header for one installed app's options. It reads a package name from the
 * "ROUNDABLE_IDENTIFIER_KEY" argument, loads that app's icon and label from the package manager,
 * and fills the description template and the app bar title. If there are no arguments, or the
 * package cannot be found, those views keep their layout defaults. The host must implement
 * OnAppBarBackButtonPressedListener, which is checked in onAttach and cleared in onDetach.
 */
package mivonor.roundcorner.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.design.gummybutton.GummyButton;

import mivonor.roundcorner.R;
import mivonor.roundcorner.listeners.OnAppBarBackButtonPressedListener;
import mivonor.roundcorner.models.SettingsFragment;
import mivonor.roundcorner.utils.AnalyticsUtils;
import mivonor.roundcorner.utils.AppUtils;

/**
 * A {@link SettingsFragment} subclass that shows the installed application's options
 */
public class InstalledAppOptionsFragment extends SettingsFragment {

    private OnAppBarBackButtonPressedListener onAppBarBackButtonPressedListener;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_installed_app_options, viewGroup, false);

        View appBar = view.findViewById(R.id.app_bar);
        ((GummyButton) appBar.findViewById(R.id.app_bar_back_button)).setAction(new BackButtonClickListener());
        TextView appBarTitle = appBar.findViewById(R.id.app_bar_title);
        ImageView imageView = view.findViewById(R.id.individual_setting_app_icon);
        TextView descriptionTextView = view.findViewById(R.id.individual_setting_description);

        // With no arguments, nothing below runs and the icon, description and title stay as the
        // layout defines them.
        if(getArguments() != null) {
            try {
                // The value is a package name; the key must match the one used when the arguments
                // were built.
                String identifier = getArguments().getString("ROUNDABLE_IDENTIFIER_KEY");
                // This throws NameNotFoundException for a package that is not installed. The icon
                // lookup comes first, so in that case the description and title are also left
                // unset.
                Drawable drawable = getContext().getPackageManager().getApplicationIcon(identifier);
                imageView.setImageDrawable(drawable);

                String applicationName = AppUtils.getAppNameFromPackage(getContext(), identifier);
                // The resource string is a format template that receives the app name.
                descriptionTextView.setText(String.format(getContext().getString(R.string.installed_app_options_info), applicationName));
                appBarTitle.setText(applicationName);

            } catch (PackageManager.NameNotFoundException e) {
                // The error is only printed; the screen is still returned with the views it
                // managed to fill.
                e.printStackTrace();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is reported by its simple class name on each resume.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A missing back callback fails at attach time instead of at the first click.
        if (context instanceof OnAppBarBackButtonPressedListener)
            onAppBarBackButtonPressedListener = (OnAppBarBackButtonPressedListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnAppBarBackButtonPressedListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.onAppBarBackButtonPressedListener = null;
    }

    /**
     * Forwards the back press; the touch event is ignored.
     */
    class BackButtonClickListener implements GummyButton.OnClickListener {

        @Override
        public void onClick(MotionEvent motionEvent) {
            onAppBarBackButtonPressedListener.onAppBarBackButtonPressed();
        }
    }

}
