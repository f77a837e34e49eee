/*
 * Shows a settings screen that loads stored preferences into seek bars, check boxes and text
 * labels, and writes each change straight back to storage. onCreate finds every widget and
 * registers this activity as the single listener for all of them, then copies stored values onto
 * the widgets. Because the listeners are attached before that loading, any loaded value that moves
 * a bar or flips a box runs the same callback a user touch would, and that callback re-saves the
 * value. onProgressChanged turns bar positions into stored values with lower limits,
 * onCheckedChanged stores booleans, and onClick handles the reset, two choice dialogs, navigation,
 * a sound reload and two external links. All writes go through one shared editor that commits
 * after each change.
 */
package com.soldador.themelodymaster.psajf.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soldador.themelodymaster.psajf.R;
import com.soldador.themelodymaster.psajf.ui.managers.HapticManager;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;

import java.util.Arrays;

/**
 * Implements all three listener interfaces so that one object handles every bar, button and check
 * box, telling them apart by view id.
 */
public class SettingsActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Preferences file named after the package plus "_preferences", which is the same file Android
     * uses as an app's default shared preferences, so other screens reading the defaults see these
     * values.
     */
    private SharedPreferences sharedPrefs;
    /**
     * One editor is reused for the activity's lifetime, so each commit writes every put made since
     * the previous commit, not just the most recent one.
     */
    private SharedPreferences.Editor editor;

    private SeekBar keySizeSeekBar = null;
    private SeekBar volumeSeekBar = null;
    private SeekBar speedSeekBar = null;
    private SeekBar autocloseTimeSeekBar = null;
    private TextView keySizePercentageTV;
    private TextView volumePercentageTV;
    private TextView speedPercentageTV;
    private TextView autocloseTimerSecTV;

    private TextView noteNamesTV;
    private TextView vibrationTV;

    private CheckBox highlightAllNotesCheckBox;
    private CheckBox autoscrollCheckBox;
    private CheckBox autoCloseCheckBox;
    private CheckBox midiEnabledCheckBox;

    private Button noteNamesChangeButton;
    private Button vibrationChangeButton;
    private Button metronomeSettingsButton;
    private Button resetButton;
    private Button suggestButton;
    private Button reloadSoundsButton;
    private Button privacyPolicyButton;

    private String keySizeFromPrefs;
    private String volumeFromPrefs;
    private String speedFromPrefs;
    /**
     * Current note-name index, used to preselect the choice dialog; it stays 0 (Java's default)
     * when nothing is stored.
     */
    private int noteNamesFromPrefsIdx;
    /**
     * Current haptic setting string, used to preselect the haptic dialog; it stays null when
     * nothing is stored.
     */
    private String vibrationFromPrefs;
    private boolean highlightAllNotesFromPrefs;
    private boolean autoscrollFromPrefs;
    private boolean autoCloseFromPrefs;
    private boolean midiEnabledFromPrefs;
    /**
     * Stored in milliseconds, and that number is used directly as the seek bar position.
     */
    private int autocloseTimerFromPrefs;

    private Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        this.setContentView(R.layout.settings);

        this.resources = this.getResources();

        sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        this.editor = sharedPrefs.edit();

        // Every listener below is attached before the stored values are loaded at the end of
        // onCreate, so loading goes through the same save logic as user input.
        this.keySizeSeekBar = findViewById(R.id.keySizeSeekBar); // make seekbar object
        keySizeSeekBar.setOnSeekBarChangeListener(this); // set seekbar listener.
        this.keySizePercentageTV = findViewById(R.id.keySizePercentage);

        this.volumeSeekBar = findViewById(R.id.volumeSeekBar); // make seekbar object
        this.volumePercentageTV = findViewById(R.id.volumePercentage);
        volumeSeekBar.setOnSeekBarChangeListener(this); // set seekbar listener.

        this.speedSeekBar = findViewById(R.id.speedSeekBar); // make seekbar object
        this.speedPercentageTV = findViewById(R.id.speedPercentage);
        speedSeekBar.setOnSeekBarChangeListener(this); // set seekbar listener.

        this.noteNamesChangeButton = findViewById(R.id.noteNamesChangebutton);
        noteNamesChangeButton.setOnClickListener(this); // set button listener
        this.noteNamesTV = findViewById(R.id.noteNamesTextView);
        this.vibrationChangeButton = findViewById(R.id.vibrationChangebutton);
        vibrationChangeButton.setOnClickListener(this); // set button listener
        this.vibrationTV = findViewById(R.id.vibrationTextView);

        highlightAllNotesCheckBox = findViewById(R.id.highlightAllNotesCheckBox);
        highlightAllNotesCheckBox.setOnCheckedChangeListener(this);
        autoscrollCheckBox = findViewById(R.id.autoscrollCheckBox);
        autoscrollCheckBox.setOnCheckedChangeListener(this);
        autoCloseCheckBox = findViewById(R.id.autoCloseCheckBox);
        autoCloseCheckBox.setOnCheckedChangeListener(this);
        midiEnabledCheckBox = findViewById(R.id.midiEnabledCheckBox);
        midiEnabledCheckBox.setOnCheckedChangeListener(this);

        this.autocloseTimeSeekBar = findViewById(R.id.autocloseTimerSeekBar);
        this.autocloseTimerSecTV = findViewById(R.id.autocloseTimerSec);
        autocloseTimeSeekBar.setOnSeekBarChangeListener(this);

        this.metronomeSettingsButton = findViewById(R.id.clickSettingsButton);
        metronomeSettingsButton.setOnClickListener(this); // set button listener

        this.resetButton = findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this); // set button listener

        this.suggestButton = findViewById(R.id.suggestButton);
        suggestButton.setOnClickListener(this); // set button listener

        this.reloadSoundsButton = findViewById(R.id.reloadSoundsButton);
        reloadSoundsButton.setOnClickListener(this); // set button listener

        this.privacyPolicyButton = findViewById(R.id.privacyPolicyButton);
        privacyPolicyButton.setOnClickListener(this);

        // Back Button
        View backButton = findViewById(R.id.back_arrow_view);
        backButton.setOnClickListener(this);

        //Check whether there are settings in share preferences and if so, load those
        if (sharedPrefs.contains("Key_Size"))
        {
            // The stored value is a float written as a string. It maps to a bar position by
            // scaling 0 to 2.0 onto 0 to 100: with a max of 100, "1.5" gives 75, and
            // onProgressChanged turns 75/100*2 back into 1.5.
            this.keySizeFromPrefs = sharedPrefs.getString("Key_Size", MenuActivity.defaultKeysize);
            int newProgress = (int) (Float.parseFloat(keySizeFromPrefs) * 100.0f / 2.0f);
            this.keySizeSeekBar.setProgress(newProgress);
        }
        else
        {
            // With no stored key size, the default goes through the same conversion. The resulting
            // setProgress calls the listener, which saves the default, whenever the position
            // actually changes.
            this.keySizeFromPrefs = MenuActivity.defaultKeysize;
            int newProgress = (int)(Float.parseFloat(keySizeFromPrefs)*100.0f/2.0f);
            this.keySizeSeekBar.setProgress(newProgress);
        }

        // If the key is missing, the bar keeps its position from the layout and volumeFromPrefs
        // stays null; this applies equally to each block below.
        if (sharedPrefs.contains("Key_Play_Along_Volume"))
        {
            this.volumeFromPrefs = sharedPrefs.getString("Key_Play_Along_Volume", MenuActivity.defaultVolume);
            int newProgress = Integer.parseInt(volumeFromPrefs);
            this.volumeSeekBar.setProgress(newProgress);
        }

        if (sharedPrefs.contains("Key_Play_Along_Speed"))
        {
            this.speedFromPrefs = sharedPrefs.getString("Key_Play_Along_Speed", MenuActivity.defaultSpeed);
            // Speed is stored as twice the bar position, so it is halved here: "150" gives
            // position 75, which onProgressChanged doubles back to 150. Truncation rounds an odd
            // stored value down before it is doubled again.
            int newProgress = (int)(Integer.parseInt(speedFromPrefs)/2.0f);
            this.speedSeekBar.setProgress(newProgress);
        }

        if (sharedPrefs.contains("Key_Note_Name_Idx"))
        {
            this.noteNamesFromPrefsIdx = sharedPrefs.getInt("Key_Note_Name_Idx", MenuActivity.defaultNoteNamesIdx);
            // The stored index is used directly as an array index, so it must lie within
            // noteNamesValues.
            this.noteNamesTV.setText(MenuActivity.noteNamesValues[noteNamesFromPrefsIdx]);
        }
        if (sharedPrefs.contains("Key_Haptic_Feedback"))
        {
            this.vibrationFromPrefs = sharedPrefs.getString("Key_Haptic_Feedback", MenuActivity.defaultHapticFeedback);
            // The haptic setting is stored as its display string and shown unchanged.
            this.vibrationTV.setText(vibrationFromPrefs);
        }
        if (sharedPrefs.contains("Key_Highlight_All_Notes"))
        {
            highlightAllNotesFromPrefs = sharedPrefs.getBoolean("Key_Highlight_All_Notes", MenuActivity.defaultHighlightAllNotes);
            highlightAllNotesCheckBox.setChecked(highlightAllNotesFromPrefs);
        }
        if (sharedPrefs.contains("Key_Autoscroll"))
        {
            autoscrollFromPrefs = sharedPrefs.getBoolean("Key_Autoscroll", MenuActivity.defaultAutoscroll);
            autoscrollCheckBox.setChecked(autoscrollFromPrefs);
        }
        if (sharedPrefs.contains("Key_Game_Dialog_Auto_Close"))
        {
            autoCloseFromPrefs = sharedPrefs.getBoolean("Key_Game_Dialog_Auto_Close", MenuActivity.defaultGameDialogAutoClose);
            autoCloseCheckBox.setChecked(autoCloseFromPrefs);
        }
        if (sharedPrefs.contains("Key_Midi_Enabled"))
        {
            midiEnabledFromPrefs = sharedPrefs.getBoolean("Key_Midi_Enabled", MenuActivity.defaultIsMidiEnabled);
            midiEnabledCheckBox.setChecked(midiEnabledFromPrefs);
        }
        if (sharedPrefs.contains("Key_Autoclose_Timer"))
        {
            this.autocloseTimerFromPrefs = sharedPrefs.getInt("Key_Autoclose_Timer", MenuActivity.defaultAutocloseTimerMS);
            // The stored milliseconds become the position; SeekBar limits any value above its max
            // to the max.
            autocloseTimeSeekBar.setProgress(autocloseTimerFromPrefs);
        }

    }

    /**
     * Empty because each change is already saved in onProgressChanged as it happens, not when the
     * touch ends.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Runs for user drags and for programmatic setProgress calls from onCreate and reset, since
     * fromUser is ignored; every branch saves and commits right away.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final int seekBarId = seekBar.getId();

        if (seekBarId == this.keySizeSeekBar.getId())
        {
            // Values depend on the ratio of position to max, so the key size scale does not depend
            // on the bar's max.
            final int max = seekBar.getMax();
            float progressRatio = progress*1.0f/max;
            float keySizeRatio = progressRatio*2.0f;
            // Example: position 10 of 100 gives a ratio of 0.1, which becomes 0.2 and is raised to
            // 0.3, so the label reads "30%" and "0.3" is saved.
            if (keySizeRatio < 0.3f) { keySizeRatio = 0.3f; } //Ensure key is big enough to act as a key
            Log.v("SettingsActivity", "SettingsActivity keySizeSeekBar seekBarId:" + seekBarId + " max:" + max + " progressRatio:" + progressRatio);
            this.keySizePercentageTV.setText(((int)(100*keySizeRatio)) + "%");
            // Saved as a float string because onCreate and reset read it back with
            // Float.parseFloat.
            editor.putString("Key_Size", "" + keySizeRatio);
            this.editor.commit();
        }
        else if (seekBarId == volumeSeekBar.getId())
        {
            final int max = seekBar.getMax();
            // The position is the percentage itself: position 4 is raised to 10, while 65 is kept
            // as 65.
            final int adjustedVolProgress = (progress<10)? 10: progress; //Ensure you get at least 10% volume
            Log.v("SettingsActivity", "SettingsActivity volumeSeekBar seekBarId:" + seekBarId + " max:" + max + " adjustedVolProgress:" + adjustedVolProgress);
            this.volumePercentageTV.setText(adjustedVolProgress + "%");
            editor.putString("Key_Play_Along_Volume", "" + adjustedVolProgress);
            this.editor.commit();
        }
        else if (seekBarId == speedSeekBar.getId())
        {
            final int max = seekBar.getMax();
            // Each bar step is worth 2 percent: position 60 saves "120", and position 3 gives 6,
            // which is raised to 10.
            final int adjustedSpeedProgress = (progress*2<10)? 10: progress*2; //Ensure you get at least 10% speed
            Log.v("SettingsActivity", "SettingsActivity speedSeekBar seekBarId:" + seekBarId + " max:" + max + " adjustedSpeedProgress:" + adjustedSpeedProgress);
            this.speedPercentageTV.setText(adjustedSpeedProgress + "%");
            editor.putString("Key_Play_Along_Speed", "" + adjustedSpeedProgress);
            this.editor.commit();
        }
        else if (seekBarId == autocloseTimeSeekBar.getId())
        {
            final int max = seekBar.getMax();
            // Example: position 2500 shows "2.5s" and saves 2500, while position 400 is raised to
            // 1000 and shows "1.0s". String.format uses the default locale, so the decimal
            // separator follows the device's locale.
            final int autocloseTimerProgress = (progress<1000)? 1000: progress; //Ensure you get at least 1 second
            Log.v("SettingsActivity", "SettingsActivity autocloseTimerseekBarId:" + seekBarId + " max:" + max + " autocloseTimerProgress:" + autocloseTimerProgress);
            String autocloseTimerStrSec = String.format("%.1f", autocloseTimerProgress/1000.0f);
            this.autocloseTimerSecTV.setText(autocloseTimerStrSec + "s");
            editor.putInt("Key_Autoclose_Timer", autocloseTimerProgress);
            this.editor.commit();
        }
    }

    /**
     * Sends each click to its handler by view id; ids that match no branch are ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.back_arrow_view) {
            onBackPressed();
        }
        else if (view.getId() == R.id.resetButton)
        {
            // Note names and haptic feedback have no listener-driven widget, so their labels,
            // fields and stored values are reset directly here.
            this.noteNamesTV.setText(MenuActivity.noteNamesValues[MenuActivity.defaultNoteNamesIdx]);
            this.noteNamesFromPrefsIdx = MenuActivity.defaultNoteNamesIdx;
            this.editor.putInt("Key_Note_Name_Idx", MenuActivity.defaultNoteNamesIdx);
            this.editor.commit();

            // Bars are reset by position only; onProgressChanged saves the matching value, but
            // only when the new position differs from the current one.
            int newProgress = (int) (Float.parseFloat(MenuActivity.defaultKeysize) * 100.0f / 2.0f);
            this.keySizeSeekBar.setProgress(newProgress);

            newProgress = Integer.parseInt(MenuActivity.defaultVolume);
            this.volumeSeekBar.setProgress(newProgress);

            newProgress = (int) (Integer.parseInt(MenuActivity.defaultSpeed) / 2.0f);
            this.speedSeekBar.setProgress(newProgress);

            this.autocloseTimeSeekBar.setProgress(MenuActivity.defaultAutocloseTimerMS);

            this.vibrationTV.setText(MenuActivity.defaultHapticFeedback);
            this.vibrationFromPrefs = MenuActivity.defaultHapticFeedback;
            this.editor.putString("Key_Haptic_Feedback", MenuActivity.defaultHapticFeedback);
            this.editor.commit();

            // setChecked calls onCheckedChanged only if the state changes, so each value is also
            // put explicitly to make sure it is saved either way.
            this.highlightAllNotesCheckBox.setChecked(MenuActivity.defaultHighlightAllNotes);
            this.editor.putBoolean("Key_Highlight_All_Notes", MenuActivity.defaultHighlightAllNotes);
            this.autoscrollCheckBox.setChecked(MenuActivity.defaultAutoscroll);
            this.editor.putBoolean("Key_Autoscroll", MenuActivity.defaultAutoscroll);
            this.autoCloseCheckBox.setChecked(MenuActivity.defaultGameDialogAutoClose);
            this.editor.putBoolean("Key_Game_Dialog_Auto_Close", MenuActivity.defaultGameDialogAutoClose);
            this.midiEnabledCheckBox.setChecked(MenuActivity.defaultIsMidiEnabled);
            this.editor.putBoolean("Key_Midi_Enabled", MenuActivity.defaultIsMidiEnabled);

            // These keys have no widget on this screen. They include the metronome values
            // ClickActivity works with, reset here to fixed literals, and everything is saved by
            // the single commit that follows.
            this.editor.putInt("Key_Lick_Idx", MenuActivity.defaultLickIdx);
            this.editor.putBoolean("Key_Is_On_Boarding", MenuActivity.defaultIsOnBoarding);
            this.editor.putString("Key_On_Bar_Sound", MenuActivity.defaultOnBarSound);
            this.editor.putString("Key_On_Beat_Sound", MenuActivity.defaultOnBeatSound);
            this.editor.putString("Click_B_P_M", "120");
            this.editor.putString("Click_Volume", "0.5");
            this.editor.putString("Click_Beat", "4-4");
            this.editor.commit();

        }
        else if (view.getId() == R.id.noteNamesChangebutton)
        {
            // Captures the current index so the dialog opens with that item already selected.
            final int noteNamesIdx = this.noteNamesFromPrefsIdx;
            AlertDialog noteNamesChoicedialog = new AlertDialog.Builder(SettingsActivity.this, R.style.MyAlertDialogStyle)
            .setTitle("Select Note Names")
            .setSingleChoiceItems(MenuActivity.noteNamesValues, noteNamesIdx, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // which is the index of the tapped item, so it always lies within
                    // noteNamesValues.
                    String noteNamesSetting = MenuActivity.noteNamesValues[which];
                    SettingsActivity.this.noteNamesTV.setText(noteNamesSetting);
                    // Updating the field means the next time the dialog opens, it preselects this
                    // choice.
                    noteNamesFromPrefsIdx = which;
                    editor.putInt("Key_Note_Name_Idx", noteNamesFromPrefsIdx);
                    editor.commit();
                    dialog.dismiss();
                }
            }).create();
            // Showing a dialog while the activity is finishing can fail, so the dialog is shown
            // only while it is still active.
            if (!isFinishing())
            {
                noteNamesChoicedialog.show();
                // The width can only be set after show() because the dialog's window is laid out
                // at that point; for example, 1080 px of screen width gives an 864 px dialog.
                noteNamesChoicedialog.getWindow().setLayout((int)(0.8f*resources.getDisplayMetrics().widthPixels), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        else if (view.getId() == R.id.vibrationChangebutton)
        {
            // Finds the stored string's position in the list; a null or unknown value gives -1,
            // which opens the dialog with nothing selected.
            int hapticSettingIdx = Arrays.asList(MenuActivity.hapticSettingValues).indexOf(vibrationFromPrefs);
            AlertDialog hapticChoicedialog = new AlertDialog.Builder(SettingsActivity.this, R.style.MyAlertDialogStyle)
                    .setTitle("Select Haptic Setting")
                    .setSingleChoiceItems(MenuActivity.hapticSettingValues, hapticSettingIdx, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String hapticSetting = MenuActivity.hapticSettingValues[which];
                            SettingsActivity.this.vibrationTV.setText(hapticSetting);
                            vibrationFromPrefs = hapticSetting;
                            editor.putString("Key_Haptic_Feedback", vibrationFromPrefs);
                            editor.commit();
                            // Applies the new effect at once as well as saving it, so it takes
                            // effect without a restart.
                            HapticManager.setHapticEffect(hapticSetting);
                            dialog.dismiss();
                        }
                    }).create();
            if (!isFinishing())
            {
                hapticChoicedialog.show();
                hapticChoicedialog.getWindow().setLayout((int)(0.8f*resources.getDisplayMetrics().widthPixels), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        else if (view.getId() == R.id.clickSettingsButton)
        {
            Intent myIntent = new Intent(this, ClickActivity.class);
            startActivity(myIntent);
        }
        else if (view.getId() == R.id.reloadSoundsButton)
        {
            // The analytics instance is a static field on SplashScreenActivity and may be null, so
            // the event is logged only when it exists.
            if( SplashScreenActivity.mFirebaseAnalytics !=null) {
                Bundle bundle = new Bundle();
                bundle.putString("ReloadSounds", "buttonPressed");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("SettingsActivity", bundle);
            }
            // The sound reload runs on a separate thread so the click handler returns at once and
            // the UI thread stays free while sounds reload.
            Thread reloadSoundsThread = new Thread(){
                @Override
                public void run(){
                    SoundManager.forceNewInstance(SettingsActivity.this);
                }
            };
            reloadSoundsThread.start();
        }
        else if (view.getId() == R.id.suggestButton)
        {
            // Opens the app's store listing through ACTION_VIEW; this fails with
            // ActivityNotFoundException when no installed app can handle the link.
            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("http://market.android.com/details?id=com.soldador.themelodymaster.psajf"));
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
                Toast.makeText(this, "Unable to perform task. No third party application found.", Toast.LENGTH_LONG).show();
            }
        }
        else if (view.getId() == R.id.privacyPolicyButton)
        {
            // Catches any exception, not just a missing handler, so a failure shows a toast and is
            // logged instead of closing the screen.
            try {
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                privacyIntent.setData(Uri.parse("https://appmaker.example/privacypolicy.html"));
                startActivity(privacyIntent);
            }
            catch (Exception e)
            {
                Toast.makeText(this, "Unable to open Privacy Policy. Get in touch with developers.", Toast.LENGTH_LONG).show();
                if( SplashScreenActivity.mFirebaseAnalytics !=null) {
                    Bundle bundle = new Bundle();
                    // The exception message can be null, in which case the bundle simply stores a
                    // null string.
                    bundle.putString("PrivacyPolicyException", e.getMessage());
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("SettingsActivity", bundle);
                }
            }
        }
    }

    /**
     * Saves each box's state to its own key as soon as it changes, including changes made by
     * onCreate loading and by reset.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        if (button.getId() == R.id.highlightAllNotesCheckBox)
        {
            // The box already has this state, and CompoundButton ignores setChecked with the
            // current state, so this does not recurse; the same applies to the branches below.
            this.highlightAllNotesCheckBox.setChecked(isChecked);
            this.highlightAllNotesFromPrefs = isChecked;
            editor.putBoolean("Key_Highlight_All_Notes", isChecked);
            editor.commit();
        }
        else if (button.getId() == R.id.autoscrollCheckBox)
        {
            this.autoscrollCheckBox.setChecked(isChecked);
            this.autoscrollFromPrefs = isChecked;
            editor.putBoolean("Key_Autoscroll", isChecked);
            editor.commit();
        }
        else if (button.getId() == R.id.autoCloseCheckBox)
        {
            this.autoCloseCheckBox.setChecked(isChecked);
            this.autoCloseFromPrefs = isChecked;
            editor.putBoolean("Key_Game_Dialog_Auto_Close", isChecked);
            editor.commit();
        }
        else if (button.getId() == R.id.midiEnabledCheckBox)
        {
            this.midiEnabledCheckBox.setChecked(isChecked);
            this.midiEnabledFromPrefs = isChecked;
            editor.putBoolean("Key_Midi_Enabled", isChecked);
            editor.commit();
            // Only the MIDI switch logs an analytics event, recording the new state as "true" or
            // "false".
            if( SplashScreenActivity.mFirebaseAnalytics !=null) {
                Bundle bundle = new Bundle();
                bundle.putString("MidiSwitch", isChecked+"");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Midi", bundle);
            }
        }

    }
}
