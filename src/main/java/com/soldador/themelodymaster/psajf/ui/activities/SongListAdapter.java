/*
 * List adapter over the tune names. The constructor keeps TuneManager's names in allTuneNames and
 * also copies them into the adapter's shown list. filter rebuilds the shown list from that full
 * copy. A row click maps the shown name back to its index in the full list, stores it for
 * SolosActivity, and plays a short sample on a background thread. Starting a new sample interrupts
 * the previous one.
 */
package com.soldador.themelodymaster.psajf.ui.activities;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;
import com.soldador.themelodymaster.psajf.ui.managers.TuneManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rows of tune names from TuneManager. Tapping a row selects that tune for SolosActivity and plays
 * its first notes as a sample.
 */
public class SongListAdapter extends ArrayAdapter<String> {

    /**
     * A tune with 2 notes plays both. Longer tunes stop after 4 notes.
     */
    private static final int SAMPLE_NOTES = 4;

    /**
     * This list is never filtered, so indexes into it match TuneManager's order.
     */
    private final List<String> allTuneNames;
    private final SoundManager soundManager;
    /**
     * Only the latest sample thread is kept. Interrupting it ends its sleep, and playNote then
     * returns false.
     */
    private Thread sampleThread;

    public SongListAdapter(Activity activity) {
        // The shown list starts empty, and addAll fills it once allTuneNames is set.
        super(activity, android.R.layout.simple_list_item_1, new ArrayList<String>());
        allTuneNames = TuneManager.getInstance(activity).getTuneNames();
        soundManager = SoundManager.getInstance(activity);
        addAll(allTuneNames);
    }

    /**
     * Keeps the tunes whose lower-case name contains text; all of them when text is empty.
     */
    public void filter(String text) {
        clear();
        for (String name : allTuneNames) {
            // Only the names are lower-cased. The text is compared exactly as given.
            if (name.toLowerCase(Locale.getDefault()).contains(text)) {
                add(name);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        final String tuneName = getItem(position);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index in TuneManager's list, which is what SolosActivity plays.
                int tuneIdx = allTuneNames.indexOf(tuneName);
                SolosActivity.tuneNamesIdx = tuneIdx;
                playSample(TuneManager.getInstance(getContext()).getTuneNotes(tuneIdx));
            }
        });
        return row;
    }

    private void playSample(final int[] notes) {
        // Stopping the previous sample first keeps two samples from overlapping.
        stopSample();
        sampleThread = new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < notes.length && i < SAMPLE_NOTES; i++) {
                    if (!SolosActivity.playNote(soundManager, notes[i])) {
                        // An interrupted wait ends the sample without playing the remaining notes.
                        return;
                    }
                }
            }
        };
        sampleThread.start();
    }

    public void stopSample() {
        if (sampleThread != null) {
            // Interrupting a thread that has already finished has no effect.
            sampleThread.interrupt();
        }
    }
}
