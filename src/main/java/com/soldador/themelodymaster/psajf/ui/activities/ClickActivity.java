/*
 * Metronome settings screen. onCreate loads the stored tempo, volume, beat pattern and bar and
 * beat sounds into two seek bars and three spinners, and each listener writes the changed value
 * straight back to the preferences file. While this screen's own click runs (isClicking), every
 * change is also pushed to SoundManager through updateClick. The button starts or stops the shared
 * SoundManager click, and onPause stops it, so a click started here never outlives the screen.
 */
package com.soldador.themelodymaster.psajf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.soldador.themelodymaster.psajf.R;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;

import java.util.Arrays;

/**
 * Metronome settings. Each control saves the preference that SoundManager's click reads as soon
 * as it changes; a running click takes the change on its next beat.
 */
public class ClickActivity extends Activity implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    // "<beats>-<x>", where 0 beats is free mode.
    private static final String[] BEATS = {"0-0", "2-4", "3-4", "4-4", "6-8"};
    /**
     * A spinner position indexes this array, so the order fixes which sound name each position
     * saves. The stored name is looked up here to restore the selection.
     */
    private static final String[] SOUNDS = {SoundManager.SOUND_METRONOME_CLICK, SoundManager.SOUND_METRONOME_BELL,
            SoundManager.SOUND_OHH, SoundManager.SOUND_CHH, SoundManager.SOUND_OHH_SOFT, SoundManager.SOUND_CHH_SOFT,
            SoundManager.SOUND_SNARE, SoundManager.SOUND_SNARE_SOFT, SoundManager.SOUND_SNARE_RIM};

    /**
     * This is the same file the other screens and the tests use: the package name followed by
     * _preferences.
     */
    private SharedPreferences sharedPrefs;
    /**
     * One editor is reused for every change. Each put is followed by commit, which writes
     * synchronously.
     */
    private SharedPreferences.Editor editor;
    private SoundManager soundManager;

    private SeekBar bpmSeekBar;
    private SeekBar volumeSeekBar;
    private TextView bpmTextView;
    private TextView volumeTextView;
    private Spinner beatSpinner;
    private Spinner onBarSoundSpinner;
    private Spinner onBeatSoundSpinner;
    private Button startStopButton;
    /**
     * Tracks only a click started from this screen's button. JamActivity starts and stops the
     * click on its own.
     */
    private boolean isClicking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.click);

        sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        soundManager = SoundManager.getInstance(this);

        // The bar's minimum is 60 bpm.
        bpmSeekBar = findViewById(R.id.clickBpmSeekBar);
        bpmTextView = findViewById(R.id.clickBpmText);
        // The tempo is stored as a string, so a non-numeric value would throw here. The listener
        // is attached only after setProgress, so restoring the value does not write it back or
        // call updateClick.
        bpmSeekBar.setProgress(Integer.parseInt(sharedPrefs.getString("Click_B_P_M", "120")));
        // The text is set by hand because onProgressChanged was not attached when the progress was
        // restored.
        bpmTextView.setText(bpmSeekBar.getProgress() + " bpm");
        bpmSeekBar.setOnSeekBarChangeListener(this);

        // Stored as a fraction from 0 to 1, shown as a percentage.
        volumeSeekBar = findViewById(R.id.clickVolumeSeekBar);
        volumeTextView = findViewById(R.id.clickVolumeText);
        // For example, "0.5" becomes 50. Math.round takes the float product to the nearest whole
        // percent instead of truncating it.
        volumeSeekBar.setProgress(Math.round(Float.parseFloat(sharedPrefs.getString("Click_Volume", "0.5")) * 100));
        volumeTextView.setText(volumeSeekBar.getProgress() + "%");
        volumeSeekBar.setOnSeekBarChangeListener(this);

        // With the default "4-4", position 3 is selected.
        beatSpinner = setUpSpinner(R.id.clickBeatSpinner, BEATS, sharedPrefs.getString("Click_Beat", "4-4"));
        onBarSoundSpinner = setUpSpinner(R.id.onBarSoundSpinner, SOUNDS,
                sharedPrefs.getString("Key_On_Bar_Sound", MenuActivity.defaultOnBarSound));
        onBeatSoundSpinner = setUpSpinner(R.id.onBeatSoundSpinner, SOUNDS,
                sharedPrefs.getString("Key_On_Beat_Sound", MenuActivity.defaultOnBeatSound));

        startStopButton = findViewById(R.id.clickStartStopButton);
        startStopButton.setOnClickListener(this);
    }

    private Spinner setUpSpinner(int id, String[] values, String selected) {
        Spinner spinner = findViewById(id);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, values);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // indexOf returns -1 for a stored value that is not in values. Math.max then falls back to
        // position 0, which is "0-0" for beats or the metronome click for sounds.
        spinner.setSelection(Math.max(0, Arrays.asList(values).indexOf(selected)));
        spinner.setOnItemSelectedListener(this);
        return spinner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only the two seek bars register this listener, so the else branch handles the volume
        // bar.
        if (seekBar == bpmSeekBar) {
            bpmTextView.setText(progress + " bpm");
            editor.putString("Click_B_P_M", "" + progress);
        } else {
            volumeTextView.setText(progress + "%");
            // For example, progress 80 is saved as "0.8", the form that onCreate parses back.
            editor.putString("Click_Volume", "" + progress / 100f);
        }
        // Because commit is synchronous, the preferences already hold the new value when
        // updateClick runs.
        editor.commit();
        updateClick();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A spinner position maps one to one onto BEATS or SOUNDS. For example, position 2 on the
        // beat spinner saves "3-4".
        if (parent == beatSpinner) {
            editor.putString("Click_Beat", BEATS[position]);
        } else if (parent == onBarSoundSpinner) {
            editor.putString("Key_On_Bar_Sound", SOUNDS[position]);
        } else {
            editor.putString("Key_On_Beat_Sound", SOUNDS[position]);
        }
        editor.commit();
        updateClick();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Hands the new tempo, volume and beats to a running click. The sounds it reads from the
     * preferences on every beat.
     */
    private void updateClick() {
        if (isClicking) {
            // The beat count is the part before the dash. "6-8" gives 6, and "0-0" gives 0, which
            // is free mode.
            String beat = BEATS[beatSpinner.getSelectedItemPosition()];
            // Volume is passed as a fraction, the same form that is stored. For example, 80
            // becomes 0.8.
            soundManager.updateClick(bpmSeekBar.getProgress(), volumeSeekBar.getProgress() / 100f,
                    Integer.parseInt(beat.split("-")[0]), "ClickActivity");
        }
    }

    @Override
    public void onClick(View view) {
        if (isClicking) {
            stopClick();
        } else {
            // No settings are passed here. The start relies on the values already committed to the
            // preferences.
            soundManager.startClick(this, "ClickActivity");
            isClicking = true;
            startStopButton.setText("Stop");
        }
    }

    private void stopClick() {
        soundManager.stopClick();
        isClicking = false;
        startStopButton.setText("Start");
    }

    @Override
    public void onPause() {
        // Without this step a click started here would keep sounding after the user leaves the
        // screen.
        if (isClicking) {
            stopClick();
        }
        super.onPause();
    }
}
