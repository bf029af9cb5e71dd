/*
 * Runs the settings screen of a lock screen app, where every row reads or writes values through
 * PrefsUtils and loadViewState repaints toggles, labels and row visibility from those stored
 * values. The stored "pref_lock_type" string drives most choices: which unlock screen preview
 * opens, which PIN screen the set and change rows open, which rows are shown, and how a switch of
 * type is routed through the current lock's confirm screen. Toggles are set from preferences with
 * their listeners detached, so only user actions reach the handlers, which then store a value or
 * launch a screen. onCreate wires the views in init, syncs them, starts KService and the ad and
 * rate prompts. onResume and onActivityResult sync again after child screens close.
 */
package com.gartevia.screenlock.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.banana.lib.AppSelfLib;
import com.banana.lib.CoreService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.gartevia.screenlock.R;
import com.gartevia.screenlock.service.KService;
import com.gartevia.screenlock.simplecropview.activity.CropViewActivity;
import com.gartevia.screenlock.utils.ActivityRequestCode;
import com.gartevia.screenlock.utils.PrefsUtils;
import com.gartevia.screenlock.utils.Utils;
import com.gartevia.screenlock.view.ButtonIos;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

public class SettingActivity extends Activity {
    /**
     * Set to the activity itself in onCreate; dialog builders and the rate helper use it as their
     * context.
     */
    Context context;

    /**
     * Clickable rows, looked up in init; loadViewState hides or shows the PIN, weather,
     * slide-text, notification and camera rows according to the lock type.
     */
    private LinearLayout preview, enableScreenLock, setPIN, changePIN, changeLockType, weatherSetting, wallpaper, dateFormat, setTextColor, textToSlide, showNotification, lockCamera, lockSound, lockVibration, share, rate;
    /**
     * Switches that mirror boolean preferences, whether an iOS PIN is stored, or notification
     * access; loadViewState sets them with their listeners removed.
     */
    private ToggleButton toggleEnableLock, toggleSetPIN, toggleShowNotification, toggleLockCam, toggleLockSound, toggleLockVibration;
    /**
     * Labels for the current lock type and the 12 or 24 hour time format.
     */
    private TextView currentLockType, currentTimeFormat;

    /**
     * Stays null unless callAds ran, which is why each lifecycle method checks it before use.
     */
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, including those in init.
        setContentView(R.layout.activity_setting);
        context = SettingActivity.this;

        LinearLayout btnPolicy = (LinearLayout) findViewById(R.id.setting_privacy);
        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://policy.example/privacy";
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // The resolveActivity check skips startActivity when no installed app handles
                // ACTION_VIEW for the page, since starting it then would throw
                // ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        Log.d("getDensityName", getDensityName(this));
        Utils.playSound(this);

        Log.d("isLocationEnabled", "" + isLocationEnabled(this));
        // The prompt is non-blocking: show() returns at once and onCreate carries on, so the rest
        // of the screen is built whether or not the user opens location settings. Cancel only
        // closes it.
        if (!isLocationEnabled(this)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setMessage(context.getResources().getString(R.string.enable_location_hint));
            dialog.setPositiveButton(context.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(myIntent);
                }
            });
            dialog.setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            dialog.show();
        }

        // init must come first, because loadViewState dereferences the views and listener fields
        // that init assigns.
        init();
        loadViewState();

        // Started on every creation of this screen; calling startService on a service that is
        // already running sends it another start command rather than creating a second instance.
        startService(new Intent(SettingActivity.this, KService.class));

        try {
            // Kept in its own try so a failure in ad setup cannot stop the settings screen from
            // working.
            if (Utils.isEnableFullAds())
                callAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Both calls share one try, so if the first throws, the rate prompt is skipped, but
            // the exception is only logged and the screen stays usable.
            CoreService.initPackageName(context);
            AppSelfLib.showRateActivityNewStyleHighScore(context, 1, "contact@developer.example", getString(R.string.app_name));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // The banner is resumed before super, and the view is synced after it, so changes made in
        // screens opened from here, such as a new PIN or lock type, are shown when the user
        // returns.
        if (adView != null)
            adView.resume();
        super.onResume();

        loadViewState();
    }

    @Override
    public void onPause() {
        // adView is null when ads are disabled, hence the guard.
        if (adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner is released after super; the null guard covers runs where callAds never
        // executed.
        if (adView != null)
            adView.destroy();
    }

    private void init()
    {
        // The weather flag is seeded to true only when the key is absent, so a false the user
        // stored earlier survives later launches.
        if(!PrefsUtils.isContainPreference(this, "pref_enable_weather"))
            PrefsUtils.setPrefBooleanData(this, "pref_enable_weather", true);

        preview = (LinearLayout)findViewById(R.id.setting_preview);
        enableScreenLock = (LinearLayout)findViewById(R.id.setting_enable_lock);
        setPIN = (LinearLayout)findViewById(R.id.setting_set_pin);
        changePIN = (LinearLayout)findViewById(R.id.setting_change_pin);
        changeLockType = (LinearLayout)findViewById(R.id.setting_change_type);
        currentLockType = (TextView)findViewById(R.id.curent_lock_type);
        weatherSetting = (LinearLayout)findViewById(R.id.setting_weather_setting);
        wallpaper = (LinearLayout)findViewById(R.id.setting_wallpaper);
        dateFormat = (LinearLayout)findViewById(R.id.setting_date_format);
        setTextColor = (LinearLayout)findViewById(R.id.setting_text_color);
        currentTimeFormat = (TextView)findViewById(R.id.current_time_format);
        textToSlide = (LinearLayout)findViewById(R.id.setting_text_slide);
        showNotification = (LinearLayout)findViewById(R.id.setting_show_notification);
        lockCamera = (LinearLayout)findViewById(R.id.setting_lock_camera);
        lockSound = (LinearLayout)findViewById(R.id.setting_lock_sound);
        lockVibration = (LinearLayout)findViewById(R.id.setting_lock_vibration);
        share = (LinearLayout)findViewById(R.id.setting_share);
        rate = (LinearLayout)findViewById(R.id.setting_rate);

        toggleEnableLock = (ToggleButton)findViewById(R.id.toggle_enable_lock);
        toggleSetPIN = (ToggleButton)findViewById(R.id.toggle_set_pin);
        toggleShowNotification = (ToggleButton)findViewById(R.id.toggle_show_notification);
        toggleLockCam = (ToggleButton)findViewById(R.id.toggle_lock_camera);
        toggleLockSound = (ToggleButton)findViewById(R.id.toggle_lock_sound);
        toggleLockVibration = (ToggleButton)findViewById(R.id.toggle_lock_vibration);

        // Whole rows are clickable. For switch rows the click flips the switch, and the switch's
        // own listener then stores the value or opens a screen.
        preview.setOnClickListener(previewOnClick);
        enableScreenLock.setOnClickListener(enableScreenLockOnClick);
        setPIN.setOnClickListener(setPINOnClick);
        changePIN.setOnClickListener(changePINOnClick);
        changeLockType.setOnClickListener(changeLockTypeOnClick);
        weatherSetting.setOnClickListener(weatherSettingOnClick);
        wallpaper.setOnClickListener(wallpaperOnClick);
        dateFormat.setOnClickListener(dateFormatOnClick);
        setTextColor.setOnClickListener(setTextColorOnclick);
        textToSlide.setOnClickListener(textToSlideOnClick);
        showNotification.setOnClickListener(showNotificationOnClick);
        lockCamera.setOnClickListener(lockCameraOnClick);
        lockSound.setOnClickListener(lockSoundOnClick);
        lockVibration.setOnClickListener(lockVibrationOnClick);
        share.setOnClickListener(shareOnClick);
        rate.setOnClickListener(rateOnClick);

        // These listener instances are the ones loadViewState detaches and reattaches around each
        // silent update, so they must stay in fields rather than be created inline.
        toggleEnableLock.setOnCheckedChangeListener(toggleEnableLockOnCheckedChange);
        toggleSetPIN.setOnCheckedChangeListener(toggleSetPINOnCheckedChange);
        toggleLockVibration.setOnCheckedChangeListener(toggleLockVibrationOnCheckedChange);
        toggleShowNotification.setOnCheckedChangeListener(toggleShowNotificationOnCheckedChange);
        toggleLockSound.setOnCheckedChangeListener(toggleLockSoundOnCheckedChange);
        toggleLockCam.setOnCheckedChangeListener(toggleLockCamOnCheckedChange);
    }

    private View.OnClickListener previewOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the unlock screen matching the stored type. The slide type or any other stored
            // value opens nothing.
            if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_os_9"))
            {
                Intent i = new Intent(SettingActivity.this, KMainActivity.class);
                startActivity(i);
            }
            else if (PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_fill_number"))
            {
                Intent i = new Intent(SettingActivity.this, FillNumberUnlockActivity.class);
                startActivity(i);
            }
            else if (PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_pattern"))
            {
                Intent i = new Intent(SettingActivity.this, PatternUnlockActivity.class);
                startActivity(i);
            }
        }
    };

    private View.OnClickListener enableScreenLockOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // When the lock is on, this writes false and unchecks the switch, and the uncheck also
            // fires the switch listener, which writes false again. When it is off, only the switch
            // is checked; the listener then writes true and may open PIN setup.
            if(PrefsUtils.getPrefBooleanData(SettingActivity.this, "pref_enable_lock") == true)
            {
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_enable_lock", false);
                toggleEnableLock.setChecked(false);
            }
            else{
                toggleEnableLock.setChecked(true);
            }
        }
    };

    private View.OnClickListener setPINOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // For the iOS and fill-number types, "null_value" in that type's own PIN key is read
            // as no PIN stored, so the screen is told to create one; otherwise it is told to
            // remove the stored PIN. The pattern and slide types fall through with no action.
            if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_os_9"))
            {
                Intent i = new Intent(SettingActivity.this, IOsSetPINActivity.class);
                if(PrefsUtils.getPrefStringData(getApplicationContext(), "pref_pin_code_ios").equals("null_value"))
                    i.putExtra("action","new_pin");
                else
                    i.putExtra("action","destroy_pin");
                startActivity(i);
            }
            else if (PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_fill_number"))
            {
                Intent i = new Intent(SettingActivity.this, FillNumberChangePassActivity.class);
                if(PrefsUtils.getPrefStringData(getApplicationContext(), "pref_pin_code_fill_number").equals("null_value"))
                    i.putExtra("action","new_pin");
                else
                    i.putExtra("action","destroy_pin");
                startActivity(i);
            }
        }
    };

    private View.OnClickListener changePINOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same routing as set PIN, but an existing PIN leads to change_pin. Each type checks
            // its own key, for example the pattern type reads pref_pin_code_pattern.
            if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_os_9"))
            {
                Intent i = new Intent(SettingActivity.this, IOsSetPINActivity.class);
                if(PrefsUtils.getPrefStringData(getApplicationContext(), "pref_pin_code_ios").equals("null_value"))
                    i.putExtra("action","new_pin");
                else
                    i.putExtra("action","change_pin");

                startActivity(i);
            }
            else if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_fill_number"))
            {
                Intent i = new Intent(SettingActivity.this, FillNumberChangePassActivity.class);
                if(PrefsUtils.getPrefStringData(getApplicationContext(), "pref_pin_code_fill_number").equals("null_value"))
                    i.putExtra("action","new_pin");
                else
                    i.putExtra("action","change_pin");

                startActivity(i);
            }
            else if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_pattern"))
            {
                Intent i = new Intent(SettingActivity.this, PatternChangePassActivity.class);
                if(PrefsUtils.getPrefStringData(getApplicationContext(), "pref_pin_code_pattern").equals("null_value"))
                    i.putExtra("action","new_pin");
                else
                    i.putExtra("action","change_pin");

                startActivity(i);
            }
        }
    };

    private View.OnClickListener changeLockTypeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A new dialog is built on each click. Each choice routes by the type stored now. For
            // the fill-number, iOS and pattern choices, picking the type already in use reaches
            // the final else, which only logs and closes.
            final Dialog dialog = new Dialog(SettingActivity.this);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_choose_lock_type);
            dialog.setTitle(R.string.dialog_choose_lock_type);

            LinearLayout chooseFillNumber = (LinearLayout) dialog.findViewById(R.id.choose_type_fill_number);
            LinearLayout chooseOS9 = (LinearLayout) dialog.findViewById(R.id.choose_type_ios);
            LinearLayout choosePattern = (LinearLayout) dialog.findViewById(R.id.choose_type_pattern);
            LinearLayout chooseSlide = (LinearLayout) dialog.findViewById(R.id.choose_type_slide);
            Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);

            chooseFillNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switching from the iOS type with no PIN stored opens the new type's setup
                    // directly (request 2), as does Slide, which has no PIN. With a PIN stored, the
                    // current lock is confirmed first (request 3), and the target type is passed as
                    // lock_type_name. The same pattern applies to the other choices below.
                    if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_os_9")
                            || PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_slide"))
                    {
                        // Both the iOS and slide cases read pref_pin_code_ios here, so it is the
                        // iOS PIN that decides whether the current lock must be confirmed first.
                        if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_pin_code_ios").equals("null_value"))
                        {
                            Intent i = new Intent(SettingActivity.this, FillNumberChangePassActivity.class);
                            i.putExtra("action","new_pin");
                            startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE);
                            dialog.dismiss();
                        }
                        else
                        {
                            Intent i = new Intent(SettingActivity.this, IOsSetPINActivity.class);
                            i.putExtra("action","change_lock_type");
                            i.putExtra("lock_type_name","lock_type_fill_number");
                            startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_EXIST_PIN);
                        }
                    }
                    else if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_pattern"))
                    {
                        // From the pattern type, the pattern screen confirms the current pattern
                        // before the change, and it receives the target type to switch to.
                        Intent i = new Intent(SettingActivity.this, PatternChangePassActivity.class);
                        i.putExtra("action","change_lock_type");
                        i.putExtra("lock_type_name","lock_type_fill_number");
                        startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_EXIST_PIN);
                    }
                    else
                    {
                        Log.d("Kchecker","dont know type");
                    }
                    dialog.dismiss();
                }
            });

            chooseOS9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switching to iOS from fill-number or pattern goes through that lock's change
                    // screen, with lock_type_os_9 as the target.
                    if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_fill_number"))
                    {
                        Intent i = new Intent(SettingActivity.this, FillNumberChangePassActivity.class);
                        i.putExtra("action","change_lock_type");
                        i.putExtra("lock_type_name","lock_type_os_9");
                        startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_EXIST_PIN);
                    }
                    else if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_pattern"))
                    {
                        Intent i = new Intent(SettingActivity.this, PatternChangePassActivity.class);
                        i.putExtra("action","change_lock_type");
                        i.putExtra("lock_type_name","lock_type_os_9");
                        startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_EXIST_PIN);
                    }
                    else if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_slide"))
                    {
                        // Coming from slide there is nothing to confirm, so the type is written
                        // directly and the view is repainted, which shows the iOS-only rows again.
                        PrefsUtils.setPrefStringData(SettingActivity.this, "pref_lock_type", "lock_type_os_9");
                        loadViewState();
                    }
                    else
                    {
                        Log.d("Kchecker","dont know type");
                    }
                    dialog.dismiss();
                }
            });

            choosePattern.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_os_9")
                            || PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_slide"))
                    {
                        // Same routing as the fill-number choice above, except that the no-PIN
                        // case opens pattern setup.
                        if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_pin_code_ios").equals("null_value"))
                        {
                            Intent i = new Intent(SettingActivity.this, PatternChangePassActivity.class);
                            i.putExtra("action","new_pin");
                            startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE);
                            dialog.dismiss();
                        }
                        else
                        {
                            Intent i = new Intent(SettingActivity.this, IOsSetPINActivity.class);
                            i.putExtra("action","change_lock_type");
                            i.putExtra("lock_type_name","lock_type_pattern");
                            startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_EXIST_PIN);
                        }
                    }
                    else if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_fill_number"))
                    {
                        // From fill-number, the current number lock is confirmed before switching
                        // to pattern.
                        Intent i = new Intent(SettingActivity.this, FillNumberChangePassActivity.class);
                        i.putExtra("action","change_lock_type");
                        i.putExtra("lock_type_name","lock_type_pattern");
                        startActivityForResult(i, ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_EXIST_PIN);
                    }
                    else
                    {
                        Log.d("Kchecker","dont know type");
                    }
                    dialog.dismiss();
                }
            });

            chooseSlide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The slide choice acts only when the current type is iOS. With no iOS PIN it
                    // writes the slide type and updates only the type label in place.
                    if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_os_9"))
                    {
                        if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_pin_code_ios").equals("null_value"))
                        {
                            PrefsUtils.setPrefStringData(SettingActivity.this, "pref_lock_type", "lock_type_slide");
                            currentLockType.setText(getString(R.string.type_slide));
                            dialog.dismiss();
                        }
                        else
                        {
                            // The confirm screen is started without a request code, so
                            // onActivityResult is not called for it. The loadViewState right after
                            // startActivity runs before that screen finishes, and the repaint that
                            // shows its result comes from onResume.
                            Intent i = new Intent(SettingActivity.this, IOsSetPINActivity.class);
                            i.putExtra("action","change_lock_type");
                            i.putExtra("lock_type_name","lock_type_slide");
                            startActivity(i);
                            loadViewState();
                        }
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel also repaints, so the labels reflect whatever type is stored.
                    dialog.dismiss();
                    loadViewState();
                }
            });
            dialog.show();
        }
    };

    private View.OnClickListener weatherSettingOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(SettingActivity.this, WeatherSettingActivity.class);
            startActivity(i);
        }
    };

    private View.OnClickListener wallpaperOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each source launches its screen without waiting for a result and closes the dialog.
            // Picking from the gallery goes through the crop screen.
            final Dialog dialog = new Dialog(SettingActivity.this);
            dialog.setContentView(R.layout.dialog_wallpaper_setting);
            dialog.setTitle(R.string.dialog_wallpaper_setting);

            Button dialogButton = (Button) dialog.findViewById(R.id.btn_cancel_dialog_wallpaper);
            Button chooseFromApp = (Button) dialog.findViewById(R.id.btn_from_app);
            Button chooseFromGallery = (Button) dialog.findViewById(R.id.btn_from_gallery);

            chooseFromApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(SettingActivity.this,ChooseWallpaperActivity.class);
                    startActivity(i);
                    dialog.dismiss();
                }
            });

            chooseFromGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(SettingActivity.this, CropViewActivity.class);
                    startActivity(i);
                    dialog.dismiss();
                }
            });

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    private View.OnClickListener dateFormatOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(SettingActivity.this);

            dialog.setContentView(R.layout.dialog_setting_time_format);
            dialog.setTitle(R.string.dialog_time_format);

            Button dialogButton = (Button) dialog.findViewById(R.id.btn_cancel_dialog);
            RadioGroup radioGroupTime = (RadioGroup) dialog.findViewById(R.id.radio_group_setting_time_format);
            RadioButton radio12 = (RadioButton) dialog.findViewById(R.id.radio_12);
            RadioButton radio24 = (RadioButton) dialog.findViewById(R.id.radio_24);
            // The radio button is checked before the listener is attached, so this first check()
            // neither writes the preference nor closes the dialog. A missing value or "null_value"
            // is shown as 12-hour.
            if (PrefsUtils.getPrefStringData(SettingActivity.this, "pref_time_format").equals("null_value")
                    || PrefsUtils.getPrefStringData(SettingActivity.this, "pref_time_format").equals("format_12"))
                radioGroupTime.check(R.id.radio_12);
            else
                radioGroupTime.check(R.id.radio_24);

            // A selection saves at once, updates the label and closes the dialog, with no separate
            // confirm step. Any id other than radio_12 counts as 24-hour.
            radioGroupTime.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    if (i == R.id.radio_12) {
                        PrefsUtils.setPrefStringData(SettingActivity.this, "pref_time_format", "format_12");
                        currentTimeFormat.setText(R.string.format_12h);
                        dialog.dismiss();
                    } else {
                        PrefsUtils.setPrefStringData(SettingActivity.this, "pref_time_format", "format_24");
                        currentTimeFormat.setText(R.string.format_24h);
                        dialog.dismiss();
                    }
                }
            });

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    };

    private View.OnClickListener setTextColorOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(SettingActivity.this);
            dialog.setContentView(R.layout.dialog_set_text_color);

            dialog.setTitle(R.string.dialog_set_text_color);

            final LineColorPicker timeTextPicker = (LineColorPicker) dialog.findViewById(R.id.picker_time_text);
            final LineColorPicker textToSlidePicker = (LineColorPicker) dialog.findViewById(R.id.picker_slide_text);
            ButtonIos btnCancel = (ButtonIos) dialog.findViewById(R.id.btn_cancel);
            ButtonIos btnChange = (ButtonIos) dialog.findViewById(R.id.btn_ok);
            ButtonIos btnDefault = (ButtonIos) dialog.findViewById(R.id.btn_default);

            final TextView timeTextColorPreview = (TextView)dialog.findViewById(R.id.time_text_color_preview);
            final TextView slideTextColorPreview = (TextView)dialog.findViewById(R.id.slide_text_color_preview);

            // Both pickers share the same nine palette entries.
            String[] pallete = {"#FFFFFF","#b6fcd5","#56dc28","#1f457a","#ff3d7f","#581047","#d1694a" ,"#c54657", "#000000"};

            // parseColor turns each entry into a packed ARGB int; for example "#000000" becomes
            // 0xFF000000, which is -16777216 as a signed int.
            int[] colors = new int[pallete.length];
            for(int i = 0; i < colors.length ;i++)
            {
                colors[i] = Color.parseColor(pallete[i]);
            }

            timeTextPicker.setColors(colors);
            textToSlidePicker.setColors(colors);
            // Each time the dialog opens, the pickers start on fixed entries: the first one for
            // the time text and the last one for the slide text.
            timeTextPicker.setSelectedColor(colors[0]);
            textToSlidePicker.setSelectedColor(colors[colors.length-1]);

            // Picker changes only recolor the preview text; nothing is stored until OK is pressed.
            timeTextPicker.setOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public void onColorChanged(int trgb) {
                    timeTextColorPreview.setTextColor(trgb);
                    Log.d("K checker color", trgb + "");
                }
            });

            textToSlidePicker.setOnColorChangedListener(new OnColorChangedListener() {
                @Override
                public void onColorChanged(int trgb) {
                    Log.d("K checker color", trgb + "");
                    slideTextColorPreview.setTextColor(trgb);
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Colors are stored as the decimal string of the int, so picking the last
                    // palette entry stores "-16777216".
                    PrefsUtils.setPrefStringData(SettingActivity.this, "pref_time_text_color", timeTextPicker.getColor() + "");
                    PrefsUtils.setPrefStringData(SettingActivity.this, "pref_slide_text_color", textToSlidePicker.getColor() + "");
                    dialog.dismiss();
                }
            });

            btnDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        // The default action writes "null_value", the marker the code treats as
                        // unset elsewhere, to both keys instead of removing them.
                        PrefsUtils.setPrefStringData(SettingActivity.this, "pref_time_text_color", "null_value");
                        PrefsUtils.setPrefStringData(SettingActivity.this, "pref_slide_text_color", "null_value");
                    dialog.dismiss();
                }
            });

            // The slide color picker and its preview are shown only for the iOS type, matching
            // loadViewState, which shows the text-to-slide row only for that type.
            if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_os_9"))
            {
                textToSlidePicker.setVisibility(View.VISIBLE);
                slideTextColorPreview.setVisibility(View.VISIBLE);
            }
            else{
                textToSlidePicker.setVisibility(View.GONE);
                slideTextColorPreview.setVisibility(View.GONE);
            }

            dialog.show();
        }
    };

    private View.OnClickListener textToSlideOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final Dialog dialog = new Dialog(SettingActivity.this);
            dialog.setContentView(R.layout.dialog_set_text_slide);

            dialog.setTitle(R.string.dialog_text_to_slide);

            final EditText edtSlide = (EditText)dialog.findViewById(R.id.edt_slide_text);
            // The field is prefilled with the stored text, or with the slide_to_unlock string when
            // the key holds "null_value".
            edtSlide.setText(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_text_slide").equals("null_value")? getString(R.string.slide_to_unlock): PrefsUtils.getPrefStringData(SettingActivity.this, "pref_text_slide") );
            Button dialogButton = (Button) dialog.findViewById(R.id.btn_ok_dialog);

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is saved exactly as typed, so an empty field stores an empty
                    // string.
                    PrefsUtils.setPrefStringData(SettingActivity.this, "pref_text_slide", edtSlide.getText().toString());
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    };

    private View.OnClickListener lockCameraOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This flips both the stored value and the switch. setChecked then fires
            // toggleLockCamOnCheckedChange, which writes the same value again, so both paths
            // agree.
            if(PrefsUtils.getPrefBooleanData(SettingActivity.this, "pref_lock_camera") == true)
            {
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_lock_camera", false);
                toggleLockCam.setChecked(false);
            }
            else{
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_lock_camera", true);
                toggleLockCam.setChecked(true);
            }
        }
    };

    private View.OnClickListener lockSoundOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same flip as the camera row: the preference and the switch change together, and the
            // switch listener repeats the write.
            if(PrefsUtils.getPrefBooleanData(SettingActivity.this, "pref_lock_sound") == true)
            {
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_lock_sound", false);
                toggleLockSound.setChecked(false);
            }
            else{
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_lock_sound", true);
                toggleLockSound.setChecked(true);
            }
        }
    };

    private View.OnClickListener lockVibrationOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Same flip for vibration, with the listener repeating the write.
            if(PrefsUtils.getPrefBooleanData(SettingActivity.this, "pref_lock_vibration") == true)
            {
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_lock_vibration", false);
                toggleLockVibration.setChecked(false);
            }
            else{
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_lock_vibration", true);
                toggleLockVibration.setChecked(true);
            }
        }
    };

    private View.OnClickListener shareOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Shares only the package name as plain text through a chooser; any exception,
                // such as no app to receive it, is logged.
                String packageName = getApplicationContext().getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, packageName);
                startActivity( Intent.createChooser(sharingIntent, getString(R.string.share_title_choose)));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener rateOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                // Failures from the rate helper are logged so the screen keeps running.
                AppSelfLib.showRateActivity(context);

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener toggleEnableLockOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(b == true)
            {
                // Enabling with the iOS type and no iOS PIN also opens PIN creation, but the
                // enabled flag is written true right away, whatever that screen's outcome. Other
                // types are enabled without any PIN step.
                if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_os_9")
                        && PrefsUtils.getPrefStringData(getApplicationContext(), "pref_pin_code_ios").equals("null_value"))
                {
                    Intent i = new Intent(SettingActivity.this, IOsSetPINActivity.class);
                    i.putExtra("action","new_pin");
                    startActivity(i);
                }
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_enable_lock", true);
            }
            else{
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_enable_lock", false);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener toggleSetPINOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Every change opens the iOS PIN screen: checked means create, unchecked means remove.
            // The switch stores nothing itself; loadViewState re-derives it from pref_pin_code_ios
            // on return, so a cancelled screen leaves the switch matching the stored PIN.
            Intent i = new Intent(SettingActivity.this, IOsSetPINActivity.class);
            if(b==true)
            {
                Log.d("whyyy","1");
                i.putExtra("action", "new_pin");
            }
            else{
                Log.d("whyyy","2");
                i.putExtra("action", "destroy_pin");
            }
            startActivity(i);
        }
    };

    private CompoundButton.OnCheckedChangeListener toggleShowNotificationOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Any change opens the system notification-listener settings. The application context
            // is not an activity, so FLAG_ACTIVITY_NEW_TASK is required to start it. The real
            // state is read back in loadViewState.
            getApplicationContext().startActivity( new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    };

    private CompoundButton.OnCheckedChangeListener toggleLockVibrationOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Mirrors the switch into pref_lock_vibration; loadViewState silences this listener
            // while it syncs.
            if(b == true)
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_lock_vibration", true);
            else
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_lock_vibration",false);
        }
    };

    private CompoundButton.OnCheckedChangeListener toggleLockSoundOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Mirrors the switch into pref_lock_sound.
            if(b == true)
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_lock_sound", true);
            else
                PrefsUtils.setPrefBooleanData(SettingActivity.this,"pref_lock_sound",false);
        }
    };

    private CompoundButton.OnCheckedChangeListener toggleLockCamOnCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Mirrors the switch into pref_lock_camera.
            if(b == true)
                PrefsUtils.setPrefBooleanData(SettingActivity.this, "pref_lock_camera", true);
            else
                PrefsUtils.setPrefBooleanData(SettingActivity.this,"pref_lock_camera", false);
        }
    };

    private View.OnClickListener showNotificationOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Flipping the switch fires its listener, which opens the system settings; the switch
            // is then corrected from the real access state on resume.
            if(toggleShowNotification.isChecked())
                toggleShowNotification.setChecked(false);
            else
                toggleShowNotification.setChecked(true);
        }
    };

    private void loadViewState()
    {
        // Each switch is set with its listener removed because setChecked fires the listener.
        // Reattaching afterwards keeps, for example, the set-PIN switch from launching the PIN
        // screen on every resume.
        if(PrefsUtils.getPrefBooleanData(SettingActivity.this, "pref_enable_lock") == true)
        {
            toggleEnableLock.setOnCheckedChangeListener(null);
            toggleEnableLock.setChecked(true);
            toggleEnableLock.setOnCheckedChangeListener(toggleEnableLockOnCheckedChange);
        }
        else
        {
            toggleEnableLock.setOnCheckedChangeListener(null);
            toggleEnableLock.setChecked(false);
            toggleEnableLock.setOnCheckedChangeListener(toggleEnableLockOnCheckedChange);
        }

        // The PIN switch reflects only the iOS PIN key, whichever lock type is active.
        if(PrefsUtils.getPrefStringData(getApplicationContext(), "pref_pin_code_ios").equals("null_value"))
        {
            toggleSetPIN.setOnCheckedChangeListener(null);
            toggleSetPIN.setChecked(false);
            toggleSetPIN.setOnCheckedChangeListener(toggleSetPINOnCheckedChange);
        }
        else
        {
            toggleSetPIN.setOnCheckedChangeListener(null);
            toggleSetPIN.setChecked(true);
            toggleSetPIN.setOnCheckedChangeListener(toggleSetPINOnCheckedChange);
        }

        // On first run the key is absent, so format_12 is stored, and later readers find an
        // explicit value.
        if(!PrefsUtils.isContainPreference(SettingActivity.this, "pref_time_format"))
            PrefsUtils.setPrefStringData(SettingActivity.this,"pref_time_format","format_12");

        if (PrefsUtils.getPrefStringData(SettingActivity.this, "pref_time_format").equals("null_value")
                || PrefsUtils.getPrefStringData(SettingActivity.this, "pref_time_format").equals("format_12"))
            currentTimeFormat.setText(R.string.format_12h);
        else
            currentTimeFormat.setText(R.string.format_24h);

        if(PrefsUtils.getPrefBooleanData(SettingActivity.this, "pref_lock_vibration") == true)
        {
            toggleLockVibration.setOnCheckedChangeListener(null);
            toggleLockVibration.setChecked(true);
            toggleLockVibration.setOnCheckedChangeListener(toggleLockVibrationOnCheckedChange);
        }
        else
        {
            toggleLockVibration.setOnCheckedChangeListener(null);
            toggleLockVibration.setChecked(false);
            toggleLockVibration.setOnCheckedChangeListener(toggleLockVibrationOnCheckedChange);
        }

        if(PrefsUtils.getPrefBooleanData(SettingActivity.this, "pref_lock_sound") == true)
        {
            toggleLockSound.setOnCheckedChangeListener(null);
            toggleLockSound.setChecked(true);
            toggleLockSound.setOnCheckedChangeListener(toggleLockSoundOnCheckedChange);
        }
        else
        {
            toggleLockSound.setOnCheckedChangeListener(null);
            toggleLockSound.setChecked(false);
            toggleLockSound.setOnCheckedChangeListener(toggleLockSoundOnCheckedChange);
        }

        if(PrefsUtils.getPrefBooleanData(SettingActivity.this, "pref_lock_camera") == true)
        {
            toggleLockCam.setOnCheckedChangeListener(null);
            toggleLockCam.setChecked(true);
            toggleLockCam.setOnCheckedChangeListener(toggleLockCamOnCheckedChange);
        }
        else
        {
            toggleLockCam.setOnCheckedChangeListener(null);
            toggleLockCam.setChecked(false);
            toggleLockCam.setOnCheckedChangeListener(toggleLockCamOnCheckedChange);
        }

        // A lock type of "null_value" is replaced with the iOS type. This runs before the branches
        // below, so they see the default.
        if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("null_value"))
            PrefsUtils.setPrefStringData(SettingActivity.this, "pref_lock_type" , "lock_type_os_9");

        // Only the iOS type shows the PIN, weather, slide-text, notification and camera rows. An
        // unknown type hides only the PIN row.
        if(PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_os_9"))
        {
            currentLockType.setText(R.string.type_ios);
            setPIN.setVisibility(View.VISIBLE);
            weatherSetting.setVisibility(View.VISIBLE);
            textToSlide.setVisibility(View.VISIBLE);
            showNotification.setVisibility(View.VISIBLE);
            lockCamera.setVisibility(View.VISIBLE);
        }
        else if (PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_fill_number"))
        {
            currentLockType.setText(R.string.type_fill_number);
            setPIN.setVisibility(View.GONE);
            weatherSetting.setVisibility(View.GONE);
            textToSlide.setVisibility(View.GONE);
            showNotification.setVisibility(View.GONE);
            lockCamera.setVisibility(View.GONE);
        }
        else if (PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_pattern"))
        {
            currentLockType.setText(R.string.type_pattern);
            setPIN.setVisibility(View.GONE);
            weatherSetting.setVisibility(View.GONE);
            textToSlide.setVisibility(View.GONE);
            showNotification.setVisibility(View.GONE);
            lockCamera.setVisibility(View.GONE);
        }else if (PrefsUtils.getPrefStringData(SettingActivity.this, "pref_lock_type").equals("lock_type_slide"))
        {
            currentLockType.setText(R.string.type_slide);
            setPIN.setVisibility(View.GONE);
            weatherSetting.setVisibility(View.GONE);
            textToSlide.setVisibility(View.GONE);
            showNotification.setVisibility(View.GONE);
            lockCamera.setVisibility(View.GONE);
        }
        else
        {
            // For an unrecognized type the label keeps its previous text and only the PIN row is
            // hidden.
            setPIN.setVisibility(View.GONE);
            Log.d("lock type","dont know type");
        }

        try {
            // Notification access is read from the secure setting
            // "enabled_notification_listeners", a list of component names. A substring match on
            // this app's package name counts as granted. If reading throws, the exception is
            // logged and the switch is left as it was.
            Log.d("K Check", "" + Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners"));
            Log.d("this.getContentResolver()", "" + this.getContentResolver());
            if (Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners") != null &&
                    Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners").
                            contains(getApplicationContext().getPackageName()))
            {
                toggleShowNotification.setOnCheckedChangeListener(null);
                toggleShowNotification.setChecked(true);
                toggleShowNotification.setOnCheckedChangeListener(toggleShowNotificationOnCheckedChange);
            }
            else {
                Log.d("loadViewstate enabled_notification_listeners", "false");
                toggleShowNotification.setOnCheckedChangeListener(null);
                toggleShowNotification.setChecked(false);
                toggleShowNotification.setOnCheckedChangeListener(toggleShowNotificationOnCheckedChange);
            }
        } catch (Exception e)
        {
            Log.d("loadViewstate Tablet", "tablet :" + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes and data are not inspected in any branch; every return reaches the repaint
        // below.
        if (requestCode == ActivityRequestCode.REQUEST_CODE_PICK_IMAGE) {
            if (data != null) {
                if (data.getData() != null) {
                }
            }

        } else if (requestCode == ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE) {
        } else if (requestCode == ActivityRequestCode.REQUEST_CODE_CHANGE_TYPE_EXIST_PIN) {
        }

        // Repaints after any child result, so a lock type or PIN changed by the confirm or setup
        // screens shows at once.
        loadViewState();
    }

    private static String getDensityName(Context context) {
        // density is the display scale factor. The thresholds are tested from highest to lowest
        // and the first match wins: 2.625 gives xhdpi, 1.0 gives mdpi, and 0.75 falls through to
        // ldpi. The result is only logged in onCreate.
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }

    private void callAds() {
        // The banner is hidden until onAdLoaded makes it visible, so a load that never completes
        // leaves no empty space.
        adView = (AdView) findViewById(R.id.adView);
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                adView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        // Uses a default request with no targeting extras.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public static boolean isLocationEnabled(Context context) {
        // Starting at 0 matters: if LOCATION_MODE is missing, the exception is caught, the value
        // stays 0, which equals LOCATION_MODE_OFF, and the result is false.
        int locationMode = 0;
        String locationProviders;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }

            // Any mode other than off counts as enabled, including the sensors-only and
            // battery-saving modes.
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Before KitKat, the allowed-providers setting is used instead, and a null or empty
            // list counts as location off.
            locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }


    }
}
