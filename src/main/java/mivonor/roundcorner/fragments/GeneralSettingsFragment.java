/*
 * Builds the general settings screen, which holds one notification switch. The switch starts from
 * the stored "CONTROL_NOTIFICATION_ENABLED" value. Each toggle writes the new value back through
 * the shared preferences helper and then sends a local broadcast, so listeners in the same process
 * can react. The app bar's back button forwards to the hosting activity. The host must implement
 * OnAppBarBackButtonPressedListener: onAttach enforces this and onDetach clears the reference, so
 * the back action works only while the fragment is attached.
 */
package mivonor.roundcorner.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.design.gummybutton.GummyButton;
import com.design.preferenceshelper.PreferencesHelper;

import mivonor.roundcorner.R;
import mivonor.roundcorner.data.PrefsRepository;
import mivonor.roundcorner.listeners.OnAppBarBackButtonPressedListener;
import mivonor.roundcorner.models.SettingsFragment;
import mivonor.roundcorner.utils.AnalyticsUtils;

/**
 * A settings fragment that shows the general (notification) settings.
 */
public class GeneralSettingsFragment extends SettingsFragment {
    /**
     * Set in onAttach and cleared in onDetach; the back button handler calls it without a null
     * check, so it relies on clicks arriving only while attached.
     */
    private OnAppBarBackButtonPressedListener onAppBarBackButtonPressedListener;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_general_settings, viewGroup, false);

        final View appBar = view.findViewById(R.id.app_bar);
        ((GummyButton) appBar.findViewById(R.id.app_bar_back_button)).setAction(new BackButtonClickListener());
        // This screen shows a back button, so the extraSpace view is hidden; MainMenuFragment does
        // the reverse.
        appBar.findViewById(R.id.extraSpace).setVisibility(View.GONE);
        ((TextView) appBar.findViewById(R.id.app_bar_title)).setText(R.string.general_settings_button);

        final Context context = getContext();
        // Captured as final so the switch listener below can write through the same helper.
        final PreferencesHelper preferencesHelper = PrefsRepository.getInstance(context);

        View notification_root = view.findViewById(R.id.notification_root);
        ((TextView) notification_root.findViewById(R.id.options_category_title)).setText(context.getString(R.string.settings_category_notifications_title));
        ((TextView) notification_root.findViewById(R.id.options_category_description)).setText(context.getString(R.string.settings_category_notifications_description));
        View showNotificationOptionView = view.findViewById(R.id.notification_option);
        ((ImageView) showNotificationOptionView.findViewById(R.id.boolean_option_icon)).setImageResource(R.drawable.notification);
        ((TextView) showNotificationOptionView.findViewById(R.id.boolean_option_title)).setText(R.string.setting_notification);
        SwitchCompat switchView = showNotificationOptionView.findViewById(R.id.boolean_option_switch);
        // The stored value is cast to Boolean and unboxed, so the key must already hold a non-null
        // Boolean.
        switchView.setChecked((Boolean) preferencesHelper.getValue("CONTROL_NOTIFICATION_ENABLED"));
        // The listener is attached only after the initial setChecked, so loading the stored state
        // does not write it back or send a broadcast.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                preferencesHelper.setValue("CONTROL_NOTIFICATION_ENABLED", isChecked);
                // The preference is written before the broadcast, so receivers that read it on
                // receipt see the new value. LocalBroadcastManager delivers only inside this app's
                // process.
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(new Intent("MAIN_NOTIFICATION_STATUS_CHANGED_ACTION"));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is reported by its simple class name on every resume, not only the first.
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so a host without the back callback is caught before any
        // click can reach the null field.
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
     * Adapts GummyButton's touch callback to the host's back action; the MotionEvent itself is
     * ignored.
     */
    class BackButtonClickListener implements GummyButton.OnClickListener {

        @Override
        public void onClick(MotionEvent motionEvent) {
            onAppBarBackButtonPressedListener.onAppBarBackButtonPressed();
        }
    }

}
