package com.soldador.themelodymaster.psajf.ui.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldador.themelodymaster.psajf.R;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;

/**
 * Jam screen: the metronome clicks while it is shown, and its light turns red on each bar's
 * first beat and green on the other beats.
 */
public class JamActivity extends Activity {

    // The jam screen in the foreground, null when none is.
    private static volatile JamActivity shownJam;
    private View lightView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.jam);
        lightView = findViewById(R.id.jamLight);
    }

    @Override
    protected void onResume() {
        super.onResume();
        shownJam = this;
        SoundManager.getInstance(this).startClick(this, "JamActivity");
    }

    @Override
    protected void onPause() {
        SoundManager.getInstance(this).stopClick();
        shownJam = null;
        super.onPause();
    }

    public static void greenLight() {
        setLight(Color.GREEN);
    }

    public static void redLight() {
        setLight(Color.RED);
    }

    private static void setLight(final int color) {
        final JamActivity jam = shownJam;
        if (jam != null) {
            jam.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    jam.lightView.setBackgroundColor(color);
                }
            });
        }
    }
}
