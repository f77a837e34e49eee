/*
 * Robolectric tests of the launch path. launch builds the splash screen, and awaitSplash advances
 * real time and the main looper until the splash finishes, so the intent the splash started is the
 * next screen. Each test first writes the first-run or later-run state into the same preferences
 * file the app reads. The tests check which screen opens and whether an ad was requested, detected
 * through log lines under the splash's tag. They also check that all 37 note sounds and the nine
 * click sounds were played through SoundManager's two pools, which are read by reflection. Two
 * further tests drive the onboarding button and the menu buttons directly.
 */
package com.soldador.themelodymaster.psajf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;

import com.soldador.themelodymaster.psajf.ui.activities.JamActivity;
import com.soldador.themelodymaster.psajf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.psajf.ui.activities.OnBoardingActivity;
import com.soldador.themelodymaster.psajf.ui.activities.SettingsActivity;
import com.soldador.themelodymaster.psajf.ui.activities.ShopActivity;
import com.soldador.themelodymaster.psajf.ui.activities.SolosActivity;
import com.soldador.themelodymaster.psajf.ui.activities.SplashScreenActivity;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * This is the same preferences file name that the activities build.
     */
    static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /** Starts the splash and lets its wait pass; returns the screen that it opened. */
    static Intent launch() throws InterruptedException {
        // setup runs the create, start and resume steps of the activity lifecycle.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        awaitSplash(splash);
        // The splash finishes itself once it has opened the next screen.
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    /** The splash stays at least 5 s, then opens the next screen from its loader thread. */
    static void awaitSplash(Activity splash) throws InterruptedException {
        // This polls up to 100 times every 100 ms, so it waits at most about 10 s, twice the
        // splash's 5 s minimum. Idling the main looper runs work that the loader thread posted to
        // the main thread.
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static boolean adRequested() {
        // An ad request is detected only through a log line under the splash's tag that starts
        // with this text.
        return ShadowLog.getLogsForTag(SplashScreenActivity.LOG_TAG).stream()
                .anyMatch(log -> log.msg.startsWith("No ad network here"));
    }

    @Test
    public void firstRunLoadsSoundsAndOpensOnBoardingWithoutAdForPremium() throws Exception {
        // Key_Is_On_Boarding is left unwritten, so the first-run path opens onboarding, while the
        // premium flag should suppress the ad request.
        prefs().edit().putBoolean("Key_Is_Premium_Version", true).putLong("First_Play_Timestamp", 1L).commit();

        Intent next = launch();

        assertEquals(OnBoardingActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(MenuActivity.isPremiumVersion);
        assertFalse(adRequested());
        SoundPool notes = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
        SoundPool clicks = ReflectionHelpers.getStaticField(SoundManager.class, "clickSoundPool");
        // Keys 1 to 37 are the full note range that tunes use.
        for (int key = 1; key <= 37; key++) {
            assertTrue(shadowOf(notes).wasResourcePlayed(SoundManager.sounds.get(key).getSound()));
        }
        // These are the nine click sounds that ClickActivity's SOUNDS list offers.
        for (int raw : new int[] {R.raw.std_kit_sn_soft, R.raw.std_kit_sn, R.raw.std_kit_snare_rim, R.raw.std_kit_chh_soft,
                R.raw.std_kit_chh, R.raw.std_kit_ohh_soft, R.raw.std_kit_ohh, R.raw.std_kit_metronome_click, R.raw.std_kit_metronome_bell}) {
            assertTrue(shadowOf(clicks).wasResourcePlayed(raw));
        }
    }

    @Test
    public void laterRunAsksForAnAdAndOpensMenuWhenNoneIsServed() throws Exception {
        // Onboarding is marked done and premium is left unset, so the splash should request an ad
        // and then open the menu.
        prefs().edit().putBoolean("Key_Is_On_Boarding", false).putLong("First_Play_Timestamp", 1L).commit();

        Intent next = launch();

        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(MenuActivity.isPremiumVersion);
        assertTrue(adRequested());
    }

    @Test
    public void onBoardingButtonEndsOnBoardingAndOpensMenu() {
        OnBoardingActivity onBoarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();

        onBoarding.findViewById(R.id.startButton).performClick();

        // The default passed is true, so the assertion fails if the key was never written at all.
        assertFalse(prefs().getBoolean("Key_Is_On_Boarding", true));
        assertEquals(MenuActivity.class.getName(), shadowOf(onBoarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onBoarding.isFinishing());
    }

    @Test
    public void menuOpensEachScreen() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        int[] buttons = {R.id.solosButton, R.id.jamButton, R.id.settingsButton, R.id.shopButton};
        Class<?>[] screens = {SolosActivity.class, JamActivity.class, SettingsActivity.class, ShopActivity.class};

        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // right after that click.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
