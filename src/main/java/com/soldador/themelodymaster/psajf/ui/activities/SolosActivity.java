package com.soldador.themelodymaster.psajf.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soldador.themelodymaster.psajf.R;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;
import com.soldador.themelodymaster.psajf.ui.managers.TuneManager;

/**
 * Plays the selected tune note by note. The flags are static so the song list can stop a solo
 * that is still playing.
 */
public class SolosActivity extends Activity implements View.OnClickListener {

    public static volatile boolean isPlaying;
    public static volatile boolean isStopDesired;
    static int tuneNamesIdx;

    private TextView tuneNameTextView;
    private Button playButton;
    private SoundManager soundManager;

    public static int getTuneNamesIdx() {
        return tuneNamesIdx;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.solos);

        soundManager = SoundManager.getInstance(this);
        tuneNameTextView = findViewById(R.id.tuneNameTextView);
        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(this);
        findViewById(R.id.selectSongButton).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The song list may have selected another tune.
        tuneNameTextView.setText(TuneManager.getInstance(this).getTuneNames().get(tuneNamesIdx));
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.selectSongButton) {
            startActivity(new Intent(this, SongListActivity.class));
        } else if (view.getId() == R.id.playButton) {
            if (isPlaying) {
                isStopDesired = true;
            } else {
                play(TuneManager.getInstance(this).getTuneNotes(tuneNamesIdx));
            }
        }
    }

    /**
     * Plays each note for its Note's duration off the UI thread, ending early at the first note
     * after isStopDesired is set. Both flags are cleared when it ends.
     */
    private void play(final int[] notes) {
        isPlaying = true;
        isStopDesired = false;
        playButton.setText("Stop");
        new Thread() {
            @Override
            public void run() {
                for (int key : notes) {
                    if (isStopDesired || !playNote(soundManager, key)) {
                        break;
                    }
                }
                isStopDesired = false;
                isPlaying = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playButton.setText("Play");
                    }
                });
            }
        }.start();
    }

    /**
     * Plays one key and waits for its Note's duration. Returns false when the wait is interrupted.
     */
    static boolean playNote(SoundManager soundManager, int key) {
        soundManager.playSound(key, 1f, false);
        try {
            Thread.sleep(soundManager.getNote(key).getDuration());
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
