/*
 * Plays piano note samples and a metronome click through two SoundPools held in static fields,
 * behind a singleton returned by getInstance. Construction releases any earlier pools, builds a
 * note pool and a click pool, fills the note table keyed by positions 1 to 37, loads every note
 * and click sample, records a load timestamp in preferences and builds the MIDI-code table.
 * playSound turns a position into a loaded sample ID, stops older streams and plays it, panned or
 * centred. startClick runs a background thread that plays a bar or beat click each beat until
 * isClickDesired is cleared, optionally switching JamActivity's lights.
 */
package com.soldador.themelodymaster.psajf.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.soldador.themelodymaster.psajf.R;
import com.soldador.themelodymaster.psajf.models.Note;
import com.soldador.themelodymaster.psajf.ui.activities.JamActivity;
import com.soldador.themelodymaster.psajf.ui.activities.MenuActivity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Most state is static, so an instance built by getInstance, forceNewInstance or one of the
 * self-recovery paths reuses and overwrites the same pools and maps as the one before it. Only
 * mContext, mAudioManager, musicStreamVolume and the two click maps belong to each object.
 */
public class SoundManager {

    /**
     * These names are the keys of clickSounds and clickSoundsLoaded, and the click thread matches
     * the "Key_On_Bar_Sound" and "Key_On_Beat_Sound" preference values against them.
     */
    public static final String SOUND_METRONOME_CLICK = "Metronome Click";
    public static final String SOUND_METRONOME_BELL = "Metronome Bell";
    public static final String SOUND_OHH = "Open Hi Hat";
    public static final String SOUND_CHH = "Closed Hi Hat";
    public static final String SOUND_OHH_SOFT = "Open Hi Hat Soft";
    public static final String SOUND_CHH_SOFT = "Closed Hi Hat Soft";
    public static final String SOUND_SNARE = "Snare";
    public static final String SOUND_SNARE_SOFT = "Snare Soft";
    public static final String SOUND_SNARE_RIM = "Snare Rim";
    public static final String LOG_TAG = "learntomaster";
    /**
     * A separate pool lets click streams be stopped or auto-paused without touching note streams,
     * and the two kinds do not share the 32-stream limit.
     */
    private static SoundPool clickSoundPool;
    /**
     * Set by loadSounds once its loop ends, even if some loads returned sample ID 0.
     */
    public static boolean hasLoadedSounds;
    /**
     * Positions must stay contiguous from 1, because loadSounds walks keys 1 to sounds.size() and
     * would skip any note past a gap.
     */
    public static HashMap<Integer, Note> sounds = new HashMap<>();
    public static HashMap<Note, Integer> noteRIdMapping = new HashMap<>();
    /**
     * Position to SoundPool sample ID. playSound reads this first and loads on demand when a
     * position is missing.
     */
    private static HashMap<Integer, Integer> soundsLoaded = new HashMap<>();
    private static SoundPool mSoundPool;
    /**
     * Last stream ID returned by the note pool's play. It stays 0 until a play succeeds, and the
     * stop blocks count down from it.
     */
    private static int currentStreamId;
    private static int clickBpm = 100;
    /**
     * Beats per bar for the click thread. The value 0 selects free mode, where every beat uses the
     * beat sound.
     */
    private static int clickBeatsInBar = 1;
    private static float clickVolume = 1f;
    private static boolean isClickDesired;
    /**
     * Used only to log the gap between notes.
     */
    private static long lastPlayedTimestamp;
    private static int lastNotePos;
    /**
     * Checked for null, TERMINATED or alive to decide whether a new click thread is started and
     * whether an old one must be stopped first.
     */
    private static Thread clickThread;
    private static String clickOnBeatSound = SOUND_CHH_SOFT;
    private static String clickOnBarSound = SOUND_CHH;
    /**
     * Last stream ID returned by the click pool, used as the base for stopping older click
     * streams.
     */
    private static int clickStreamId;
    private static SharedPreferences sharedPrefs;
    private static SoundManager instance = null;
    /**
     * Scales mono note playback and the warm-up plays. The constructor resets it to 1.
     */
    private float musicStreamVolume = 1f;
    private Context mContext;
    private AudioManager mAudioManager;
    private HashMap<String, Integer> clickSounds = new HashMap<>();
    private HashMap<String, Integer> clickSoundsLoaded = new HashMap<>();
    private HapticManager mHapticManager;
    /**
     * The pools are static, so any left by an earlier instance are released here before being
     * replaced. The add calls must come before their matching load calls, because each load walks
     * the map that its add fills.
     */
    private SoundManager(Context context) {
        mContext = context;
        if (mSoundPool != null) {
            Log.v(LOG_TAG, "SoundManager - What it wasnt null!");
            mSoundPool.release();
        }
        if (clickSoundPool != null) {
            clickSoundPool.release();
        }
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        // When more than 32 streams play at once, SoundPool stops one by priority to make room for
        // the new one.
        mSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attributes)
                .setMaxStreams(32)
                .build();

        AudioAttributes attributesClick = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        clickSoundPool = new SoundPool.Builder()
                .setAudioAttributes(attributesClick)
                .setMaxStreams(32)
                .build();

        musicStreamVolume = 1f;


        addSounds();
        loadSounds();
        addClickSounds();
        loadClickSounds();
        // The file name is the package name plus "_preferences", the same file the default
        // preference manager uses, so settings screens and this class read the same keys.
        sharedPrefs = mContext.getSharedPreferences(
                mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor sharedEditor = sharedPrefs.edit();
        // Written on every construction, so it records when samples were last loaded.
        sharedEditor.putLong("Key_Last_Loaded_Sounds_Timestamp", System.currentTimeMillis());
        sharedEditor.apply();

        addMidiNotes();
    }

    /**
     * A fresh instance is built when none exists or when mSoundPool is null, which is the case
     * after releaseSoundPool. The context is only used if construction happens.
     */
    public static SoundManager getInstance(Context context) {
        if (instance == null || mSoundPool == null) {
            instance = new SoundManager(context);
        }
        return instance;
    }

    /**
     * Rebuilds unconditionally, so all notes and clicks load again even when the pools are still
     * working.
     */
    public static SoundManager forceNewInstance(Context context) {
        Log.v(LOG_TAG, "SoundManager forceNewInstance called");
        if (mSoundPool != null) {
            Log.v("SoundManager", "SoundManager releasing soundPool");
            mSoundPool.release();
            mSoundPool = null;
        }
        if (clickSoundPool != null) {
            clickSoundPool.release();
        }
        instance = new SoundManager(context);
        return instance;
    }

    /**
     * Fills positions 1 to 37 in semitone order, from BottomC through DoubleHighC. Each entry
     * pairs a display string, a raw sample and a view ID. Calling it again replaces entries by
     * key, so the size stays 37.
     */
    public void addSounds() {
        sounds.put(1, new Note(mContext.getString(R.string.BottomC), R.raw.bottom_c, 500, R.id.bottom_c));
        sounds.put(2, new Note(mContext.getString(R.string.BottomCSharp), R.raw.bottom_c_sharp, 500, R.id.bottom_c_s));
        sounds.put(3, new Note(mContext.getString(R.string.BottomD), R.raw.bottom_d, 500, R.id.bottom_d));
        sounds.put(4, new Note(mContext.getString(R.string.BottomDSharp), R.raw.bottom_d_sharp, 500, R.id.bottom_d_s));
        sounds.put(5, new Note(mContext.getString(R.string.BottomE), R.raw.bottom_e, 500, R.id.bottom_e));
        sounds.put(6, new Note(mContext.getString(R.string.BottomF), R.raw.bottom_f, 500, R.id.bottom_f));
        sounds.put(7, new Note(mContext.getString(R.string.BottomFSharp), R.raw.bottom_f_sharp, 500, R.id.bottom_f_s));
        sounds.put(8, new Note(mContext.getString(R.string.BottomG), R.raw.bottom_g, 500, R.id.bottom_g));
        sounds.put(9, new Note(mContext.getString(R.string.BottomGSharp), R.raw.bottom_g_sharp, 500, R.id.bottom_g_s));
        sounds.put(10, new Note(mContext.getString(R.string.BottomA), R.raw.bottom_a, 500, R.id.bottom_a));
        sounds.put(11, new Note(mContext.getString(R.string.BottomASharp), R.raw.bottom_a_sharp, 500, R.id.bottom_a_s));
        sounds.put(12, new Note(mContext.getString(R.string.BottomB), R.raw.bottom_b, 500, R.id.bottom_b));
        sounds.put(13, new Note(mContext.getString(R.string.MiddleC), R.raw.middle_c, 500, R.id.middle_c));
        sounds.put(14, new Note(mContext.getString(R.string.MiddleCSharp), R.raw.middle_c_sharp, 500, R.id.middle_c_s));
        sounds.put(15, new Note(mContext.getString(R.string.MiddleD), R.raw.middle_d, 500, R.id.middle_d));
        sounds.put(16, new Note(mContext.getString(R.string.MiddleDSharp), R.raw.middle_d_sharp, 500, R.id.middle_d_s));
        sounds.put(17, new Note(mContext.getString(R.string.MiddleE), R.raw.middle_e, 500, R.id.middle_e));
        sounds.put(18, new Note(mContext.getString(R.string.MiddleF), R.raw.middle_f, 500, R.id.middle_f));
        sounds.put(19, new Note(mContext.getString(R.string.MiddleFSharp), R.raw.middle_f_sharp, 500, R.id.middle_f_s));
        sounds.put(20, new Note(mContext.getString(R.string.MiddleG), R.raw.middle_g, 500, R.id.middle_g));
        sounds.put(21, new Note(mContext.getString(R.string.MiddleGSharp), R.raw.middle_g_sharp, 500, R.id.middle_g_s));
        sounds.put(22, new Note(mContext.getString(R.string.MiddleA), R.raw.middle_a, 500, R.id.middle_a));
        sounds.put(23, new Note(mContext.getString(R.string.MiddleASharp), R.raw.middle_a_sharp, 500, R.id.middle_a_s));
        sounds.put(24, new Note(mContext.getString(R.string.MiddleB), R.raw.middle_b, 500, R.id.middle_b));
        sounds.put(25, new Note(mContext.getString(R.string.HighC), R.raw.high_c, 500, R.id.high_c));
        sounds.put(26, new Note(mContext.getString(R.string.HighCSharp), R.raw.high_c_sharp, 500, R.id.high_c_s));
        sounds.put(27, new Note(mContext.getString(R.string.HighD), R.raw.high_d, 500, R.id.high_d));
        sounds.put(28, new Note(mContext.getString(R.string.HighDSharp), R.raw.high_d_sharp, 500, R.id.high_d_s));
        sounds.put(29, new Note(mContext.getString(R.string.HighE), R.raw.high_e, 500, R.id.high_e));
        sounds.put(30, new Note(mContext.getString(R.string.HighF), R.raw.high_f, 500, R.id.high_f));
        sounds.put(31, new Note(mContext.getString(R.string.HighFSharp), R.raw.high_f_sharp, 500, R.id.high_f_s));
        sounds.put(32, new Note(mContext.getString(R.string.HighG), R.raw.high_g, 500, R.id.high_g));
        sounds.put(33, new Note(mContext.getString(R.string.HighGSharp), R.raw.high_g_sharp, 500, R.id.high_g_s));
        sounds.put(34, new Note(mContext.getString(R.string.HighA), R.raw.high_a, 500, R.id.high_a));
        sounds.put(35, new Note(mContext.getString(R.string.HighASharp), R.raw.high_a_sharp, 500, R.id.high_a_s));
        sounds.put(36, new Note(mContext.getString(R.string.HighB), R.raw.high_b, 500, R.id.high_b));
        sounds.put(37, new Note(mContext.getString(R.string.DoubleHighC), R.raw.double_high_c, 500, R.id.double_high_c));
    }

    /**
     * A sample ID of 0 means the load failed, so that position is left out of soundsLoaded and
     * playSound tries to load it again later. The position i is also passed as load's priority
     * argument.
     */
    private void loadSounds() {

        for (int i = 1; i <= sounds.size(); i++) {

            Note note = sounds.get(i);
            if (mSoundPool != null && note != null) {
                int sampleID = mSoundPool.load(mContext, note.getSound(), i);
                //Play each loaded note once at low volume
                if (sampleID != 0) {
                    mSoundPool.play(sampleID, musicStreamVolume * 0.1f, musicStreamVolume * 0.1f, 1, 0, 1.0f);
                    soundsLoaded.put(i, sampleID);
                }
            }
        }

        hasLoadedSounds = true;
    }

    /**
     * Rebuilds the name-to-raw-sample map with the nine click sounds.
     */
    public void addClickSounds() {
        clickSounds = null;
        clickSounds = new HashMap<>();
        clickSounds.put(SOUND_SNARE_SOFT, R.raw.std_kit_sn_soft);
        clickSounds.put(SOUND_SNARE, R.raw.std_kit_sn);
        clickSounds.put(SOUND_SNARE_RIM, R.raw.std_kit_snare_rim);
        clickSounds.put(SOUND_CHH_SOFT, R.raw.std_kit_chh_soft);
        clickSounds.put(SOUND_CHH, R.raw.std_kit_chh);
        clickSounds.put(SOUND_OHH_SOFT, R.raw.std_kit_ohh_soft);
        clickSounds.put(SOUND_OHH, R.raw.std_kit_ohh);
        clickSounds.put(SOUND_METRONOME_CLICK, R.raw.std_kit_metronome_click);
        clickSounds.put(SOUND_METRONOME_BELL, R.raw.std_kit_metronome_bell);

    }

    /**
     * If the click pool is gone, a whole new instance is built instead (its constructor loads the
     * clicks). This object's clickSoundsLoaded is then left unchanged, and the method returns.
     */
    public void loadClickSounds() {

        if (clickSoundPool == null) {
            instance = new SoundManager(mContext);
            return;

        }

        // The map is replaced before the loop, so afterwards it holds only samples that loaded in
        // this call.
        clickSoundsLoaded = null;
        clickSoundsLoaded = new HashMap<>();
        for (Map.Entry<String, Integer> soundEntrySet : clickSounds.entrySet()) {
            int value = soundEntrySet.getValue();
            String key = soundEntrySet.getKey();
            int sampleID = 0;
            // An exception on one sample is swallowed, so the remaining clicks still load and the
            // failed name stays absent from clickSoundsLoaded.
            try {
                if (clickSoundPool != null) {
                    sampleID = clickSoundPool.load(mContext, value, 1);
                    //Play each loaded click sound once at low volume
                    if (sampleID != 0) {
                        clickSoundPool.play(sampleID, 0.1f, 0.1f, 1, 0, 1.0f);
                        clickSoundsLoaded.put(key, sampleID);
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Maps each MIDI code string to the same positions 1 to 37 that sounds uses, so an incoming
     * code can be turned into a position for playSound. The MIDI strings are static fields set
     * when the class loads, so they are already set when the constructor runs this.
     */
    public void addMidiNotes() {

        midiNotesToTag = null;
        midiNotesToTag = new HashMap<>();
        midiNotesToTag.put(MIDI_C3, 1);
        midiNotesToTag.put(MIDI_CSHARP3, 2);
        midiNotesToTag.put(MIDI_D3, 3);
        midiNotesToTag.put(MIDI_DSHARP3, 4);
        midiNotesToTag.put(MIDI_E3, 5);
        midiNotesToTag.put(MIDI_F3, 6);
        midiNotesToTag.put(MIDI_FSHARP3, 7);
        midiNotesToTag.put(MIDI_G3, 8);
        midiNotesToTag.put(MIDI_GSHARP3, 9);
        midiNotesToTag.put(MIDI_A3, 10);
        midiNotesToTag.put(MIDI_ASHARP3, 11);
        midiNotesToTag.put(MIDI_B3, 12);
        midiNotesToTag.put(MIDI_C4, 13);
        midiNotesToTag.put(MIDI_CSHARP4, 14);
        midiNotesToTag.put(MIDI_D4, 15);
        midiNotesToTag.put(MIDI_DSHARP4, 16);
        midiNotesToTag.put(MIDI_E4, 17);
        midiNotesToTag.put(MIDI_F4, 18);
        midiNotesToTag.put(MIDI_FSHARP4, 19);
        midiNotesToTag.put(MIDI_G4, 20);
        midiNotesToTag.put(MIDI_GSHARP4, 21);
        midiNotesToTag.put(MIDI_A4, 22);
        midiNotesToTag.put(MIDI_ASHARP4, 23);
        midiNotesToTag.put(MIDI_B4, 24);
        midiNotesToTag.put(MIDI_C5, 25);
        midiNotesToTag.put(MIDI_CSHARP5, 26);
        midiNotesToTag.put(MIDI_D5, 27);
        midiNotesToTag.put(MIDI_DSHARP5, 28);
        midiNotesToTag.put(MIDI_E5, 29);
        midiNotesToTag.put(MIDI_F5, 30);
        midiNotesToTag.put(MIDI_FSHARP5, 31);
        midiNotesToTag.put(MIDI_G5, 32);
        midiNotesToTag.put(MIDI_GSHARP5, 33);
        midiNotesToTag.put(MIDI_A5, 34);
        midiNotesToTag.put(MIDI_ASHARP5, 35);
        midiNotesToTag.put(MIDI_B5, 36);
        midiNotesToTag.put(MIDI_C6, 37);
    }

    /**
     * sound is a position in sounds, and velocity multiplies the stream volume, for example 0.5
     * halves both channels.
     */
    public void playSound(int sound, float velocity, boolean isPlayingChord) {

        // When nothing is loaded, a new instance is built. Because the pool and soundsLoaded are
        // static, the lookups below then use the rebuilt pool and map.
        if (soundsLoaded == null || mSoundPool == null || soundsLoaded.size() < 1) {
            Log.e("SoundManager", "Sound not already instantiated soundsLoaded:"
                    + soundsLoaded + " mSoundPool:" + mSoundPool + " reinstantiaing with context:" + mContext);
            instance = new SoundManager(mContext);
        }

        //Get the soundID for that note

        int soundID = 0;
        // On a miss, the sample is loaded now and its ID is stored even if it is 0. Later calls
        // then take the stored ID rather than loading again.
        if (soundsLoaded.containsKey(sound)) {
            soundID = soundsLoaded.get(sound);
        } else {
            //the sound was not already loaded into the sound pool.
            Note note = sounds.get(sound);
            soundID = mSoundPool.load(mContext, note.getSound(), sound);
            soundsLoaded.put(sound, soundID);
        }

        long timestamp = System.currentTimeMillis();

        long timeBetweenNotes = timestamp - lastPlayedTimestamp;
        Log.v("SoundManager", "timeBetweenNotes:" + timeBetweenNotes);
        // Stream IDs are treated as consecutive numbers. With currentStreamId 10, streams 7, 6, 5
        // and 4 are stopped while 8, 9 and 10 keep ringing, so about three recent notes overlap.
        if (mSoundPool != null && currentStreamId != 0) {
            mSoundPool.stop(currentStreamId - 3);
            mSoundPool.stop(currentStreamId - 4);
            mSoundPool.stop(currentStreamId - 5);
            mSoundPool.stop(currentStreamId - 6);
        }

        if (mSoundPool != null && soundID != 0) {

            // A static flag in MenuActivity chooses between panned and centred playback.
            if (MenuActivity.isStereo) {
                float rVolume = 1.0f;
                float lVolume = 1.0f;

                //Pan the note by its distance from position 18
                int stereoValue = Math.abs(sound - 18);
                // Pan is linear in the key: key 1 gives left 37/40 = 0.925 and right 0.075, key 18
                // gives 0.5 on both, key 19 gives right 21/40 = 0.525, and key 37 gives right
                // 0.975. This branch scales by velocity only and ignores musicStreamVolume.
                if (sound <= 18) {
                    lVolume = (float) (stereoValue + 20) / 40;
                    rVolume = 1 - lVolume;

                } else {
                    rVolume = (float) (stereoValue + 20) / 40;
                    lVolume = 1 - rVolume;
                }
                // A failed play returns 0, so currentStreamId becomes 0 and the next call skips
                // the stop block.
                currentStreamId = mSoundPool.play(soundID, lVolume * velocity, rVolume * velocity,
                        1, 0, 1.0f);
            } else {
                // Both channels get the same level, for example velocity 0.8 with
                // musicStreamVolume 1 plays at 0.8 left and right.
                currentStreamId = mSoundPool.play(soundID, musicStreamVolume * velocity, musicStreamVolume * velocity,
                        1, 0, 1.0f);
            }

            // Position and time are recorded only when a non-zero sample ID was played.
            lastNotePos = sound;
            lastPlayedTimestamp = timestamp;


        }
    }

    /**
     * Changes only the most recent note stream, and sets both channels to the same level. A panned
     * note becomes centred, for example key 1 goes from 0.925/0.075 to v/v.
     */
    public void stacattoFade(float velocity) {

        mSoundPool.setVolume(currentStreamId, musicStreamVolume * velocity, musicStreamVolume * velocity);
    }

    /**
     * autoPause pauses every stream in the note pool. The stops then end the current stream and
     * the six IDs below it.
     */
    public void stopSounds() {

        if (mSoundPool != null) {
            mSoundPool.autoPause();
            mSoundPool.stop(currentStreamId);
            mSoundPool.stop(currentStreamId - 1);
            mSoundPool.stop(currentStreamId - 2);
            mSoundPool.stop(currentStreamId - 3);
            mSoundPool.stop(currentStreamId - 3);
            mSoundPool.stop(currentStreamId - 4);
            mSoundPool.stop(currentStreamId - 5);
            mSoundPool.stop(currentStreamId - 6);
        }
    }

    /**
     * Returns null for a position outside the table.
     */
    public Note getNote(int sound) {
        return sounds.get(sound);
    }

    /**
     * Scans every entry using Note.equals and keeps the last matching key. With no match the
     * result stays 1, which is BottomC's position, so an unknown note cannot be told apart from
     * BottomC.
     */
    public int getNotePosition(Note note) {
        int pos = 1;
        for (HashMap.Entry<Integer, Note> entry : sounds.entrySet()) {
            if (entry.getValue().equals(note))
                pos = entry.getKey();
        }

        return pos;
    }

    /**
     * Duplicates collapse according to Note's equals and hashCode, and the order follows HashSet,
     * not position.
     */
    public Set<Note> getAllNotes() {

        Set<Note> all = new HashSet<>();
        for (HashMap.Entry<Integer, Note> entry : sounds.entrySet()) {
            all.add(entry.getValue());
        }
        return all;
    }

    /**
     * Both pools are nulled, so the next getInstance rebuilds everything. playSound also rebuilds,
     * through its empty-pool check.
     */
    public void releaseSoundPool() {

        if (mSoundPool != null) {
            Log.v("SoundManager", "releasing soundPools");
            mSoundPool.release();
            mSoundPool = null;
        }
        if (clickSoundPool != null) {
            Log.v("SoundManager", "releasing soundPools");
            clickSoundPool.release();
            clickSoundPool = null;
        }
    }

    /**
     * Stores the given tempo, volume and beats, which a running click thread picks up on its next
     * beat because it reads these static fields in every loop. If no thread exists or the last one
     * has terminated, startClick runs and replaces these three values with the ones in
     * preferences.
     */
    public void updateClick(int bpm, float volume, int beatsInBar, String activityname) {

        clickBpm = bpm;
        clickVolume = volume;
        clickBeatsInBar = beatsInBar;
        if (sharedPrefs == null) {
            sharedPrefs = mContext.getSharedPreferences(
                    mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        // Defaults come from MenuActivity when the keys are absent.
        clickOnBarSound = sharedPrefs.getString("Key_On_Bar_Sound", MenuActivity.defaultOnBarSound);
        clickOnBeatSound = sharedPrefs.getString("Key_On_Beat_Sound", MenuActivity.defaultOnBeatSound);

        if (clickThread != null && clickThread.getState() == Thread.State.TERMINATED) {
            startClick(mContext, activityname);
        } else if (clickThread == null) {
            startClick(mContext, activityname);
        }
    }

    /**
     * Tempo, volume and time signature are stored as strings and parsed here. A non-numeric value
     * throws NumberFormatException before any thread is touched.
     */
    public void startClick(final Context context, final String activityname) {

        if (sharedPrefs == null) {
            sharedPrefs = context.getSharedPreferences(
                    context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }

        clickBpm = Integer.parseInt(sharedPrefs.getString("Click_B_P_M", "120"));
        clickVolume = Float.parseFloat(sharedPrefs.getString("Click_Volume", "0.5"));
        String beatName = sharedPrefs.getString("Click_Beat", "4-4");
        // Takes the number before the dash, so "4-4" gives 4 and "3-4" gives 3. A value beginning
        // with 0 selects free mode.
        clickBeatsInBar = Integer.parseInt(beatName.split("-")[0]);


        // The old thread is woken from its beat's sleep, sees the flag is false and stops within
        // the 1 s wait, at any tempo.
        if (clickThread != null && clickThread.isAlive()) {
            // The flag is cleared before the interrupt, so the woken thread leaves its loop
            // instead of clicking again. The caller is then blocked for the one-second wait.
            isClickDesired = false;
            clickThread.interrupt();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        clickThread = new Thread() {
            @Override
            public void run() {
                int soundId;
                // The flag is raised inside run. A stopClick that lands before this line is
                // therefore overridden.
                isClickDesired = true;
                long counter = 0;
                // The system music volume is read once per thread. At 9 of 15 the fraction is 0.6,
                // so clickVolume 0.5 plays at 0.3. Changes to the device volume apply only to the
                // next thread.
                float volFraction = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) /
                        mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // These keep their last matched IDs between beats. If a preference names a sound
                // not in clickSoundsLoaded, the previous ID is reused, or 0 if nothing has matched
                // yet.
                int onBarSoundId = 0;
                int onBeatSoundId = 0;
                while (isClickDesired) {
                    // Read on every beat, so a sound changed in settings is heard on the next beat
                    // without restarting.
                    clickOnBarSound = sharedPrefs.getString("Key_On_Bar_Sound", MenuActivity.defaultOnBarSound);
                    clickOnBeatSound = sharedPrefs.getString("Key_On_Beat_Sound", MenuActivity.defaultOnBeatSound);


                    if (clickSoundsLoaded != null) {
                        if (clickOnBeatSound == null || clickOnBarSound == null) {
                            clickOnBeatSound = SOUND_CHH_SOFT;
                            clickOnBarSound = SOUND_CHH;
                        }
                        if (clickSoundsLoaded.containsKey(clickOnBarSound)) {
                            onBarSoundId = clickSoundsLoaded.get(clickOnBarSound);
                        }

                        if (clickSoundsLoaded.containsKey(clickOnBeatSound)) {
                            onBeatSoundId = clickSoundsLoaded.get(clickOnBeatSound);
                        }
                    }
                    Log.v(LOG_TAG, "clickOnBarSound=" + clickOnBarSound + " clickOnBeatSound="
                            + clickOnBeatSound + " onBarSoundId:" + onBarSoundId + " onBeatSoundId:" + onBeatSoundId);

                    // Same countdown as for notes: the three newest click streams are kept and the
                    // four below them are stopped.
                    clickSoundPool.stop(clickStreamId - 3);
                    clickSoundPool.stop(clickStreamId - 4);
                    clickSoundPool.stop(clickStreamId - 5);
                    clickSoundPool.stop(clickStreamId - 6);

                    // With beatsInBar 3, counters 0, 3, 6 play the bar sound with the red light,
                    // and the others play the beat sound with the green light.
                    if (clickBeatsInBar == 0) {
                        //Change the mode to Free mode so all beats are the same and equal the on Beat Click
                        soundId = onBeatSoundId;
                        clickStreamId = clickSoundPool.play(soundId,
                                clickVolume * volFraction, clickVolume * volFraction,
                                1, 0, 1.0f);
                        // The light methods are called from this background thread, and only when
                        // the caller passed "JamActivity".
                        if ("JamActivity".equals(activityname)) {
                            JamActivity.greenLight();
                        }
                    } else if (clickBeatsInBar != 0 && (counter % clickBeatsInBar) == 0) {
                        soundId = onBarSoundId;
                        clickStreamId = clickSoundPool.play(soundId,
                                clickVolume * volFraction, clickVolume * volFraction,
                                1, 0, 1.0f);
                        if ("JamActivity".equals(activityname)) {
                            JamActivity.redLight();
                        }

                    } else {
                        soundId = onBeatSoundId;
                        clickStreamId = clickSoundPool.play(soundId,
                                clickVolume * volFraction, clickVolume * volFraction,
                                1, 0, 1.0f);
                        if ("JamActivity".equals(activityname)) {
                            JamActivity.greenLight();
                        }
                    }

                    // Milliseconds per beat: 120 bpm gives 500 ms and 100 bpm gives 600 ms. The
                    // lookup and play time add a little to each period. At 0 bpm the float
                    // division gives infinity, which casts to Long.MAX_VALUE, so the thread waits
                    // until interrupted.
                    long sleep = (long) (60000f / clickBpm);

                    try {
                        // An interrupt only cuts the wait short. The loop then rechecks
                        // isClickDesired.
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {

                    }

                    counter++;
                }
            }
        };

        clickThread.start();

    }

    /**
     * The thread is not interrupted, so it stops after its current sleep, up to one beat later,
     * and plays nothing more.
     */
    public void stopClick() {

        isClickDesired = false;
    }

    /**
     * autoPause here pauses every stream in the click pool.
     */
    public void stopClickImmediately() {
        // Clearing the flag first keeps the sleeping thread from clicking again when it wakes. The
        // pool is then paused and the latest click streams are stopped.
        stopClick();

        if (clickSoundPool != null) {
            clickSoundPool.autoPause();
            clickSoundPool.stop(clickStreamId);
            clickSoundPool.stop(clickStreamId - 1);
            clickSoundPool.stop(clickStreamId - 2);
            clickSoundPool.stop(clickStreamId - 3);
            clickSoundPool.stop(clickStreamId - 3);
            clickSoundPool.stop(clickStreamId - 4);
            clickSoundPool.stop(clickStreamId - 5);
            clickSoundPool.stop(clickStreamId - 6);
        }
    }

    //Midi Codes
    public static String MIDI_C3 = "0x30";
    /**
     * The MIDI code strings are used only as keys of midiNotesToTag, with one code per position
     * from C3 up to C6.
     */
    public static String MIDI_CSHARP3 = "0x31";
    public static String MIDI_D3 = "0x32";
    public static String MIDI_DSHARP3 = "0x33";
    public static String MIDI_E3 = "0x34";
    public static String MIDI_F3 = "0x35";
    public static String MIDI_FSHARP3 = "0x36";
    public static String MIDI_G3 = "0x37";
    public static String MIDI_GSHARP3 = "0x38";
    public static String MIDI_A3 = "0x39";
    public static String MIDI_ASHARP3 = "0x3A";
    public static String MIDI_B3 = "0x3B";
    public static String MIDI_C4 = "0x3C";
    public static String MIDI_CSHARP4 = "0x3D";
    public static String MIDI_D4 = "0x3E";
    public static String MIDI_DSHARP4 = "0x3F";
    public static String MIDI_E4 = "0x40";
    public static String MIDI_F4 = "0x41";
    public static String MIDI_FSHARP4 = "0x42";
    public static String MIDI_G4 = "0x43";
    public static String MIDI_GSHARP4 = "0x44";
    public static String MIDI_A4 = "0x45";
    public static String MIDI_ASHARP4 = "0x46";
    public static String MIDI_B4 = "0x47";
    public static String MIDI_C5 = "0x48";
    public static String MIDI_CSHARP5 = "0x49";
    public static String MIDI_D5 = "0x4A";
    public static String MIDI_DSHARP5 = "0x4B";
    public static String MIDI_E5 = "0x4C";
    public static String MIDI_F5 = "0x4D";
    public static String MIDI_FSHARP5 = "0x4E";
    public static String MIDI_G5 = "0x4F";
    public static String MIDI_GSHARP5 = "0x50";
    public static String MIDI_A5 = "0x51";
    public static String MIDI_ASHARP5 = "0x52";
    public static String MIDI_B5 = "0x53";
    public static String MIDI_C6 = "0x54";

    /**
     * Replaced by addMidiNotes on every construction. Until an instance exists it is empty.
     */
    public static HashMap<String, Integer> midiNotesToTag = new HashMap<>();

}
