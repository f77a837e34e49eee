/*
 * Entry menu. onCreate makes this activity the click listener of four buttons, and onClick matches
 * the clicked view's id to the screen it starts, leaving the menu on the back stack beneath it.
 * The static fields are shared state that other screens read: two app-wide flags, plus default
 * preference values kept in the types they are stored as.
 */
package com.soldador.themelodymaster.psajf.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldador.themelodymaster.psajf.R;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;

/**
 * The menu, with one button for each screen. Also holds the app-wide flags and the default value
 * of every preference, which Settings' Reset writes back.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

    /**
     * Not set in this class. After the splash it reflects Key_Is_Premium_Version, as LaunchTest
     * asserts.
     */
    public static boolean isPremiumVersion;
    public static boolean isStereo = false;

    public static final boolean defaultIsOnBoarding = true;
    public static final String defaultKeysize = "1.0";
    /**
     * Volume, speed and key size defaults are strings, matching how they are stored in the
     * preferences.
     */
    public static final String defaultVolume = "100";
    public static final String defaultSpeed = "100";
    /**
     * This is an index into noteNamesValues, so 0 selects letters.
     */
    public static final int defaultNoteNamesIdx = 0;
    public static final String[] noteNamesValues = {"Letters (C D E)", "Solfege (Do Re Mi)", "None"};
    public static final String[] hapticSettingValues = {"Off", "Light", "Medium", "Strong"};
    /**
     * The default must be one of hapticSettingValues.
     */
    public static final String defaultHapticFeedback = "Light";
    public static final boolean defaultHighlightAllNotes = false;
    public static final boolean defaultAutoscroll = true;
    public static final boolean defaultGameDialogAutoClose = true;
    public static final boolean defaultIsMidiEnabled = false;
    /**
     * The value is in milliseconds, so 3000 is three seconds.
     */
    public static final int defaultAutocloseTimerMS = 3000;
    public static final int defaultLickIdx = 0;
    /**
     * Sounds are stored by SoundManager name, so ClickActivity can find these defaults in its
     * SOUNDS list and restore the spinner position.
     */
    public static final String defaultOnBarSound = SoundManager.SOUND_CHH;
    public static final String defaultOnBeatSound = SoundManager.SOUND_CHH_SOFT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.menu);

        findViewById(R.id.solosButton).setOnClickListener(this);
        findViewById(R.id.jamButton).setOnClickListener(this);
        findViewById(R.id.settingsButton).setOnClickListener(this);
        findViewById(R.id.shopButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // An id that matches none of the branches starts nothing.
        if (view.getId() == R.id.solosButton) {
            startActivity(new Intent(this, SolosActivity.class));
        } else if (view.getId() == R.id.jamButton) {
            startActivity(new Intent(this, JamActivity.class));
        } else if (view.getId() == R.id.settingsButton) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else if (view.getId() == R.id.shopButton) {
            startActivity(new Intent(this, ShopActivity.class));
        }
    }
}
