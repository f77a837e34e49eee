/*
 * Robolectric tests of the metronome click. Each test rebuilds SoundManager, writes the click
 * preferences, starts the click and sleeps in real time. It then counts playbacks per raw resource
 * in SoundManager's click pool, which is reached by reflection. The tests cover ClickActivity's
 * saved values and its start and stop, bar sounds on each bar's first beat at the stored volume
 * scaled by the music stream level, free mode, a restart at a slow tempo, stopClickImmediately
 * pausing only the click pool, and JamActivity's light colours. Because timing relies on sleeps,
 * counts are checked with ranges or after settling waits.
 */
package com.soldador.themelodymaster.psajf;

import static com.soldador.themelodymaster.psajf.LaunchTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.soldador.themelodymaster.psajf.ui.activities.ClickActivity;
import com.soldador.themelodymaster.psajf.ui.activities.JamActivity;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MetronomeTest {

    private Context context;
    private SoundManager soundManager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // SoundManager keeps the preferences of the context it was built with.
        soundManager = SoundManager.forceNewInstance(context);
        // The click pool is static, so playback records left by earlier tests are cleared first.
        clicks().clearPlayed();
    }

    @After
    public void tearDown() throws InterruptedException {
        // The sleep after stopping gives a click thread from this test time to end before the next
        // test clears the pool's records.
        soundManager.stopClick();
        Thread.sleep(300);
    }

    private static ShadowSoundPool clicks() {
        SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "clickSoundPool");
        return shadowOf(pool);
    }

    /**
     * Volume is always saved as "0.3". ms is how long the caller waits after the click starts.
     */
    private static void click(String bpm, String beat, String onBar, String onBeat, long ms) throws InterruptedException {
        prefs().edit().putString("Click_B_P_M", bpm).putString("Click_Volume", "0.3").putString("Click_Beat", beat)
                .putString("Key_On_Bar_Sound", onBar).putString("Key_On_Beat_Sound", onBeat).commit();
        SoundManager.getInstance(RuntimeEnvironment.getApplication()).startClick(RuntimeEnvironment.getApplication(), "Test");
        Thread.sleep(ms);
    }

    private static int plays(int raw) {
        return clicks().getResourcePlaybacks(raw).size();
    }

    @Test
    public void clickActivitySavesWhatTheClickReadsAndStartsAndStopsIt() throws Exception {
        ClickActivity click = Robolectric.buildActivity(ClickActivity.class).setup().get();
        ((SeekBar) click.findViewById(R.id.clickBpmSeekBar)).setProgress(200);
        ((SeekBar) click.findViewById(R.id.clickVolumeSeekBar)).setProgress(80);
        ((Spinner) click.findViewById(R.id.clickBeatSpinner)).setSelection(2);
        ((Spinner) click.findViewById(R.id.onBarSoundSpinner)).setSelection(1);
        ((Spinner) click.findViewById(R.id.onBeatSoundSpinner)).setSelection(0);
        // Spinner selection listeners are delivered through the main looper, so idling runs them
        // before the preferences are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("200", prefs().getString("Click_B_P_M", null));
        assertEquals("0.8", prefs().getString("Click_Volume", null));
        assertEquals("3-4", prefs().getString("Click_Beat", null));
        assertEquals(SoundManager.SOUND_METRONOME_BELL, prefs().getString("Key_On_Bar_Sound", null));
        assertEquals(SoundManager.SOUND_METRONOME_CLICK, prefs().getString("Key_On_Beat_Sound", null));

        Button startStop = click.findViewById(R.id.clickStartStopButton);
        startStop.performClick();
        // At 200 bpm a beat comes every 300 ms, so 800 ms covers about three beats: the bell on
        // the first and clicks after it.
        Thread.sleep(800);
        assertEquals("Stop", startStop.getText().toString());
        assertTrue(plays(R.raw.std_kit_metronome_bell) > 0);
        assertTrue(plays(R.raw.std_kit_metronome_click) > 0);
        startStop.performClick();
        assertEquals("Start", startStop.getText().toString());
        // The 600 ms wait lets any beat already in flight sound before the records are cleared.
        // The next 400 ms, longer than one 300 ms beat, must then stay silent.
        Thread.sleep(600);
        clicks().clearPlayed();
        Thread.sleep(400);
        assertEquals(0, plays(R.raw.std_kit_metronome_bell) + plays(R.raw.std_kit_metronome_click));

        ClickActivity reopened = Robolectric.buildActivity(ClickActivity.class).setup().get();
        // A freshly built screen restores the values that the first one saved.
        assertEquals(200, ((SeekBar) reopened.findViewById(R.id.clickBpmSeekBar)).getProgress());
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.clickBeatSpinner)).getSelectedItemPosition());
    }

    @Test
    public void barSoundOnFirstBeatOfEachBarAtStoredVolume() throws Exception {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        // At 240 bpm a beat comes every 250 ms, so 1400 ms yields about six beats in 4-4.
        click("240", "4-4", SoundManager.SOUND_METRONOME_BELL, SoundManager.SOUND_METRONOME_CLICK, 1400);
        soundManager.stopClick();
        Thread.sleep(300);

        int bars = plays(R.raw.std_kit_metronome_bell);
        int beats = plays(R.raw.std_kit_metronome_click);
        assertTrue(beats >= 3);
        // With the bar sound on the first of every four beats, bars equals the total divided by 4
        // and rounded up. For example, 6 plays gives (6 + 3) / 4 = 2 bars.
        assertEquals((bars + beats + 3) / 4, bars);
        // Click_Volume 0.3 at music level 10 of 15.
        assertEquals(0.2f, clicks().getResourcePlaybacks(R.raw.std_kit_metronome_bell).get(0).leftVolume, 0.001f);
        // The beat sound is scaled the same way, checked here on the right channel.
        assertEquals(0.2f, clicks().getResourcePlaybacks(R.raw.std_kit_metronome_click).get(0).rightVolume, 0.001f);
    }

    @Test
    public void freeModePlaysOnlyTheBeatSoundAndTakesANewSoundOnTheNextClick() throws Exception {
        // A beat count of 0 means no bar accents, so the bell sound should never play.
        click("240", "0-0", SoundManager.SOUND_METRONOME_BELL, SoundManager.SOUND_METRONOME_CLICK, 600);
        // The sound is changed while the click runs, and the click should pick it up without a
        // restart.
        prefs().edit().putString("Key_On_Beat_Sound", SoundManager.SOUND_SNARE).commit();
        Thread.sleep(600);

        assertEquals(0, plays(R.raw.std_kit_metronome_bell));
        assertTrue(plays(R.raw.std_kit_metronome_click) > 0);
        assertTrue(plays(R.raw.std_kit_sn) > 0);
    }

    @Test
    public void restartUnderSixtyBpmLeavesOneClickPlaying() throws Exception {
        // 40 bpm: one beat every 1.5 s, longer than startClick's 1 s restart wait. The first
        // thread is given time to sound and sleep before the restart, as after a button press.
        click("40", "0-0", SoundManager.SOUND_METRONOME_BELL, SoundManager.SOUND_METRONOME_CLICK, 300);
        click("40", "0-0", SoundManager.SOUND_METRONOME_BELL, SoundManager.SOUND_METRONOME_CLICK, 1000);

        // The first click at 0 s and the restarted one at 1.3 s; the first thread's beat at 1.5 s
        // must not sound.
        assertEquals(2, plays(R.raw.std_kit_metronome_click));
    }

    @Test
    @Config(shadows = PauseRecordingSoundPool.class)
    public void stopClickImmediatelyPausesTheClicksAndNotTheNotes() throws Exception {
        // A note is played first so that the notes pool has something that could be paused.
        soundManager.playSound(13, 1f, false);
        click("240", "4-4", SoundManager.SOUND_METRONOME_BELL, SoundManager.SOUND_METRONOME_CLICK, 100);
        soundManager.stopClickImmediately();

        SoundPool notes = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
        SoundPool clickPool = ReflectionHelpers.getStaticField(SoundManager.class, "clickSoundPool");
        // Only the click pool may be paused. A playing note must keep sounding.
        assertFalse(PauseRecordingSoundPool.paused.contains(notes));
        assertTrue(PauseRecordingSoundPool.paused.contains(clickPool));
    }

    /** Records the pools that autoPause is called on. */
    @Implements(SoundPool.class)
    public static class PauseRecordingSoundPool extends ShadowSoundPool {
        /**
         * The list is static, so both pools' shadows record into one list that the test reads.
         */
        static final List<SoundPool> paused = new CopyOnWriteArrayList<>();
        /**
         * Robolectric injects the real SoundPool that this shadow stands for, so each pause
         * records its own pool.
         */
        @RealObject SoundPool pool;

        @Implementation
        protected void autoPause() {
            paused.add(pool);
        }
    }

    @Test
    public void jamClicksWithRedLightOnBarAndGreenOnBeatAndStopsWhenLeft() throws Exception {
        // At 60 bpm a beat comes once per second, so the red bar beat falls at about 0 s and the
        // green second beat at about 1 s.
        prefs().edit().putString("Click_B_P_M", "60").putString("Click_Beat", "4-4").commit();
        // The click starts in onResume; the test's timing starts there too.
        ActivityController<JamActivity> controller = Robolectric.buildActivity(JamActivity.class).create().start().resume();
        ColorDrawable light = (ColorDrawable) controller.get().findViewById(R.id.jamLight).getBackground();

        // By 400 ms only the first beat has sounded. Idling runs the colour change that setLight
        // posted through runOnUiThread.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, light.getColor());
        // At about 1.4 s the second beat has turned the light green.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, light.getColor());

        // Pausing runs JamActivity.onPause, which stops the click.
        controller.pause();
        // The wait, the clear and the second wait are each longer than one 1 s beat. The sound
        // preferences are not written in this test, so the chh resources are the ones counted.
        Thread.sleep(1100);
        clicks().clearPlayed();
        Thread.sleep(1100);
        assertEquals(0, plays(R.raw.std_kit_chh) + plays(R.raw.std_kit_chh_soft));
    }
}
