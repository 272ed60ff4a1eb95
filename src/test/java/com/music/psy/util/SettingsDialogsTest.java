/*
 * Robolectric tests of the dialogs that Settings opens, and of the free tone list adapter.
 * clipPlays registers a 300 ms clip with ShadowMediaPlayer so preview players have something to
 * play. The volume test ties the dialog's seek bar to the music stream and the "AudioVolume"
 * preference. The tone test applies "Sexy Lady" as ringtone, notification or both and checks the
 * copied files, the media store inserts and the system settings. The adapter test checks a
 * recycled row. After each test, deleteCopies removes the copied files and any folders left empty.
 */
package com.music.psy.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.DialogPreference;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.psy.R;
import com.music.psy.activity.Settings;
import com.music.psy.activity.SettingsTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The dialogs that Settings opens: the effects volume and the free tones. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void clipPlays(String clip) {
        // MediaInfo(300, 0) is a 300 ms duration with no preparation delay, for a player given
        // this raw resource URI.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.music.psy/raw/" + clip),
                new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @Test
    public void volumeBarShowsAndSavesAudioVolume() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Volume 7 gives an expected bar of 700 / max rounded; with a maximum of 15, that is
        // 46.67, so 47.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        clipPlays("intro4");
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        // Before a first save, the bar shows the stream's volume as a percentage; then the saved value.
        SettingsTest.clickPreference(settings, "audio_volume");
        DialogPreference preference = (DialogPreference) settings.findPreference("audio_volume");
        SeekBar bar = (SeekBar) preference.getDialog().findViewById(R.id.volumePickerBar);
        assertEquals(Math.round(700f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)), bar.getProgress());

        bar.setProgress(80);
        // The listener is called by hand with fromUser true, as a drag would call it.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
        // 80 % of the maximum, truncated; with a maximum of 15, that is 12.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8f),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The preview player is taken before OK so the test can check that it has ended
        // afterwards.
        MediaPlayer sample = ((VolumeControlDialog) preference).previewPlayer;
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sample).getState());
        // The bar's value is saved as a float percentage.
        assertEquals(80f, context.getSharedPreferences("psy_settings", 0).getFloat("AudioVolume", 0), 0);
        SettingsTest.clickPreference(settings, "audio_volume");
        // After a save, the reopened bar shows the saved 80, not the stream volume.
        assertEquals(80, ((SeekBar) preference.getDialog().findViewById(R.id.volumePickerBar)).getProgress());
    }

    /** Taps the apply button of the "Sexy Lady" free tone row; returns the dialog it opens. */
    private ApplyFreeToneDialog openSexyLady(Settings settings) {
        ListAdapter adapter = settings.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == settings.findPreference("free_tone_2")) {
                // The row's button is clicked on a newly inflated row view, not on one on screen.
                adapter.getView(i, null, settings.getListView()).findViewById(R.id.freeToneBtn).performClick();
            }
        }
        ApplyFreeToneDialog dialog = (ApplyFreeToneDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The preview starts playing as soon as the dialog opens.
        assertTrue(dialog.previewPlayer.isPlaying());
        assertEquals("Apply Sexy Lady as...", ((TextView) dialog.findViewById(R.id.applyToneHeader)).getText());
        return dialog;
    }

    private File copy(String type) {
        // The copy goes to the ExternalPersistantRingtoneDir string plus the type folder, in a
        // file named "sexy_lady".
        return new File(context.getString(R.string.ExternalPersistantRingtoneDir) + type, "sexy_lady");
    }

    @Test
    public void freeToneIsAppliedAsRingtoneNotificationOrBoth() throws Exception {
        clipPlays("sexy_lady");
        ContentResolver resolver = context.getContentResolver();
        ShadowContentResolver media = shadowOf(resolver);
        // A media store that takes file paths, as it does for this app (written before scoped
        // storage), and holds no such sound yet.
        ShadowContentResolver.registerProviderInternal("media", null);
        // An empty cursor, so lookups find no existing entry for the tone.
        media.setCursor(new RoboCursor());
        byte[] clip;
        try (InputStream in = context.getResources().openRawResource(R.raw.sexy_lady)) {
            clip = in.readAllBytes();
        }
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();

        int[] rows = {R.id.applyLayoutRingtone, R.id.applyLayoutNotification, R.id.applyLayoutAll};
        boolean[][] sets = {{true, false}, {false, true}, {true, true}}; // ringtone, notification
        String[] settingNames = {"ringtone", "notification_sound"};
        String[] dirs = {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS};
        for (int r = 0; r < rows.length; r++) {
            for (String name : settingNames) {
                // Both settings are cleared before each row, so a setting the row must not touch
                // reads null.
                android.provider.Settings.System.putString(resolver, name, null);
            }
            ApplyFreeToneDialog dialog = openSexyLady(settings);
            // before indexes this row's first insert; the inserts are used in order, ringtone then
            // notification, and the final check rules out extra ones.
            int before = media.getInsertStatements().size();
            dialog.findViewById(rows[r]).performClick();
            assertFalse(dialog.isShowing());
            List<ShadowContentResolver.InsertStatement> inserts = media.getInsertStatements();
            for (int t = 0; t < 2; t++) {
                String set = android.provider.Settings.System.getString(resolver, settingNames[t]);
                if (!sets[r][t]) {
                    assertNull(set);
                    continue;
                }
                // The copy must be byte-for-byte the raw clip.
                assertArrayEquals(clip, Files.readAllBytes(copy(dirs[t]).toPath()));
                ContentValues values = inserts.get(before++).getContentValues();
                assertEquals(copy(dirs[t]).getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
                assertEquals(Long.valueOf(clip.length), values.getAsLong(MediaStore.MediaColumns.SIZE));
                // The setting holds the content URI for that path followed by "/" and an id.
                assertTrue(set.startsWith(MediaStore.Audio.Media.getContentUriForPath(copy(dirs[t]).getPath()) + "/"));
            }
            assertEquals(before, inserts.size());
        }

        ApplyFreeToneDialog dialog = openSexyLady(settings);
        int inserted = media.getInsertStatements().size();
        // The tone has played to its end
        MediaPlayer preview = dialog.previewPlayer;
        // One second is past the 300 ms clip, so the preview plays to its end.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        dialog.findViewById(R.id.freeToneDismiss).performClick();
        assertFalse(dialog.isShowing());
        // Dismissing adds no insert, and the preview player ends.
        assertEquals(inserted, media.getInsertStatements().size());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());
    }

    @Test
    public void recycledToneRowShowsItsOwnName() {
        ApplyFreeToneListAdapter adapter = new ApplyFreeToneListAdapter(context);
        ListView list = new ListView(context);

        // Row 0's view is passed as the convertView for position 1, so the recycled row must show
        // the name at index 1.
        View row = adapter.getView(1, adapter.getView(0, null, list), list);

        assertEquals(adapter.names[1], ((TextView) row.findViewById(R.id.optionNameTxt)).getText().toString());
    }

    @After
    public void deleteCopies() {
        for (String type : new String[] {Environment.DIRECTORY_RINGTONES, Environment.DIRECTORY_NOTIFICATIONS}) {
            File file = copy(type);
            file.delete();
            // Each parent folder is deleted while it is empty; delete fails on a folder with files
            // in it, which ends the loop.
            for (File dir = file.getParentFile(); dir != null && dir.delete(); dir = dir.getParentFile()) {
            }
        }
    }
}
