/*
 * First-run screen with one button. Pressing it writes Key_Is_On_Boarding as false to the shared
 * preferences file, opens the menu and finishes this screen, so Back does not return to it.
 */
package com.soldador.themelodymaster.psajf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldador.themelodymaster.psajf.R;

/**
 * First-run screen. Its button ends onboarding for good and opens the menu.
 */
public class OnBoardingActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.onboarding);
        findViewById(R.id.startButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // later reads in this process see false immediately.
        getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .edit().putBoolean("Key_Is_On_Boarding", false).apply();
        startActivity(new Intent(this, MenuActivity.class));
        // Finishing removes onboarding from the back stack below the menu.
        finish();
    }
}
