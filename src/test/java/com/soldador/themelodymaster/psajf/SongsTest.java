/*
 * Covers song playback: SongListActivity filtering and selection, SolosActivity playing a tune,
 * and SoundManager's note table, panning and pool rebuilding. Notes are read from Robolectric's
 * ShadowSoundPool on SoundManager's static pool and translated back to key numbers 1 to 37. They
 * are then compared with the opening notes of the tune from TuneManager. Playback runs on a
 * background thread, so tests sleep or poll, and teardown waits for SolosActivity.isPlaying to
 * drop before it resets the static flags.
 */
package com.soldador.themelodymaster.psajf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldador.themelodymaster.psajf.models.Note;
import com.soldador.themelodymaster.psajf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.psajf.ui.activities.SolosActivity;
import com.soldador.themelodymaster.psajf.ui.activities.SongListActivity;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;
import com.soldador.themelodymaster.psajf.ui.managers.TuneManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SongsTest {

    /**
     * Index of "Ode To Joy" in the tune list, as both the list title and
     * SolosActivity.getTuneNamesIdx() confirm.
     */
    private static final int ODE_TO_JOY = 5;
    private SoundManager soundManager;

    @Before
    public void setUp() {
        // A fresh SoundManager and an emptied playback record keep one test's notes out of the
        // next test.
        soundManager = SoundManager.forceNewInstance(RuntimeEnvironment.getApplication());
        notes().clearPlayed();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Asks any running solo to stop and blocks until its thread clears isPlaying, so it cannot
        // keep playing into the next test's pool.
        SolosActivity.isStopDesired = true;
        while (SolosActivity.isPlaying) {
            Thread.sleep(50);
        }
        MenuActivity.isStereo = false;
        MenuActivity.isPremiumVersion = false;
    }

    /**
     * The pool lives in a static field, so the shadow is fetched through reflection on every call
     * instead of being cached; after a rebuild it reflects the new pool.
     */
    private static ShadowSoundPool notes() {
        SoundPool pool = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
        return shadowOf(pool);
    }

    /** The keys played so far, in order. */
    private List<Integer> playedKeys() {
        // Robolectric keeps these two fields private. playedSounds holds the playbacks in play
        // order, and idToRes maps each loaded sound id back to its raw resource.
        List<ShadowSoundPool.Playback> played = ReflectionHelpers.getField(notes(), "playedSounds");
        SparseIntArray idToRes = ReflectionHelpers.getField(notes(), "idToRes");
        List<Integer> keys = new ArrayList<>();
        // Copied first because the playback thread may still be appending while this loop runs.
        for (ShadowSoundPool.Playback playback : new ArrayList<>(played)) {
            // Each playback is matched against every key whose note uses the same raw resource; a
            // sound loaded from R.raw.middle_c maps back to key 13.
            for (int key = 1; key <= 37; key++) {
                if (soundManager.getNote(key).getSound() == idToRes.get(playback.soundId)) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * Returns the first count key numbers of tune idx. count must not exceed the tune's length, or
     * the array read throws.
     */
    private static List<Integer> tune(int idx, int count) {
        List<Integer> keys = new ArrayList<>();
        int[] notes = TuneManager.getInstance(RuntimeEnvironment.getApplication()).getTuneNotes(idx);
        for (int i = 0; i < count; i++) {
            keys.add(notes[i]);
        }
        return keys;
    }

    @Test
    public void songListFiltersSelectsForSolosPlaysSampleAndStopsItOnBack() throws Exception {
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        EditText search = list.findViewById(R.id.editTextInput);
        assertEquals(7, listView.getAdapter().getCount());

        // Filtering ignores case: "ODE" and "ode" both leave exactly one row.
        search.setText("ODE");
        assertEquals(1, listView.getAdapter().getCount());
        search.setText("ode");
        assertEquals(1, listView.getAdapter().getCount());
        // Running the main looper lets the ListView lay out its rows, so getChildAt(0) returns a
        // view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ode To Joy", ((TextView) listView.getChildAt(0)).getText().toString());

        // Clicking a row stores its tune index for SolosActivity and starts a sample. 700 ms gives
        // the playback thread time to sound some notes, which must be the tune's opening notes in
        // order.
        listView.getChildAt(0).performClick();
        assertEquals(ODE_TO_JOY, SolosActivity.getTuneNamesIdx());
        Thread.sleep(700);
        List<Integer> sample = playedKeys();
        assertFalse(sample.isEmpty());
        assertEquals(tune(ODE_TO_JOY, sample.size()), sample);

        // Back must also stop the sample: after the record is cleared, 1200 ms pass with nothing
        // played.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        notes().clearPlayed();
        Thread.sleep(1200);
        assertTrue(playedKeys().isEmpty());

        // Emptying the search restores all seven rows, even after the activity began finishing.
        search.setText("");
        assertEquals(7, listView.getAdapter().getCount());
    }

    @Test
    public void songListScrollsToTheSelectedTune() {
        // The static index is set before launch, so the activity reads it during setup and selects
        // row 6.
        ReflectionHelpers.setStaticField(SolosActivity.class, "tuneNamesIdx", 6);
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(6, listView.getSelectedItemPosition());
    }

    @Test
    public void songListAsksForAdsUnlessPremium() {
        ShadowLog.clear();
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();
        // Without premium, the ad container gets one child and the activity logs a line under
        // LOG_TAG starting "No ad network here". With premium that line must not appear.
        assertEquals(1, ((ViewGroup) list.findViewById(R.id.ad_layout)).getChildCount());
        assertTrue(ShadowLog.getLogsForTag(SongListActivity.LOG_TAG).stream().anyMatch(log -> log.msg.startsWith("No ad network here")));

        ShadowLog.clear();
        MenuActivity.isPremiumVersion = true;
        Robolectric.buildActivity(SongListActivity.class).setup();
        assertFalse(ShadowLog.getLogsForTag(SongListActivity.LOG_TAG).stream().anyMatch(log -> log.msg.startsWith("No ad network here")));
    }

    @Test
    public void backFromSongListStopsAPlayingSolo() throws Exception {
        ReflectionHelpers.setStaticField(SolosActivity.class, "tuneNamesIdx", ODE_TO_JOY);
        SolosActivity solos = Robolectric.buildActivity(SolosActivity.class).setup().get();
        solos.findViewById(R.id.playButton).performClick();
        SongListActivity list = Robolectric.buildActivity(SongListActivity.class).setup().get();

        // The asserts follow with no wait, so onBackPressed returns only after the solo has
        // stopped and the stop request flag has been cleared again.
        list.onBackPressed();

        assertFalse(SolosActivity.isPlaying);
        assertFalse(SolosActivity.isStopDesired);
        assertTrue(list.isFinishing());
    }

    @Test
    public void solosPlaysTheSelectedTuneInOrderAndStopsWhenAsked() throws Exception {
        ReflectionHelpers.setStaticField(SolosActivity.class, "tuneNamesIdx", ODE_TO_JOY);
        SolosActivity solos = Robolectric.buildActivity(SolosActivity.class).setup().get();
        assertEquals("Ode To Joy", ((TextView) solos.findViewById(R.id.tuneNameTextView)).getText().toString());

        // The first click starts playback and the second click on the same button, 1300 ms later,
        // stops it. The loop then allows up to 1 s (20 × 50 ms) for the thread to exit.
        solos.findViewById(R.id.playButton).performClick();
        assertTrue(SolosActivity.isPlaying);
        Thread.sleep(1300);
        solos.findViewById(R.id.playButton).performClick();
        for (int i = 0; i < 20 && SolosActivity.isPlaying; i++) {
            Thread.sleep(50);
        }

        assertFalse(SolosActivity.isPlaying);
        assertFalse(SolosActivity.isStopDesired);
        List<Integer> played = playedKeys();
        // At least two notes show that playback ran; fewer than 15 show that the stop cut the tune
        // short.
        assertTrue(played.size() >= 2 && played.size() < 15);
        assertEquals(tune(ODE_TO_JOY, played.size()), played);

        solos.findViewById(R.id.selectSongButton).performClick();
        assertEquals(SongListActivity.class.getName(), shadowOf(solos).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playSoundIsFullVolumeInMonoAndPannedByKeyInStereo() {
        // Key 13 (middle C) plays at volume 1.0 on both channels in mono.
        soundManager.playSound(13, 1f, false);
        ShadowSoundPool.Playback mono = notes().getResourcePlaybacks(R.raw.middle_c).get(0);
        assertEquals(1f, mono.leftVolume, 0.001f);
        assertEquals(1f, mono.rightVolume, 0.001f);

        // In stereo the volume pans by key, and each pair sums to 1. Key 1 plays at 0.925 left and
        // 0.075 right, key 37 at 0.025 left and 0.975 right. The right share rises by 0.9 over 36
        // key steps.
        MenuActivity.isStereo = true;
        soundManager.playSound(1, 1f, false);
        soundManager.playSound(37, 1f, false);
        ShadowSoundPool.Playback low = notes().getResourcePlaybacks(R.raw.bottom_c).get(0);
        ShadowSoundPool.Playback high = notes().getResourcePlaybacks(R.raw.double_high_c).get(0);
        assertEquals(0.925f, low.leftVolume, 0.001f);
        assertEquals(0.075f, low.rightVolume, 0.001f);
        assertEquals(0.025f, high.leftVolume, 0.001f);
        assertEquals(0.975f, high.rightVolume, 0.001f);
    }

    @Test
    public void notesAndMidiMapCoverKeysOneToThirtySeven() {
        Note middleC = soundManager.getNote(13);
        assertEquals(R.raw.middle_c, middleC.getSound());
        assertEquals(13, soundManager.getNotePosition(middleC));
        // A note found in no key's table still gets position 1.
        assertEquals(1, soundManager.getNotePosition(new Note("X", 0, 500, 0)));
        assertEquals(37, soundManager.getAllNotes().size());
        // MIDI keys are hex strings. 0x30 (48) is key 1, 0x3C (60) is key 13 and 0x54 (84) is key
        // 37, so key = MIDI number − 47.
        assertEquals(Integer.valueOf(1), SoundManager.midiNotesToTag.get("0x30"));
        assertEquals(Integer.valueOf(13), SoundManager.midiNotesToTag.get("0x3C"));
        assertEquals(Integer.valueOf(37), SoundManager.midiNotesToTag.get("0x54"));
    }

    @Test
    public void releasedPoolsAreRebuiltByTheNextInstance() {
        Context context = RuntimeEnvironment.getApplication();
        // After release, getInstance must build a new SoundManager with a non-null pool.
        // forceNewInstance then returns yet another object even though an instance already exists.
        soundManager.releaseSoundPool();
        SoundManager rebuilt = SoundManager.getInstance(context);

        assertNotSame(soundManager, rebuilt);
        assertNotNull(ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool"));
        assertNotSame(rebuilt, SoundManager.forceNewInstance(context));
    }
}
