package com.soldador.themelodymaster.psajf.ui.managers;

import android.content.Context;

import com.soldador.themelodymaster.psajf.R;

import java.util.LinkedHashMap;

/**
 * Singleton holding the licks, which the Key_Lick_Idx preference indexes. They are read from
 * res/raw/licks.txt in the same name:notes form as the tunes.
 */
public class LickManager {

    private static LickManager instance = null;
    private LinkedHashMap<String, int[]> licks;

    private LickManager(Context context) {
        licks = TuneManager.readTunes(context, R.raw.licks);
    }

    public static synchronized LickManager getInstance(Context context) {
        if (instance == null) {
            instance = new LickManager(context);
        }
        return instance;
    }
}
