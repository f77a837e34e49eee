package com.soldador.themelodymaster.psajf.ui.managers;

import android.content.Context;

import com.soldador.themelodymaster.psajf.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Singleton holding the tunes, read from res/raw/tunes.txt. Each line is a tune's name, a colon,
 * then its notes as SoundManager keys 1..37 separated by spaces, e.g. "Ode To Joy:17 17 18 20".
 */
public class TuneManager {

    private static TuneManager instance = null;
    private LinkedHashMap<String, int[]> tunes;

    private TuneManager(Context context) {
        tunes = readTunes(context, R.raw.tunes);
    }

    public static synchronized TuneManager getInstance(Context context) {
        if (instance == null) {
            instance = new TuneManager(context);
        }
        return instance;
    }

    /**
     * Reads name:notes lines from a raw resource, keeping the file's order.
     */
    static LinkedHashMap<String, int[]> readTunes(Context context, int rawId) {
        LinkedHashMap<String, int[]> read = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(rawId), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(":");
                String[] keys = parts[1].trim().split(" +");
                int[] notes = new int[keys.length];
                for (int i = 0; i < keys.length; i++) {
                    notes[i] = Integer.parseInt(keys[i]);
                }
                read.put(parts[0].trim(), notes);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read tunes resource " + rawId, e);
        }
        return read;
    }

    public List<String> getTuneNames() {
        return new ArrayList<>(tunes.keySet());
    }

    public int[] getTuneNotes(int tuneIdx) {
        return tunes.get(getTuneNames().get(tuneIdx));
    }
}
