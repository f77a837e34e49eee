/*
 * Shows a full-screen splash with a tinted spinner while two background threads build the sound,
 * tune and lick singletons, then opens onboarding or the menu. One thread builds the tune and lick
 * managers and sets a static flag. The loader thread builds the sound manager, then polls every
 * 100 ms until five seconds have passed, the sounds report loaded and that flag is set. It then
 * posts to the UI thread. If an interstitial has already loaded, it is shown and the next screen
 * opens from the ad's callbacks; otherwise the next screen opens at once.
 */
package com.soldador.themelodymaster.psajf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldador.themelodymaster.psajf.R;
import com.soldador.themelodymaster.psajf.ui.managers.LickManager;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;
import com.soldador.themelodymaster.psajf.ui.managers.TuneManager;

import java.util.ArrayList;
import java.util.List;

public class SplashScreenActivity extends Activity {

	/**
	 * Minimum time the splash stays up, measured from timestampBeforeLoading. For example, if
	 * loading finishes at 1,200 ms, the loop keeps sleeping in 100 ms steps until about 5,000 ms.
	 */
	private static final long MIN_TIME_MS_TO_LOAD = 5000;

	private long timestampBeforeLoading;
	private SoundManager soundManager;
	private ProgressBar progressBar;
	/**
	 * Read from preferences in onCreate and unboxed in open(): true opens onboarding, otherwise
	 * the menu opens.
	 */
	private Boolean isOnBoarding;

	/**
	 * Set to true only when the splash interstitial is actually shown; being static, it outlives
	 * this activity instance.
	 */
	public static boolean hasSplashInterstitialShown;
	/**
	 * Written by the manager-building thread and polled by the loader thread; onCreate resets it
	 * to false before either thread starts, so a recreated splash waits again.
	 */
	public static boolean hasTuneManagerBeenInstantiated;

	public static final String LOG_TAG = "learntomaster";

	private SharedPreferences sharedPrefs;

	public static FirebaseAnalytics mFirebaseAnalytics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.v(LOG_TAG,"SplashActivity onCreate called");
		// The title feature must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash);
		
		progressBar = findViewById(R.id.progressBar);
		// SRC_IN tints only the spinner's own pixels with the colour resource.
		progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.icon_adaptive_background), PorterDuff.Mode.SRC_IN);

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Initialize the Google Mobile Ads SDK.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {}
		});

		// Same file name as the default shared preferences (package name plus "_preferences").
		sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
		
		isOnBoarding = sharedPrefs.getBoolean("Key_Is_On_Boarding", MenuActivity.defaultIsOnBoarding);

		timestampBeforeLoading = System.currentTimeMillis();

		// Copied into MenuActivity's static field before the ad decision below uses it.
		MenuActivity.isPremiumVersion = sharedPrefs.getBoolean("Key_Is_Premium_Version", false);

		// Without a stored first-play timestamp, or when premium is on, no ad is requested,
		// splashAdmobInterstitial stays null and the UI callback opens the next screen directly.
		if (sharedPrefs.contains("First_Play_Timestamp") && MenuActivity.isPremiumVersion == false) {
			loadInterstitialAd();
		}

		hasTuneManagerBeenInstantiated = false;
		
		// Builds both singletons off the UI thread; the flag is set only after both calls return.
		new Thread(new Runnable() {
			@Override
			public void run() {
				TuneManager.getInstance(getContext());
				LickManager.getInstance(getContext());
				hasTuneManagerBeenInstantiated = true;
			}
		}).start();

		Thread loaderThread = new Thread() {
			@Override
			public void run() {
				// Loads the sounds, then waits until the minimum splash time has passed and the tunes are ready
				try {
					Log.v(LOG_TAG, "Loader thread started");
					soundManager = SoundManager.getInstance(getContext());
					Log.v(LOG_TAG, "soundManager created, which should have loaded sounds");

					long timeElapsedMs = System.currentTimeMillis() - timestampBeforeLoading;

					// Keeps sleeping while any one condition holds: under five seconds, sounds not
					// loaded, or managers not built. For example, at 5,100 ms with sounds loaded
					// but managers still building, it sleeps again.
					while (timeElapsedMs < MIN_TIME_MS_TO_LOAD || !SoundManager.hasLoadedSounds || !hasTuneManagerBeenInstantiated) {
						Log.v(LOG_TAG, "Splash - timeTaken while loop entered. " +
								"timeElapsedMs:" + timeElapsedMs + " hasLoadedSounds:" + SoundManager.hasLoadedSounds + " hasTuneManagerBeenInstatiated:" + hasTuneManagerBeenInstantiated);
						Thread.sleep(100);
						timeElapsedMs = System.currentTimeMillis() - timestampBeforeLoading;
					}
				} catch (InterruptedException e) {
					// Fall through and open the menu
				} finally {
					// Open the menu
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Runs in finally, so the hand-off happens even after an interrupt.
							// The check runs once: an ad that loads after this point is stored but
							// never shown. When an ad is shown, open() and finish() are left to
							// its full-screen callbacks.
							if (splashAdmobInterstitial != null) {
								splashAdmobInterstitial.show(SplashScreenActivity.this);
								Log.v(LOG_TAG, "Showing admob interstitial ad...");
								hasSplashInterstitialShown = true;
								// Records when an interstitial was last shown.
								SharedPreferences.Editor editor = sharedPrefs.edit();
								editor.putLong("Interstitial_Last_Shown_Timestamp", System.currentTimeMillis());
								editor.apply();

								if (mFirebaseAnalytics != null) {
									Bundle params = new Bundle();
									params.putString("InterstitialAd_isShown", "true");
									mFirebaseAnalytics.logEvent("VoiceTraining", params);
								}
							} else {
								Log.v(LOG_TAG, "Not Showing admob interstitial ad. Go to open menu");
								if (mFirebaseAnalytics != null) {
									Bundle params = new Bundle();
									params.putString("InterstitialAd_isShown", "false");
									mFirebaseAnalytics.logEvent("VoiceTraining", params);
								}

								Log.v(LOG_TAG, "loaded sounds, now opening play game activity");
								
								open();
								finish();
							}
						}
					});
				}
			}
		};
		loaderThread.start();
	}


	@Override
	public void onResume() {
		// Applied on every resume rather than once in onCreate, so the flags are set again each
		// time the activity returns to the foreground.
		setImmersiveStickyMode();
		super.onResume();
	}
	
	public void setImmersiveStickyMode() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private void open() {
		// Only starts the next screen; each caller calls finish() right after it.
		if (isOnBoarding) {
			startActivity(new Intent(this, OnBoardingActivity.class));
		} else {
			startActivity(new Intent(this, MenuActivity.class));
		}
	}
	
	/**
	 * Null until onAdLoaded stores an ad; set back to null when the ad is shown, fails to show or
	 * fails to load.
	 */
	private InterstitialAd splashAdmobInterstitial;

	private void loadInterstitialAd() {
		// Registered as test devices on the SDK request configuration before the ad is loaded.
		List<String> testDeviceIds = new ArrayList<>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("7B80C4BD54FECC7D557AF7E7D59C7DFB");
		testDeviceIds.add("035D69FD5B33A47624D1B3D9345DBAF8");
		testDeviceIds.add("C40EF9D10F04435A35585E6FCAEC824C");
		testDeviceIds.add("871E0B156D16CF51D9F85F0C8B2A2DAA");
		testDeviceIds.add("61475F6B97DA9C728DA495F6018B27DD");
		testDeviceIds.add("F69150B91058113558CCFC0093B60CF8");
		testDeviceIds.add("79A016C360A1FAA5100A03DF4637AAB0");
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		Bundle extras = new Bundle();

		// Loads asynchronously; an empty extras bundle is attached as network extras for the AdMob
		// adapter.
		InterstitialAd.load(this,"ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build(), new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				splashAdmobInterstitial = interstitialAd;
				Log.i(LOG_TAG, "onAdLoaded");
				splashAdmobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback(){
					@Override
					public void onAdDismissedFullScreenContent() {
						// Called when fullscreen content is dismissed.
						Log.d(LOG_TAG, "The ad was dismissed.");

						Log.v(LOG_TAG, "closed ad, now opening play game activity");

						// Opens the next screen here because the UI callback skipped open() when
						// it showed the ad.
						open();
						finish();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						// Called when fullscreen content failed to show, so the next screen opens
						// here instead.
						Log.d(LOG_TAG, "The ad failed to show.");
						// If the ad fails to show, the reference is cleared and the next screen
						// opens here, so the user is not left on the splash.
						splashAdmobInterstitial = null;
						open();
						finish();
					}

					@Override
					public void onAdShowedFullScreenContent() {
						// Called when fullscreen content is shown.
						// Make sure to set your reference to null so you don't
						// show it a second time.
						splashAdmobInterstitial = null;
						Log.d(LOG_TAG, "The ad was shown.");
					}
				});
			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				Log.i(LOG_TAG, loadAdError.getMessage());
				// After a failed load the field stays null, so the loader's UI callback takes the
				// no-ad branch.
				splashAdmobInterstitial = null;
			}
		});
	}
	/**
	 * Gives the anonymous Thread and Runnable bodies the activity as a Context, since "this"
	 * inside them refers to the inner object.
	 */
	private Context getContext() {
		return this;
	}
}
