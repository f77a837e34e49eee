/*
 * Shows a list of songs that the user can search and fast-scroll, narrowing the list on each edit
 * of the search box and opening at the index that SolosActivity keeps. For non-premium users it
 * loads a banner ad into ad_layout, and it also loads an interstitial ad that goBack shows when
 * more than two minutes have passed since the last one was dismissed. The dismissal time is kept
 * in shared preferences and read back in onCreate, onResume and goBack. admobInterstitialAd holds
 * a loaded ad that has not been shown yet, or null. Before going back, pausing or stopping, it
 * sets SolosActivity.isStopDesired and stops sounds, polling every 50 ms until
 * SolosActivity.isPlaying is false.
 */
package com.soldador.themelodymaster.psajf.ui.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.soldador.themelodymaster.psajf.R;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SongListActivity extends ListActivity implements View.OnClickListener {
    /**
     * Null whenever no unshown ad is ready.
     */
    private InterstitialAd           admobInterstitialAd;
    /**
     * Static, so the value outlives a single instance within the process; it holds epoch
     * milliseconds of the last dismissal, copied from preferences.
     */
    private static long              timestampOfLastInterstitial;
    /**
     * 1000 * 60 * 2 = 120,000 ms.
     */
    private static final long        TWO_MINUTES    = 1000 * 60 * 2;

    public final static String       LOG_TAG        = "learntomaster";

    private ListView                 listView;
    private EditText                 editText;
    private TextView                 listTextView;
    private SoundManager             soundManager;
    private SongListAdapter          adapter;
    private AdView                   admobAdView;

    private SharedPreferences        sharedPrefs;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.custom_list);

        editText = findViewById(R.id.editTextInput);
        findViewById(R.id.back_arrow_view).setOnClickListener(this);

        soundManager = SoundManager.getInstance(this);

        // Package name plus "_preferences" is the file that PreferenceManager's default
        // preferences use, so other screens reading defaults see the same timestamp.
        String preferencesName = getApplicationContext().getPackageName() + "_preferences";
        sharedPrefs = getApplicationContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

        // Because of the contains check, the currentTimeMillis default is never used; if the key
        // is absent, the static value is left as it was (0 on a fresh process).
        if (sharedPrefs.contains("Interstitial_Last_Shown_Timestamp")) {
            timestampOfLastInterstitial = sharedPrefs.getLong("Interstitial_Last_Shown_Timestamp", System.currentTimeMillis());
        }

        listTextView = findViewById(R.id.listTextView);
        listTextView.setText("Select Song");

        listView = findViewById(android.R.id.list);
        listView.setFastScrollEnabled(true);

        adapter = new SongListAdapter(this);

        listView.setAdapter(adapter);

        listView.clearFocus();
        // Posted to the view's queue so the selection is applied after the adapter is attached and
        // the list has had a chance to lay out its rows.
        listView.post(new Runnable() {
            @Override
            public void run() {

                int savedTuneNameIdx = SolosActivity.getTuneNamesIdx();
                listView.setSelection(savedTuneNameIdx);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased with the default locale before it reaches
                // adapter.filter; clearing the box passes an empty string.
                String text = editText.getText().toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        //admob interstitial
        if (!MenuActivity.isPremiumVersion)
            loadInterstitials();

        // admob adview
        admobAdView = new AdView(this);
        admobAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        admobAdView.setAdSize(AdSize.BANNER);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the banner to the right edge of ad_layout.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout rlayout = findViewById(R.id.ad_layout);
        rlayout.addView(admobAdView, params);

        // Converts 50 dp to pixels, the height of AdSize.BANNER; on a screen with density 2.0 this
        // gives 100 px.
        int   heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                                                    getResources().getDisplayMetrics());
        ViewGroup.LayoutParams relParams = rlayout.getLayoutParams();
        // Changed in place during onCreate, before the first layout pass, so the container is laid
        // out at banner height.
        relParams.height = heightInPixels;

        // The banner view is created and added for premium users too, but only non-premium users
        // ever request an ad for it.
        if (!MenuActivity.isPremiumVersion)
            loadGoogleAds();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A default of 0 means "never dismissed", so the difference is huge and a load is
        // requested.
        timestampOfLastInterstitial = sharedPrefs.getLong("Interstitial_Last_Shown_Timestamp", 0);
        // Worked example: dismissed at time t and resumed at t+90 s gives 90,000 ms, which is
        // below the limit, so nothing loads; at t+150 s it loads. A new load replaces any ad
        // already held once onAdLoaded fires.
        if ((System.currentTimeMillis() - timestampOfLastInterstitial) > TWO_MINUTES) {
            if (!MenuActivity.isPremiumVersion)
                loadInterstitials();
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Only logs the position; the rest is the default ListActivity handling.
        Log.v("onListItemClick", "onListItemClick position:" + position);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Order: stop the adapter's sample and other sounds, maybe show or reload the interstitial,
     * wait for solo playback to end, then finish.
     */
    public void goBack() {

        if (adapter != null)
            adapter.stopSample();
        if (soundManager != null)
            soundManager.stopSounds();

        timestampOfLastInterstitial = sharedPrefs.getLong("Interstitial_Last_Shown_Timestamp", 0);
        long diff = System.currentTimeMillis() - timestampOfLastInterstitial;
        Log.v(LOG_TAG, "goBack it's been since last interstitial " + diff + "ms timestampOfLastInterstitialClosed:" + timestampOfLastInterstitial);

        if (!MenuActivity.isPremiumVersion) {
	        // The ad is shown only when one is loaded and more than 120,000 ms have passed since
	        // the stored dismissal; otherwise a new load is started only if the time has passed.
	        if (admobInterstitialAd != null && diff > TWO_MINUTES) {
	            admobInterstitialAd.show(SongListActivity.this);
	        } else {
	            // Reload the ad if it wasn't ready and it's been more than 2 minutes since last shown
	            if (diff > TWO_MINUTES)
	                loadInterstitials();
	        }
        }

        // Exits at once if nothing is playing; otherwise it sets the stop flag, stops sounds and
        // sleeps 50 ms on each pass, blocking the calling thread until SolosActivity.isPlaying
        // turns false.
        while (SolosActivity.isPlaying) {
            SolosActivity.isStopDesired = true;
            if (soundManager != null)
                soundManager.stopSounds();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // goBack runs first so sounds stop and the interstitial is considered before the default
        // back handling.
        goBack();
        super.onBackPressed();
    }

    public void onPause() {
        Log.v("SongListActivity", "onPause called.");
        // Same wait-until-stopped loop as in goBack, run before the framework's onPause.
        while (SolosActivity.isPlaying) {
            SolosActivity.isStopDesired = true;
            if (soundManager != null)
                soundManager.stopSounds();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        Log.v("SongListActivity", "onStop called.");
        // Same loop again, so playback is asked to stop even when the screen is left without
        // goBack.
        while (SolosActivity.isPlaying) {
            SolosActivity.isStopDesired = true;
            if (soundManager != null)
                soundManager.stopSounds();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        super.onStop();
    }

    /**
     * Sets the app-wide request configuration with the test device list, builds a request with an
     * empty AdMob extras bundle, and loads an interstitial asynchronously; the result reaches
     * admobInterstitialAd only through the callback.
     */
    private void loadInterstitials() {
        List<String> TEST_DEVICE_IDS = new ArrayList<String>();
        TEST_DEVICE_IDS.add("B3EEABB8EE11C2BE770B684D95219ECB");
        TEST_DEVICE_IDS.add("7B80C4BD54FECC7D557AF7E7D59C7DFB");
        TEST_DEVICE_IDS.add("035D69FD5B33A47624D1B3D9345DBAF8");
        TEST_DEVICE_IDS.add("C40EF9D10F04435A35585E6FCAEC824C");
        TEST_DEVICE_IDS.add("871E0B156D16CF51D9F85F0C8B2A2DAA");
        TEST_DEVICE_IDS.add("61475F6B97DA9C728DA495F6018B27DD");
        TEST_DEVICE_IDS.add("F69150B91058113558CCFC0093B60CF8");
        TEST_DEVICE_IDS.add("79A016C360A1FAA5100A03DF4637AAB0");

        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(TEST_DEVICE_IDS).build();
        // MobileAds.setRequestConfiguration applies globally to every later ad request in the app,
        // not just this one.
        MobileAds.setRequestConfiguration(configuration);

        Bundle extras = new Bundle();

        AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/1111111111", request, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The admobInterstitialAd reference will be null until
                // an ad is loaded.
                admobInterstitialAd = interstitialAd;
                Log.i(LOG_TAG, "onAdLoaded");
                // Lifecycle of the loaded ad: showing clears the reference, a failure to show
                // clears it, and dismissal stores the time and starts the next load.
                admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        Log.d(LOG_TAG, "The ad was dismissed.");
                        // apply() updates the in-memory preferences at once and writes to disk in
                        // the background, so the next getLong in onResume or goBack sees the new
                        // time.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putLong("Interstitial_Last_Shown_Timestamp", System.currentTimeMillis());
                        editor.apply();
                        loadInterstitials();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.
                        Log.d(LOG_TAG, "The ad failed to show.");
                        // Cleared so goBack will not call show on this ad again; a new ad comes
                        // only from a later loadInterstitials call.
                        admobInterstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        admobInterstitialAd = null;
                        Log.d(LOG_TAG, "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(LOG_TAG, loadAdError.getMessage());
                // Null after a failed load, so goBack takes its reload branch once two minutes
                // have passed.
                admobInterstitialAd = null;
            }
        });
    }

    @Override
    public void onDestroy() {
        // admobAdView is created unconditionally in onCreate, so it is non-null here; destroying
        // it releases the banner's resources.
        admobAdView.destroy();
        super.onDestroy();
    }

    public void onClick(View v) {
        // Only the back arrow is registered with this listener; it goes through onBackPressed so
        // it behaves like the system back key.
        switch (v.getId()) {
            case R.id.back_arrow_view:
                onBackPressed();
                break;
        }
    }

    /**
     * Uses the same test device configuration and empty extras as loadInterstitials, but loads
     * into the banner view instead.
     */
    private void loadGoogleAds() {
        List<String> TEST_DEVICE_IDS = new ArrayList<String>();
        TEST_DEVICE_IDS.add("B3EEABB8EE11C2BE770B684D95219ECB");
        TEST_DEVICE_IDS.add("7B80C4BD54FECC7D557AF7E7D59C7DFB");
        TEST_DEVICE_IDS.add("035D69FD5B33A47624D1B3D9345DBAF8");
        TEST_DEVICE_IDS.add("C40EF9D10F04435A35585E6FCAEC824C");
        TEST_DEVICE_IDS.add("871E0B156D16CF51D9F85F0C8B2A2DAA");
        TEST_DEVICE_IDS.add("61475F6B97DA9C728DA495F6018B27DD");
        TEST_DEVICE_IDS.add("F69150B91058113558CCFC0093B60CF8");
        TEST_DEVICE_IDS.add("79A016C360A1FAA5100A03DF4637AAB0");

        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(TEST_DEVICE_IDS).build();
        MobileAds.setRequestConfiguration(configuration);

        Bundle extras = new Bundle();

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        // Load the AdView
        if (admobAdView != null) {
            admobAdView.loadAd(adRequest);
            admobAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    Log.v(LOG_TAG, "Admob onAdLoaded called");
                    // set the alpha to 0 for the view
                    admobAdView.setAlpha(0f);
                    // interval controls the time taken for the ad to fade in
                    int interval = 0;
                    // animate the ad view.
                    admobAdView.animate().alpha(1f).setDuration(interval).setListener(null);
                }

                public void onAdFailedToLoad(int code) {
                    Log.v(LOG_TAG, "Admob onFailedToReceiveAd called ErrorCode:" + code);
                }

                @Override
                public void onAdOpened() {
                    Log.v(LOG_TAG, "Admob onAdOpened called");
                }

                @Override
                public void onAdClosed() {
                    Log.v(LOG_TAG, "Admob onAdClosed called");
                }

                public void onAdLeftApplication() {
                    Log.v(LOG_TAG, "Admob onAdLeftApplication called");
                }
            });
        }
    }
}
