/*
 * Drives SettingsActivity through Robolectric and checks it against the shared preferences
 * returned by LaunchTest.prefs(). Tests move seek bars, pick items from alert dialogs and click
 * check boxes and buttons, then read back both the stored values and the text of the activity's
 * views. The values are read straight after each control changes, which shows the activity writes
 * preferences from its listeners and not on exit. A second activity built over the same
 * preferences checks that saved values are loaded back into the controls.
 */
package com.soldador.themelodymaster.psajf;

import static com.soldador.themelodymaster.psajf.LaunchTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldador.themelodymaster.psajf.ui.activities.ClickActivity;
import com.soldador.themelodymaster.psajf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.psajf.ui.activities.SettingsActivity;
import com.soldador.themelodymaster.psajf.ui.managers.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views exist and their listeners are attached. Each call builds a fresh instance that reads
     * whatever preferences are stored at that moment.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * SeekBar.setProgress calls the bar's change listener (with fromUser false), so the activity's
     * save-and-relabel path runs just as it would for a drag.
     */
    private static void slide(SettingsActivity settings, int id, int progress) {
        ((SeekBar) settings.findViewById(id)).setProgress(progress);
    }

    private static String text(SettingsActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static int progress(SettingsActivity settings, int id) {
        return ((SeekBar) settings.findViewById(id)).getProgress();
    }

    /**
     * The button opens an AlertDialog list, and clicking by index in the most recently shown
     * dialog mimics the user's pick. The item index must lie within that dialog's list.
     */
    private static void choose(SettingsActivity settings, int buttonId, int item) {
        settings.findViewById(buttonId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void controlsSaveAtOnceAndShowAgainOnReopen() {
        SettingsActivity settings = open();
        // Worked mapping: key size progress 75 is stored as "1.5" and shown as 150%, so the factor
        // is progress/50. Speed progress 60 is stored as "120", twice the progress. Volume and the
        // autoclose timer in ms are stored as the raw progress.
        slide(settings, R.id.keySizeSeekBar, 75);
        slide(settings, R.id.volumeSeekBar, 40);
        slide(settings, R.id.speedSeekBar, 60);
        slide(settings, R.id.autocloseTimerSeekBar, 2500);
        choose(settings, R.id.noteNamesChangebutton, 1);
        choose(settings, R.id.vibrationChangebutton, 3);
        // Each click toggles its box once. The asserts below imply that highlight and MIDI started
        // unchecked and that autoscroll and auto-close started checked.
        settings.findViewById(R.id.highlightAllNotesCheckBox).performClick();
        settings.findViewById(R.id.autoscrollCheckBox).performClick();
        settings.findViewById(R.id.autoCloseCheckBox).performClick();
        settings.findViewById(R.id.midiEnabledCheckBox).performClick();

        // Read before any pause or reopen, so these values must have been written by the control
        // listeners themselves.
        SharedPreferences prefs = prefs();
        assertEquals("1.5", prefs.getString("Key_Size", null));
        assertEquals("40", prefs.getString("Key_Play_Along_Volume", null));
        assertEquals("120", prefs.getString("Key_Play_Along_Speed", null));
        assertEquals(2500, prefs.getInt("Key_Autoclose_Timer", 0));
        assertEquals(1, prefs.getInt("Key_Note_Name_Idx", 0));
        assertEquals("Strong", prefs.getString("Key_Haptic_Feedback", null));
        assertTrue(prefs.getBoolean("Key_Highlight_All_Notes", false));
        assertFalse(prefs.getBoolean("Key_Autoscroll", true));
        assertFalse(prefs.getBoolean("Key_Game_Dialog_Auto_Close", true));
        assertTrue(prefs.getBoolean("Key_Midi_Enabled", false));

        // A second instance over the same stored preferences; its controls must show the values
        // set above, e.g. 2500 ms shown as "2.5s".
        SettingsActivity reopened = open();
        assertEquals(75, progress(reopened, R.id.keySizeSeekBar));
        assertEquals(40, progress(reopened, R.id.volumeSeekBar));
        assertEquals(60, progress(reopened, R.id.speedSeekBar));
        assertEquals(2500, progress(reopened, R.id.autocloseTimerSeekBar));
        assertEquals("150%", text(reopened, R.id.keySizePercentage));
        assertEquals("120%", text(reopened, R.id.speedPercentage));
        assertEquals("2.5s", text(reopened, R.id.autocloseTimerSec));
        assertEquals(MenuActivity.noteNamesValues[1], text(reopened, R.id.noteNamesTextView));
        assertEquals("Strong", text(reopened, R.id.vibrationTextView));
        assertTrue(((CheckBox) reopened.findViewById(R.id.highlightAllNotesCheckBox)).isChecked());
        assertFalse(((CheckBox) reopened.findViewById(R.id.autoscrollCheckBox)).isChecked());
    }

    @Test
    public void slidersKeepTheirFloors() {
        SettingsActivity settings = open();
        // Each progress here lies below its control's floor. Key size 5 would be 0.1 but is stored
        // as 0.3 (30%). Volume 3 and speed 3 (×2 = 6) are raised to 10. 200 ms is raised to 1000
        // ms and shown as "1.0s". Both the stored value and the label carry the floored number.
        slide(settings, R.id.keySizeSeekBar, 5);
        slide(settings, R.id.volumeSeekBar, 3);
        slide(settings, R.id.speedSeekBar, 3);
        slide(settings, R.id.autocloseTimerSeekBar, 200);

        assertEquals("0.3", prefs().getString("Key_Size", null));
        assertEquals("30%", text(settings, R.id.keySizePercentage));
        assertEquals("10", prefs().getString("Key_Play_Along_Volume", null));
        assertEquals("10%", text(settings, R.id.volumePercentage));
        assertEquals("10", prefs().getString("Key_Play_Along_Speed", null));
        assertEquals("10%", text(settings, R.id.speedPercentage));
        assertEquals(1000, prefs().getInt("Key_Autoclose_Timer", 0));
        assertEquals("1.0s", text(settings, R.id.autocloseTimerSec));
    }

    @Test
    public void layoutDefaultsShowMenuDefaultsWhenNothingIsStored() {
        // With nothing saved, the controls fall back to the layout progress and the MenuActivity
        // defaults; key size progress 50 maps to 100%.
        SettingsActivity settings = open();

        assertEquals(50, progress(settings, R.id.keySizeSeekBar));
        assertEquals("100%", text(settings, R.id.keySizePercentage));
        assertEquals(Integer.parseInt(MenuActivity.defaultVolume), progress(settings, R.id.volumeSeekBar));
        assertEquals(MenuActivity.defaultSpeed + "%", text(settings, R.id.speedPercentage));
        assertEquals(MenuActivity.defaultAutocloseTimerMS, progress(settings, R.id.autocloseTimerSeekBar));
        assertEquals(MenuActivity.noteNamesValues[MenuActivity.defaultNoteNamesIdx], text(settings, R.id.noteNamesTextView));
        assertEquals(MenuActivity.defaultHapticFeedback, text(settings, R.id.vibrationTextView));
        assertEquals(MenuActivity.defaultAutoscroll, ((CheckBox) settings.findViewById(R.id.autoscrollCheckBox)).isChecked());
    }

    @Test
    public void resetWritesEveryDefault() {
        // commit() writes synchronously, so every key holds a non-default value before the
        // activity reads preferences at launch. That includes the onboarding flag, the bar and
        // beat sounds and the three click settings.
        prefs().edit().putString("Key_Size", "2.0").putString("Key_Play_Along_Volume", "20").putString("Key_Play_Along_Speed", "40")
                .putInt("Key_Autoclose_Timer", 9000).putInt("Key_Note_Name_Idx", 2).putString("Key_Haptic_Feedback", "Off")
                .putBoolean("Key_Highlight_All_Notes", true).putBoolean("Key_Autoscroll", false)
                .putBoolean("Key_Game_Dialog_Auto_Close", false).putBoolean("Key_Midi_Enabled", true).putInt("Key_Lick_Idx", 3)
                .putBoolean("Key_Is_On_Boarding", false).putString("Key_On_Bar_Sound", SoundManager.SOUND_SNARE)
                .putString("Key_On_Beat_Sound", SoundManager.SOUND_SNARE_RIM).putString("Click_B_P_M", "90")
                .putString("Click_Volume", "0.9").putString("Click_Beat", "3-4").commit();
        SettingsActivity settings = open();

        settings.findViewById(R.id.resetButton).performClick();

        SharedPreferences prefs = prefs();
        // Fallbacks such as -1 for the indexes and false for Key_Is_On_Boarding cannot equal the
        // expected values, so those asserts fail if reset removes a key instead of writing it.
        assertEquals("1.0", prefs.getString("Key_Size", null));
        assertEquals(MenuActivity.defaultVolume, prefs.getString("Key_Play_Along_Volume", null));
        assertEquals(MenuActivity.defaultSpeed, prefs.getString("Key_Play_Along_Speed", null));
        assertEquals(MenuActivity.defaultAutocloseTimerMS, prefs.getInt("Key_Autoclose_Timer", 0));
        assertEquals(MenuActivity.defaultNoteNamesIdx, prefs.getInt("Key_Note_Name_Idx", -1));
        assertEquals(MenuActivity.defaultHapticFeedback, prefs.getString("Key_Haptic_Feedback", null));
        assertEquals(MenuActivity.defaultHighlightAllNotes, prefs.getBoolean("Key_Highlight_All_Notes", true));
        assertEquals(MenuActivity.defaultAutoscroll, prefs.getBoolean("Key_Autoscroll", false));
        assertEquals(MenuActivity.defaultGameDialogAutoClose, prefs.getBoolean("Key_Game_Dialog_Auto_Close", false));
        assertEquals(MenuActivity.defaultIsMidiEnabled, prefs.getBoolean("Key_Midi_Enabled", true));
        assertEquals(MenuActivity.defaultLickIdx, prefs.getInt("Key_Lick_Idx", -1));
        assertTrue(prefs.getBoolean("Key_Is_On_Boarding", false));
        assertEquals(SoundManager.SOUND_CHH, prefs.getString("Key_On_Bar_Sound", null));
        assertEquals(SoundManager.SOUND_CHH_SOFT, prefs.getString("Key_On_Beat_Sound", null));
        assertEquals("120", prefs.getString("Click_B_P_M", null));
        assertEquals("0.5", prefs.getString("Click_Volume", null));
        assertEquals("4-4", prefs.getString("Click_Beat", null));
        // Reset also refreshes the labels: key size reads 100% again and the timer label reads
        // "3.0s".
        assertEquals("100%", text(settings, R.id.keySizePercentage));
        assertEquals("3.0s", text(settings, R.id.autocloseTimerSec));
    }

    @Test
    public void buttonsOpenMetronomeReloadSoundsSendIntentsAndGoBack() throws Exception {
        SettingsActivity settings = open();
        settings.findViewById(R.id.clickSettingsButton).performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // later call reads the next started intent.
        assertEquals(ClickActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // The test does not wait on the reload itself. The loop polls the static field instance
        // every 50 ms, up to 50 times (about 2.5 s), until it differs from the object captured
        // here.
        Object before = SoundManager.getInstance(settings);
        settings.findViewById(R.id.reloadSoundsButton).performClick();
        for (int i = 0; i < 50 && ReflectionHelpers.getStaticField(SoundManager.class, "instance") == before; i++) {
            Thread.sleep(50);
        }
        assertNotSame(before, ReflectionHelpers.getStaticField(SoundManager.class, "instance"));

        settings.findViewById(R.id.suggestButton).performClick();
        Intent suggest = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, suggest.getAction());
        assertEquals("market.android.com", suggest.getData().getHost());
        settings.findViewById(R.id.privacyPolicyButton).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(settings).getNextStartedActivity().getAction());

        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // for any intent nothing resolves, which drives both buttons into their toast fallbacks.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.findViewById(R.id.suggestButton).performClick();
        assertEquals("Unable to perform task. No third party application found.", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.privacyPolicyButton).performClick();
        assertEquals("Unable to open Privacy Policy. Get in touch with developers.", ShadowToast.getTextOfLatestToast());

        // The back arrow finishes the activity instead of starting another one.
        settings.findViewById(R.id.back_arrow_view).performClick();
        assertTrue(settings.isFinishing());
    }
}
