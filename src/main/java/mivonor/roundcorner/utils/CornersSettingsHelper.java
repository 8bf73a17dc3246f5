/*
 * Binds a settings screen for rounded screen corners to one stored record, keyed by a package name
 * or by the general entry. The constructor finds every option row, fills in its icon and title,
 * and attaches handlers. updateModel must then run: it sets the record's identifier and loads the
 * stored values, or applies defaults, into the switches and seek bars. Each later user edit writes
 * one field of the shared model, saves the whole record through DatabaseRepository and, for the
 * mode and status switches, recomputes which rows are shown. A successful save notifies the
 * fragment listener.
 */
package mivonor.roundcorner.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import mivonor.roundcorner.R;
import mivonor.roundcorner.models.RoundableInfo;
import mivonor.roundcorner.models.SettingsFragment;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Holds the view references and the one model for the settings screen. updateModel must be called
 * before any handler can fire, because manageSettingsVisibility and saveInstalledAppInfo both call
 * methods on roundableInfo.identifier.
 */
public class CornersSettingsHelper {
    /**
     * This instance is the only model the handlers edit. updateModel sets its identifier and takes
     * the stored values; after that its fields change only when a switch, seek bar or the color
     * dialog handler writes to them.
     */
    private RoundableInfo roundableInfo = new RoundableInfo();

    /**
     * Layout root that holds every option row; also supplies the Context passed to
     * DatabaseRepository on each load and save.
     */
    private View rootOptionsView;
    private Context context;
    /**
     * Told through onModifiedRoundableSettings after each successful save, and never on a failed
     * one.
     */
    private SettingsFragment.OnFragmentInteractionListener listener;

    private View cornersCategory;
    private View modeOption;
    private SwitchCompat modeOptionSwitch;
    private View statusOption;
    private SwitchCompat statusOptionSwitch;
    private View colorOption;
    /**
     * Background of the color button, repainted to show the current color. The cast below needs
     * the button's drawable in the layout to be a GradientDrawable.
     */
    private GradientDrawable colorOptionButtonDrawable;
    private View topLeftEnabledOption;
    private SwitchCompat topLeftEnableOptionSwitch;
    private View topLeftRadiusOption;
    private TextView topLeftRadiusOptionTitle;
    private SeekBar topLeftRadiusOptionSeekBar;
    private View topRightEnabledOption;
    private SwitchCompat topRightEnableOptionSwitch;
    private View topRightRadiusOption;
    private TextView topRightRadiusOptionTitle;
    private SeekBar topRightRadiusOptionSeekBar;
    private View bottomLeftEnabledOption;
    private SwitchCompat bottomLeftEnableOptionSwitch;
    private View bottomLeftRadiusOption;
    private TextView bottomLeftRadiusOptionTitle;
    private SeekBar bottomLeftRadiusOptionSeekBar;
    private View bottomRightEnabledOption;
    private SwitchCompat bottomRightEnableOptionSwitch;
    private View bottomRightRadiusOption;
    private TextView bottomRightRadiusOptionTitle;
    private SeekBar bottomRightRadiusOptionSeekBar;

    /**
     * Does all view lookups first and attaches listeners last, so every field a handler reads is
     * already set when the handler is registered. No listener is attached to the rows themselves,
     * only to their switches, seek bars and the color button.
     */
    public CornersSettingsHelper(View rootOptionsView, SettingsFragment.OnFragmentInteractionListener listener) {
        this.rootOptionsView = rootOptionsView;
        this.context = rootOptionsView.getContext();
        this.listener = listener;

        // Header view for the corner options; manageSettingsVisibility hides or shows it along
        // with the rows beneath it.
        cornersCategory = rootOptionsView.findViewById(R.id.category_corners_root);

        ((TextView) cornersCategory.findViewById(R.id.options_category_title))
                .setText(context.getString(R.string.settings_category_corners_title));

        ((TextView) cornersCategory.findViewById(R.id.options_category_description))
                .setText(context.getString(R.string.settings_category_corners_description));

        // Rows reuse shared layouts, so each is found by its own id and its parts are then found
        // inside it by ids such as boolean_option_switch; a lookup on the root alone would return
        // the first match.
        modeOption = rootOptionsView.findViewById(R.id.option_mode);

        ((ImageView) modeOption.findViewById(R.id.boolean_option_icon))
                .setImageResource(R.drawable.adjust);

        ((TextView) modeOption.findViewById(R.id.boolean_option_title))
                .setText(context.getText(R.string.setting_mode));

        modeOptionSwitch = modeOption.findViewById(R.id.boolean_option_switch);

        statusOption = rootOptionsView.findViewById(R.id.option_status);

        ((ImageView) statusOption.findViewById(R.id.boolean_option_icon))
                .setImageResource(R.drawable.enabled_setting);

        ((TextView) statusOption.findViewById(R.id.boolean_option_title))
                .setText(R.string.setting_status);

        statusOptionSwitch = statusOption.findViewById(R.id.boolean_option_switch);

        colorOption = rootOptionsView.findViewById(R.id.option_color);

        ((ImageView) colorOption.findViewById(R.id.color_option_icon))
                .setImageResource(R.drawable.palette);

        ((TextView) colorOption.findViewById(R.id.color_option_title))
                .setText(R.string.setting_color);

        ImageView colorOptionButton = colorOption.findViewById(R.id.color_option_button);

        // Keeps the drawable rather than the ImageView, because the code only ever changes its
        // fill color.
        colorOptionButtonDrawable = (GradientDrawable)colorOptionButton.getDrawable();

        // Built once here and reused on every click of the color button. Its initial color is
        // always blue; the stored color only reaches the button swatch, not the picker.
        final AlertDialog colorPickerDialog = ColorPickerDialogBuilder
                .with(context)
                .setTitle(R.string.color_picker_title)
                .initialColor(Color.BLUE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .setPositiveButton(R.string.color_picker_positive_button, new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int color, Integer[] integers) {
                        // The model is updated before the save, so the saved record carries the
                        // new color; the swatch is repainted afterwards.
                        roundableInfo.color = color;
                        saveInstalledAppInfo();
                        colorOptionButtonDrawable.setColor(color);
                    }
                })
                .build();

        topLeftEnabledOption = rootOptionsView.findViewById(R.id.option_top_left_enabled);

        ((ImageView) topLeftEnabledOption.findViewById(R.id.boolean_option_icon))
                .setImageResource(R.drawable.top_left_corner_setting);

        ((TextView) topLeftEnabledOption.findViewById(R.id.boolean_option_title))
                .setText(R.string.setting_top_left_corner_title);

        topLeftEnableOptionSwitch = topLeftEnabledOption.findViewById(R.id.boolean_option_switch);

        topLeftRadiusOption = rootOptionsView.findViewById(R.id.option_top_left_radius);

        ((ImageView) topLeftRadiusOption.findViewById(R.id.radius_option_icon))
                .setImageResource(R.drawable.radius_setting);

        topLeftRadiusOptionTitle = topLeftRadiusOption.findViewById(R.id.radius_option_title);
        topLeftRadiusOptionTitle.setText(R.string.setting_radius);

        topLeftRadiusOptionSeekBar = topLeftRadiusOption.findViewById(R.id.radius_option_seekbar);

        topRightEnabledOption = rootOptionsView.findViewById(R.id.option_top_right_enabled);

        ((ImageView) topRightEnabledOption.findViewById(R.id.boolean_option_icon))
                .setImageResource(R.drawable.top_right_corner_setting);

        ((TextView) topRightEnabledOption.findViewById(R.id.boolean_option_title))
                .setText(R.string.setting_top_right_corner_title);

        topRightEnableOptionSwitch = topRightEnabledOption.findViewById(R.id.boolean_option_switch);

        topRightRadiusOption = rootOptionsView.findViewById(R.id.option_top_right_radius);

        ((ImageView) topRightRadiusOption.findViewById(R.id.radius_option_icon))
                .setImageResource(R.drawable.radius_setting);

        topRightRadiusOptionTitle = topRightRadiusOption.findViewById(R.id.radius_option_title);
        topRightRadiusOptionTitle.setText(R.string.setting_radius);

        topRightRadiusOptionSeekBar = topRightRadiusOption.findViewById(R.id.radius_option_seekbar);

        bottomLeftEnabledOption = rootOptionsView.findViewById(R.id.option_bottom_left_enabled);

        ((ImageView) bottomLeftEnabledOption.findViewById(R.id.boolean_option_icon))
                .setImageResource(R.drawable.bottom_left_corner_setting);

        ((TextView) bottomLeftEnabledOption.findViewById(R.id.boolean_option_title))
                .setText(R.string.setting_bottom_left_corner_title);

        bottomLeftEnableOptionSwitch = bottomLeftEnabledOption.findViewById(R.id.boolean_option_switch);

        bottomLeftRadiusOption = rootOptionsView.findViewById(R.id.option_bottom_left_radius);

        ((ImageView) bottomLeftRadiusOption.findViewById(R.id.radius_option_icon))
                .setImageResource(R.drawable.radius_setting);

        bottomLeftRadiusOptionTitle = bottomLeftRadiusOption.findViewById(R.id.radius_option_title);
        bottomLeftRadiusOptionTitle.setText(R.string.setting_radius);

        bottomLeftRadiusOptionSeekBar = bottomLeftRadiusOption.findViewById(R.id.radius_option_seekbar);

        bottomRightEnabledOption = rootOptionsView.findViewById(R.id.option_bottom_right_enabled);

        ((ImageView) bottomRightEnabledOption.findViewById(R.id.boolean_option_icon))
                .setImageResource(R.drawable.bottom_right_corner_setting);

        ((TextView) bottomRightEnabledOption.findViewById(R.id.boolean_option_title))
                .setText(R.string.setting_bottom_right_corner_title);

        bottomRightEnableOptionSwitch = bottomRightEnabledOption.findViewById(R.id.boolean_option_switch);

        bottomRightRadiusOption = rootOptionsView.findViewById(R.id.option_bottom_right_radius);

        ((ImageView) bottomRightRadiusOption.findViewById(R.id.radius_option_icon))
                .setImageResource(R.drawable.radius_setting);

        bottomRightRadiusOptionTitle = bottomRightRadiusOption.findViewById(R.id.radius_option_title);
        bottomRightRadiusOptionTitle.setText(R.string.setting_radius);

        bottomRightRadiusOptionSeekBar = bottomRightRadiusOption.findViewById(R.id.radius_option_seekbar);

        // The two top-level switches also change which rows are visible, so they call
        // manageSettingsVisibility after saving. The four corner switches do not.
        modeOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCustom) {
                // setChecked fires this handler when the checked state changes, even from code.
                // When updateModel has already copied the stored value into the model, the values
                // match and nothing is saved.
                if (roundableInfo.isCustom != isCustom) {
                    roundableInfo.isCustom = isCustom;
                    saveInstalledAppInfo();
                    manageSettingsVisibility(roundableInfo.isCustom, roundableInfo.areCornersEnabled);
                }
            }
        });

        // Turning corners off hides the color row and every corner row. The status row stays, so
        // the user can turn corners back on.
        statusOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean areCornersEnabled) {
                if (roundableInfo.areCornersEnabled != areCornersEnabled) {
                    roundableInfo.areCornersEnabled = areCornersEnabled;
                    saveInstalledAppInfo();
                    manageSettingsVisibility(roundableInfo.isCustom, roundableInfo.areCornersEnabled);
                }
            }
        });

        // Captures the final dialog built above. Each click shows that same dialog instance.
        colorOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                colorPickerDialog.show();
            }
        });

        // Unlike the radius seek bars, this handler has no user-input check. Only the comparison
        // with the model stops programmatic setChecked calls from saving.
        topLeftEnableOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean topLeftCornerEnabled) {
                if (roundableInfo.topLeftCornerEnabled != topLeftCornerEnabled) {
                    roundableInfo.topLeftCornerEnabled = topLeftCornerEnabled;
                    saveInstalledAppInfo();
                }
            }
        });

        // Each radius handler updates only its own corner's field and title. The other three seek
        // bar handlers follow the same pattern.
        topLeftRadiusOptionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int topLeftCornerRadius, boolean isUser) {
                // isUser is false for setProgress calls from updateModel, so loading values never
                // writes them back. The model comparison skips repeat values. Dragging still saves
                // once for every progress value the seek bar reports.
                if (isUser && roundableInfo.topLeftCornerRadius != topLeftCornerRadius) {
                    roundableInfo.topLeftCornerRadius = topLeftCornerRadius;
                    // The title shows the radius string plus the value. For a progress of 35 it
                    // reads as the radius text followed by ": 35".
                    topLeftRadiusOptionTitle.setText(context.getString(R.string.setting_radius) + ": " + topLeftCornerRadius);
                    saveInstalledAppInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not used
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not used
            }
        });

        // Same guard as the top-left switch: a save happens only when the switch state differs
        // from the model.
        topRightEnableOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean topRightCornerEnabled) {
                if (roundableInfo.topRightCornerEnabled != topRightCornerEnabled) {
                    roundableInfo.topRightCornerEnabled = topRightCornerEnabled;
                    saveInstalledAppInfo();
                }
            }
        });

        // Same pattern as the top-left seek bar, writing topRightCornerRadius and its title.
        topRightRadiusOptionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int topRightCornerRadius, boolean isUser) {
                if (isUser && roundableInfo.topRightCornerRadius != topRightCornerRadius) {
                    roundableInfo.topRightCornerRadius = topRightCornerRadius;
                    topRightRadiusOptionTitle.setText(context.getString(R.string.setting_radius) + ": " + topRightCornerRadius);
                    saveInstalledAppInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not used
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not used
            }
        });

        // Same guard as the top-left switch, writing bottomLeftCornerEnabled.
        bottomLeftEnableOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bottomLeftCornerEnabled) {
                if (roundableInfo.bottomLeftCornerEnabled != bottomLeftCornerEnabled) {
                    roundableInfo.bottomLeftCornerEnabled = bottomLeftCornerEnabled;
                    saveInstalledAppInfo();
                }
            }
        });

        // Same pattern as the top-left seek bar, writing bottomLeftCornerRadius and its title.
        bottomLeftRadiusOptionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int bottomLeftCornerRadius, boolean isUser) {
                if (isUser && roundableInfo.bottomLeftCornerRadius != bottomLeftCornerRadius) {
                    roundableInfo.bottomLeftCornerRadius = bottomLeftCornerRadius;
                    bottomLeftRadiusOptionTitle.setText(context.getString(R.string.setting_radius) + ": " + bottomLeftCornerRadius);
                    saveInstalledAppInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not used
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not used
            }
        });

        // Same guard as the top-left switch, writing bottomRightCornerEnabled.
        bottomRightEnableOptionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean bottomRightCornerEnabled) {
                if (roundableInfo.bottomRightCornerEnabled != bottomRightCornerEnabled) {
                    roundableInfo.bottomRightCornerEnabled = bottomRightCornerEnabled;
                    saveInstalledAppInfo();
                }
            }
        });

        // Same pattern as the top-left seek bar, writing bottomRightCornerRadius and its title.
        bottomRightRadiusOptionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int bottomRightCornerRadius, boolean isUser) {
                if (isUser && roundableInfo.bottomRightCornerRadius != bottomRightCornerRadius) {
                    roundableInfo.bottomRightCornerRadius = bottomRightCornerRadius;
                    bottomRightRadiusOptionTitle.setText(context.getString(R.string.setting_radius) + ": " + bottomRightCornerRadius);
                    saveInstalledAppInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Not used
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Not used
            }
        });
    }

    /**
     * Points the screen at one record and refreshes every control from it. The identifier is set
     * before the load begins, so any save that runs in the meantime uses the new key. The literal
     * "General. No Package Name." marks the general entry, which has no mode row.
     */
    public void updateModel(String packageName) {
        roundableInfo.identifier = packageName;

        // The key is the string's int hashCode widened to long; "a" gives 97. saveInstalledAppInfo
        // stores the same hashCode in _id, so a save and a later load address the same record. Two
        // names with equal hash codes share one record.
        long id = packageName.hashCode();

        // The general entry has no per-app mode to choose, so its mode row is removed from layout
        // with GONE. Any other package shows the row.
        if (packageName.equals("General. No Package Name.")) {
            modeOption.setVisibility(View.GONE);
        } else {
            modeOption.setVisibility(View.VISIBLE);
        }

        // firstOrError passes on the first record emitted. If the source completes with none, or
        // fails, onError runs, so a package never saved before gets the defaults.
        DatabaseRepository
                .getInstance(rootOptionsView.getContext())
                .get(RoundableInfo.class, id)
                .firstOrError()
                .subscribe(
                        new SingleObserver<RoundableInfo>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                // Not used
                            }

                            @Override
                            public void onSuccess(RoundableInfo retrievedRoundableInfo) {
                                // The model takes the stored values first, so the switch handlers
                                // that setChecked calls find nothing changed and save nothing, and
                                // a later save keeps the stored radii and color.
                                roundableInfo.copy(retrievedRoundableInfo);
                                // With the model already matching, these setChecked calls reach
                                // the switch handlers, but those handlers see no difference and
                                // skip the save.
                                modeOptionSwitch.setChecked(retrievedRoundableInfo.isCustom);
                                statusOptionSwitch.setChecked(retrievedRoundableInfo.areCornersEnabled);
                                colorOptionButtonDrawable.setColor(retrievedRoundableInfo.color);
                                topLeftEnableOptionSwitch.setChecked(retrievedRoundableInfo.topLeftCornerEnabled);
                                topLeftRadiusOptionSeekBar.setProgress(retrievedRoundableInfo.topLeftCornerRadius);
                                topLeftRadiusOptionTitle.setText(context.getString(R.string.setting_radius) +
                                        ": " + retrievedRoundableInfo.topLeftCornerRadius);
                                topRightEnableOptionSwitch.setChecked(retrievedRoundableInfo.topRightCornerEnabled);
                                topRightRadiusOptionSeekBar.setProgress(retrievedRoundableInfo.topRightCornerRadius);
                                topRightRadiusOptionTitle.setText(context.getString(R.string.setting_radius) +
                                        ": " + retrievedRoundableInfo.topRightCornerRadius);
                                bottomLeftEnableOptionSwitch.setChecked(retrievedRoundableInfo.bottomLeftCornerEnabled);
                                bottomLeftRadiusOptionSeekBar.setProgress(retrievedRoundableInfo.bottomLeftCornerRadius);
                                bottomLeftRadiusOptionTitle.setText(context.getString(R.string.setting_radius) +
                                        ": " + retrievedRoundableInfo.bottomLeftCornerRadius);
                                bottomRightEnableOptionSwitch.setChecked(retrievedRoundableInfo.bottomRightCornerEnabled);
                                bottomRightRadiusOptionSeekBar.setProgress(retrievedRoundableInfo.bottomRightCornerRadius);
                                bottomRightRadiusOptionTitle.setText(context.getString(R.string.setting_radius) +
                                        ": " + retrievedRoundableInfo.bottomRightCornerRadius);

                                // Visibility is driven by the retrieved values.
                                manageSettingsVisibility(retrievedRoundableInfo.isCustom, retrievedRoundableInfo.areCornersEnabled);
                            }

                            // Runs both when no record exists and when the load fails. It sets the
                            // controls only; roundableInfo is not copied from a default record
                            // here.
                            @Override
                            public void onError(Throwable throwable) {
                                // Each setChecked that changes the switch state still runs its
                                // handler. Where the model differs, the handler writes the default
                                // into the model and saves. The setProgress calls below report
                                // isUser false, so they leave the model's radii as they were.
                                modeOptionSwitch.setChecked(false);
                                statusOptionSwitch.setChecked(true);
                                colorOptionButtonDrawable.setColor(Color.BLACK);

                                // One radius shared by all four corners. For example, the seek
                                // bars move to 20 and each title reads the radius text followed by
                                // ": 20".
                                int generalDefaultRadius = 20;
                                String defaultRadiusString = context.getString(R.string.setting_radius) +
                                        ": " + generalDefaultRadius;

                                topLeftEnableOptionSwitch.setChecked(true);
                                topLeftRadiusOptionSeekBar.setProgress(generalDefaultRadius);
                                topLeftRadiusOptionTitle.setText(defaultRadiusString);
                                topRightEnableOptionSwitch.setChecked(true);
                                topRightRadiusOptionSeekBar.setProgress(generalDefaultRadius);
                                topRightRadiusOptionTitle.setText(defaultRadiusString);
                                bottomLeftEnableOptionSwitch.setChecked(true);
                                bottomLeftRadiusOptionSeekBar.setProgress(generalDefaultRadius);
                                bottomLeftRadiusOptionTitle.setText(defaultRadiusString);
                                bottomRightEnableOptionSwitch.setChecked(true);
                                bottomRightRadiusOptionSeekBar.setProgress(generalDefaultRadius);
                                bottomRightRadiusOptionTitle.setText(defaultRadiusString);

                                // As the switches were just set: mode off, corners on.
                                manageSettingsVisibility(false, true);
                            }
                        }
                );
    }

    /**
     * Chooses among three layouts. Per-app with mode off: every row below mode is gone. General
     * entry or custom mode with corners off: only the status row is shown. General entry or custom
     * mode with corners on: all rows are shown. The flags come in as parameters, but the
     * general-entry test reads the model's identifier.
     */
    @SuppressLint("WrongConstant")
    private void manageSettingsVisibility(boolean isCustom, boolean areCornersEnabled) {
        // The general entry passes this test whatever isCustom holds, so its status row is always
        // visible.
        if (roundableInfo.identifier.equals("General. No Package Name.") || isCustom) {
            statusOption.setVisibility(View.VISIBLE);

            // The category header is switched together with its rows, so no empty header is left
            // on screen.
            if (areCornersEnabled) {
                cornersCategory.setVisibility(View.VISIBLE);
                colorOption.setVisibility(View.VISIBLE);
                topLeftEnabledOption.setVisibility(View.VISIBLE);
                topLeftRadiusOption.setVisibility(View.VISIBLE);
                topRightEnabledOption.setVisibility(View.VISIBLE);
                topRightRadiusOption.setVisibility(View.VISIBLE);
                bottomLeftEnabledOption.setVisibility(View.VISIBLE);
                bottomLeftRadiusOption.setVisibility(View.VISIBLE);
                bottomRightEnabledOption.setVisibility(View.VISIBLE);
                bottomRightRadiusOption.setVisibility(View.VISIBLE);
            } else {
                cornersCategory.setVisibility(View.GONE);
                colorOption.setVisibility(View.GONE);
                topLeftEnabledOption.setVisibility(View.GONE);
                topLeftRadiusOption.setVisibility(View.GONE);
                topRightEnabledOption.setVisibility(View.GONE);
                topRightRadiusOption.setVisibility(View.GONE);
                bottomLeftEnabledOption.setVisibility(View.GONE);
                bottomLeftRadiusOption.setVisibility(View.GONE);
                bottomRightEnabledOption.setVisibility(View.GONE);
                bottomRightRadiusOption.setVisibility(View.GONE);
            }
        } else {
            // For a non-custom package even the status row is hidden, so the per-app choice is
            // made only through the mode switch.
            statusOption.setVisibility(View.GONE);
            cornersCategory.setVisibility(View.GONE);
            colorOption.setVisibility(View.GONE);
            topLeftEnabledOption.setVisibility(View.GONE);
            topLeftRadiusOption.setVisibility(View.GONE);
            topRightEnabledOption.setVisibility(View.GONE);
            topRightRadiusOption.setVisibility(View.GONE);
            bottomLeftEnabledOption.setVisibility(View.GONE);
            bottomLeftRadiusOption.setVisibility(View.GONE);
            bottomRightEnabledOption.setVisibility(View.GONE);
            bottomRightRadiusOption.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the whole model, not just the field that changed, so each save stores every current
     * value.
     */
    private void saveInstalledAppInfo() {
        // The key is set again from the identifier on every save, so it always matches the key
        // that updateModel reads, for example 97 for "a".
        this.roundableInfo._id = roundableInfo.identifier.hashCode();

        // The put is subscribed to and not kept. A second save can start before the first has
        // finished.
        DatabaseRepository.getInstance(rootOptionsView.getContext())
                .put(roundableInfo)
                .subscribe(new SingleObserver<RoundableInfo>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Not used
                    }

                    @Override
                    public void onSuccess(RoundableInfo roundableInfo) {
                        // Runs only after the repository reports success, so the listener is never
                        // told of a save that failed.
                        listener.onModifiedRoundableSettings();
                    }

                    // A failed save leaves the model holding the new values and notifies no one.
                    @Override
                    public void onError(Throwable throwable) {
                        // TODO: Handle this
                    }
                });
    }

    /**
     * Returns the live field, not a copy. Callers see later edits, and any change they make is
     * saved with the next user edit.
     */
    public RoundableInfo getRoundableInfo() {
        return roundableInfo;
    }
}
