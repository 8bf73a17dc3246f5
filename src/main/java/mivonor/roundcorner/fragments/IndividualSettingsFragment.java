/*
 * Lists every app that has a launch intent, with a per-app switch for rounded corners, merging in
 * any per-app settings stored in the database. On each resume, refreshRecyclerView shows a
 * progress view and builds a fresh list on a new thread. It then posts RefreshDoneRunnable through
 * the handler, which installs a new adapter and hides the progress view. Views are looked up in
 * onCreateView and onViewCreated, so they exist before the refresh in onResume uses them. Toggling
 * a row's switch marks that app custom, saves it, and then notifies the host and rebinds the row.
 * Tapping a row reports the app's package name.
 */
package mivonor.roundcorner.fragments;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.design.gummybutton.GummyButton;

import mivonor.roundcorner.R;
import mivonor.roundcorner.listeners.OnAppBarBackButtonPressedListener;
import mivonor.roundcorner.models.RoundableInfo;
import mivonor.roundcorner.utils.AnalyticsUtils;
import mivonor.roundcorner.utils.AppUtils;
import mivonor.roundcorner.utils.DatabaseRepository;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Fragment} subclass that shows the applications
 */
public class IndividualSettingsFragment extends Fragment {
    /**
     * Handler() binds to the looper of the thread that constructs the fragment;
     * RefreshDoneRunnable is posted through it because it touches views.
     */
    private Handler handler = new Handler();

    /**
     * Receives row taps and saved-status events; it is handed to each new adapter and from there
     * to each view holder.
     */
    private OnFragmentInteractionListener mListener;
    private OnAppBarBackButtonPressedListener onAppBarBackButtonPressedListener;

    /**
     * Replaced by a newly filled list on every refresh and handed to the adapter by reference, not
     * as a copy.
     */
    private List<RoundableInfo> roundableInfos = new ArrayList<>();

    private RecyclerView settingsRecyclerView;

    /**
     * Rebuilt on every refresh instead of being updated in place.
     */
    private InstalledAppsRecyclerViewAdapter adapter;

    private View progressbar;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_individual_settings, container, false);
        ViewGroup appBar = view.findViewById(R.id.app_bar);
        ((GummyButton) appBar.findViewById(R.id.app_bar_back_button)).setAction(new BackButtonClickListener());
        ((TextView) appBar.findViewById(R.id.app_bar_title)).setText(R.string.fragment_individual_settings_title);
        // Kept in a field because refreshRecyclerView shows it and RefreshDoneRunnable hides it.
        progressbar = view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the layout manager is set here; the adapter is attached once the first refresh
        // finishes, so the list is empty until then.
        initRecyclerView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener)
            mListener = (OnFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");

        if (context instanceof OnAppBarBackButtonPressedListener)
            onAppBarBackButtonPressedListener = (OnAppBarBackButtonPressedListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnAppBarBackButtonPressedListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        onAppBarBackButtonPressedListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen rebuilds the list from the installed
        // apps and the database.
        refreshRecyclerView();
        AnalyticsUtils.getInstance().sendScreen(getClass().getSimpleName());
    }

    /**
     * A callback that fragment uses to interact with the hosting activity
     */
    public interface OnFragmentInteractionListener {
        /**
         * The identifier passed is the app's package name.
         */
        void onSelectedApp(String identifier);

        /**
         * Called after a row's switch change has been saved.
         */
        void onModifiedRoundableStatus();
    }

    private void initRecyclerView() {
        settingsRecyclerView = getView().findViewById(R.id.recycler_view_installed_apps);
        settingsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    private void refreshRecyclerView() {
        // Shown first; it is hidden only by RefreshDoneRunnable.
        progressbar.setVisibility(View.VISIBLE); //Show progress views until refresh is finished

        final Runnable refreshDoneRunnable = new RefreshDoneRunnable();
        // Listing packages and loading icons run on this thread. If an exception escapes the
        // block, it is printed and nothing is posted, so the progress view stays as it is.
        Thread refreshThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    List<ApplicationInfo> launchableApps = AppUtils.getAppsWithLaunchIntent(getContext());
                    // A new list, so the one the adapter shows is never changed off the main
                    // thread.
                    final List<RoundableInfo> newRoundableInfos = new ArrayList<>();
                    PackageManager packageManager = getContext().getPackageManager();

                    // Each launchable app starts as an entry holding only its package name; stored
                    // values are merged in below.
                    for (ApplicationInfo appInfo : launchableApps) {
                        RoundableInfo roundableInfo = new RoundableInfo();
                        roundableInfo.identifier = appInfo.packageName;
                        newRoundableInfos.add(roundableInfo);
                    }

                    //Update their customized counterparts which are saved on the database if exists
                    DatabaseRepository.getInstance(getContext()).getAll(RoundableInfo.class).subscribe(new SingleObserver<List<RoundableInfo>>() {

                        @Override
                        public void onSubscribe(Disposable disposable) {
                        }

                        @Override
                        public void onSuccess(List<RoundableInfo> value) {
                            // Each app is compared with every stored record, for example 40 apps
                            // against 5 records makes 200 comparisons. If several records share a
                            // package name, they are copied in order and the last one wins. After
                            // the merge, _id is set from the entry's own hashCode.
                            for (RoundableInfo roundableInfo : newRoundableInfos) {
                                for (RoundableInfo roundableInfoFromDB : value) {
                                    if (roundableInfo.identifier.equals(roundableInfoFromDB.identifier)) {
                                        roundableInfo.copy(roundableInfoFromDB);
                                    }
                                }

                                //Get additional values required to display in recycler views
                                roundableInfo._id = roundableInfo.hashCode();

                                roundableInfo.name = AppUtils.getAppNameFromPackage(getContext(), roundableInfo.identifier);
                                // If the icon lookup fails, the error is printed and the entry
                                // keeps whatever iconDrawable it already had; the loop moves on,
                                // so the row is still listed.
                                try {
                                    roundableInfo.iconDrawable = packageManager.getApplicationIcon(roundableInfo.identifier);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The field is swapped before the post, so RefreshDoneRunnable reads
                            // the new list.
                            roundableInfos = newRoundableInfos;
                            handler.post(refreshDoneRunnable);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The list keeps what it showed before, and the progress view is
                            // hidden.
                            handler.post(refreshDoneRunnable);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        refreshThread.start();
    }

    class RefreshDoneRunnable implements Runnable{

        @Override
        public void run() {
            // A new adapter takes both the current list and the current host listener; the
            // previous adapter is dropped.
            adapter = new InstalledAppsRecyclerViewAdapter(roundableInfos, mListener);
            settingsRecyclerView.setAdapter(adapter);
            progressbar.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the list it is given by reference, not a copy, so changes to the list entries show up
     * on rebinding.
     */
    public class InstalledAppsRecyclerViewAdapter extends RecyclerView.Adapter<InstalledAppViewHolder> {
        private List<RoundableInfo> roundableInfos = new ArrayList<>();
        private OnFragmentInteractionListener listener;

        public InstalledAppsRecyclerViewAdapter(List<RoundableInfo> items, OnFragmentInteractionListener listener) {
            this.roundableInfos = items;
            this.listener = listener;
        }

        /**
         * Swaps the list and redraws every row, because notifyDataSetChanged carries no position
         * details.
         */
        public void setRoundableInfos(List<RoundableInfo> roundableInfos) {
            this.roundableInfos = roundableInfos;
            this.notifyDataSetChanged();
        }

        @Override
        public InstalledAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the XML root's layout attributes are dropped; the
            // params set next make each row fill the width and wrap its height.
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_installed_apps, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new InstalledAppViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(final InstalledAppViewHolder holder,
                                     int position) {
            // All binding is done in the holder's update.
            holder.update(roundableInfos.get(position));

        }

        @Override
        public int getItemCount() {
            return roundableInfos.size();
        }
    }

    /**
     * This class represents the view holder for applications on the
     * IndividualSettingsFragment
     */
    public class InstalledAppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImageView;
        private TextView nameTextView;
        private TextView statusTextView;
        private SwitchCompat applySwitchView;
        private LinearLayout ll_ad;

        private Context context;

        /**
         * The entry last bound by update; both click handlers act on it, so they follow the
         * current row after recycling.
         */
        private RoundableInfo roundableInfo;
        private OnFragmentInteractionListener listener;

        public InstalledAppViewHolder(View view, OnFragmentInteractionListener listener) {
            super(view);

            this.listener = listener;

            this.context = view.getContext();
            this.iconImageView = view.findViewById(R.id.image_view_app_icon);
            this.nameTextView = view.findViewById(R.id.text_view_app_name);
            this.statusTextView = view.findViewById(R.id.text_view_app_status);
            this.applySwitchView = view.findViewById(R.id.switch_apply);

            // Tapping anywhere on the row reports the app.
            view.setOnClickListener(new AppClickListener());

            // A click listener is used instead of a checked-change listener, so setChecked in
            // update does not trigger a save. By the time onClick runs, isChecked already holds
            // the toggled state.
            applySwitchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Once an app is marked custom, nothing here sets it back to false.
                    if (!roundableInfo.isCustom)
                        roundableInfo.isCustom = true;
                    roundableInfo.areCornersEnabled = applySwitchView.isChecked();
                    // Before saving, _id is taken from the package name's String hash, so the same
                    // app always gives the same id across saves.
                    roundableInfo._id = roundableInfo.identifier.hashCode();
                    // The entry was already changed in memory before this save.
                    DatabaseRepository.getInstance(context).put(roundableInfo).subscribe(new ApplySuccessObserver());

                }

                class ApplySuccessObserver implements SingleObserver<RoundableInfo> {

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(RoundableInfo value) {
                        // The host is told first, then the row is rebound from the entry returned
                        // by the save.
                        listener.onModifiedRoundableStatus();
                        update(value);
                    }

                    /**
                     * A failed save is ignored: the entry keeps the new switch state and custom
                     * flag set above, and the host is not notified.
                     */
                    @Override
                    public void onError(Throwable e) {
                    }
                }
            });
        }

        /**
         * Sets the bound entry and refreshes every view in the row. It is called both on binding
         * and after a save.
         */
        public void update(RoundableInfo roundableInfo) {
            this.roundableInfo = roundableInfo;

            iconImageView.setImageDrawable(roundableInfo.iconDrawable);
            nameTextView.setText(roundableInfo.name);
            applySwitchView.setChecked(roundableInfo.areCornersEnabled);

            // Builds "label custom" or "label default" from string resources, with one space
            // between them.
            String statusText = context.getString(R.string.installed_app_option_status_label) + " ";

            if (roundableInfo.isCustom)
                statusText += context.getString(R.string.installed_app_option_status_custom);
            else
                statusText += context.getString(R.string.installed_app_option_status_default);
            statusTextView.setText(statusText);

            // This changes the _id of the shared list entry itself, not a copy.
            this.roundableInfo._id = roundableInfo.hashCode();
        }

        /**
         * Fired on clicking the InstalledAppViewHolder
         */
        class AppClickListener implements View.OnClickListener {

            @Override
            public void onClick(final View view) {
                // Reports the package name of whichever entry is currently bound.
                listener.onSelectedApp(roundableInfo.identifier);
            }
        }

    }

    /**
     * The MotionEvent is ignored; the host decides what going back means.
     */
    class BackButtonClickListener implements GummyButton.OnClickListener {

        @Override
        public void onClick(MotionEvent motionEvent) {
            onAppBarBackButtonPressedListener.onAppBarBackButtonPressed();
        }
    }

}
