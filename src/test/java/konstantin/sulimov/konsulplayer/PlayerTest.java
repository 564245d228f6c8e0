/*
 * Tests ViewVideoActivity and its controller under Robolectric. Covered are stepping through a
 * three-file playlist, a media store URI, keeping the position across recreation and stop, a file
 * that can't be opened, the controller's buttons, seeking, volume and subtitle timing. setUp
 * indexes three 10-second videos and records each MediaPlayer as it is created, so player() is the
 * newest one and the list's size counts how many were made. AsyncTask background work runs at once
 * while its results still wait for the main looper, so every helper that acts idles the looper
 * before anything is checked.
 */
package konstantin.sulimov.konsulplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;

/** The player, its controller and the subtitles. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the create listener in creation order; the last entry is the player in use.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
    /**
     * Holds a.mp4, b.mp4 and c.mp4 at indexes 0 to 2, indexed in that order, and is passed whole
     * as the playlist.
     */
    private final ArrayList<String> paths = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.register();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[]{"a.mp4", "b.mp4", "c.mp4"}) {
            paths.add(DeviceSupport.newVideo(tmp.getRoot(), name, 10000, resolver).getAbsolutePath());
        }
        // The players act as a device's do in a state that doesn't allow the call.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
        // Background work of the app's AsyncTasks runs at once; their results still come
        // through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Starting at b.mp4, the middle of the list, lets both forward and backward be checked for
     * wrapping.
     */
    private ViewVideoActivity playSecond() {
        return DeviceSupport.play(new Intent(RuntimeEnvironment.getApplication(),
                ViewVideoActivity.class).putExtra("FilePath", paths.get(1))
                .putStringArrayListExtra("ListFilePath", paths).putExtra("ListPos", 1));
    }

    private MediaPlayer player() {
        return players.get(players.size() - 1);
    }

    /**
     * Asserts that playback is running before returning the source, so each use also proves that
     * the file is playing.
     */
    private String playing() {
        assertTrue(player().isPlaying());
        return shadowOf(player()).getDataSource().toString();
    }

    private static void tap(ViewVideoActivity activity) {
        // One ACTION_DOWN is enough for the activity to toggle its controller.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        // Moves the main looper's clock ahead, running every delayed post that falls due within
        // that time; playback end, auto-hide and subtitle changes all advance this way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Shows the controller and returns it; it lives in a PopupWindow. */
    private static MediaController controller(ViewVideoActivity activity) {
        // The tap toggles the controller, so this returns a shown controller only when it was
        // hidden before.
        tap(activity);
        return (MediaController) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
    }

    private static String path(String dataSource) {
        // Turns a path into the same form the shadow player records as its data source, so the two
        // compare equal.
        return DataSource.toDataSource(dataSource).toString();
    }

    @Test
    public void playsStepsThroughListScalesEndsAndExits() {
        ViewVideoActivity activity = playSecond();
        assertEquals(path(paths.get(1)), playing());

        MediaController controller = controller(activity);
        View forward = controller.findViewById(R.id.btn_forward);
        View backward = controller.findViewById(R.id.btn_backward);
        click(forward);
        assertEquals(path(paths.get(2)), playing());
        // From c, forward wraps to a, and backward from a wraps back to c.
        click(forward);
        assertEquals(path(paths.get(0)), playing());
        click(backward);
        assertEquals(path(paths.get(2)), playing());

        // Each press flips between full screen and normal size and reports the new state in a
        // toast.
        click(controller.findViewById(R.id.btn_scale_screen));
        assertEquals("Full screen", ShadowToast.getTextOfLatestToast());
        click(controller.findViewById(R.id.btn_scale_screen));
        assertEquals("Normal size", ShadowToast.getTextOfLatestToast());

        // 10500 ms outlasts the 10-second video. Playback stops, the play/pause button shows
        // paused, and the position is back near 0.
        idle(10500);
        assertFalse(player().isPlaying());
        assertTrue(((CheckableImageButton) controller.findViewById(R.id.btn_play_pause)).isChecked());
        assertTrue(player().getCurrentPosition() < 100);

        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // Back leaves with EXIT_PLAYBACK_IMMEDIATELY as the result for whoever started the player.
        assertEquals(ViewVideoActivity.EXIT_PLAYBACK_IMMEDIATELY, shadowOf(activity).getResultCode());
    }

    @Test
    public void playsContentUriFromMediaStore() {
        // Row 3 is c.mp4, the third video indexed in setUp.
        Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "3");
        DeviceSupport.play(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")
                .setClass(RuntimeEnvironment.getApplication(), ViewVideoActivity.class));
        assertEquals(path(paths.get(2)), playing());
    }

    @Test
    public void recreationKeepsPositionAndPlayState() {
        ActivityController<ViewVideoActivity> controller = Robolectric.buildActivity(
                ViewVideoActivity.class, new Intent().putExtra("FilePath", paths.get(0))).setup();
        DeviceSupport.createSurface(controller.get());
        player().seekTo(4000);
        // idle(0) runs the seek's posted work without letting time pass, so recreation starts from
        // about 4000 ms.
        idle(0);

        // A recreated activity gets a new surface, so it is created again here before playback can
        // resume.
        DeviceSupport.createSurface(controller.recreate().get());
        assertEquals(path(paths.get(0)), playing());
        // The 500 ms window allows for playback moving on after the seek.
        assertTrue(player().getCurrentPosition() >= 4000 && player().getCurrentPosition() < 4500);
    }

    @Test
    public void returningAfterStopPlaysOnOnePlayerFromWhereItWas() {
        ActivityController<ViewVideoActivity> controller = Robolectric.buildActivity(
                ViewVideoActivity.class, new Intent().putExtra("FilePath", paths.get(0))).setup();
        // Left before the surface was created: there is no player to release yet.
        controller.pause().stop().restart().resume();
        DeviceSupport.createSurface(controller.get());
        player().seekTo(4000);
        idle(0);

        // The device saves the state of an activity it stops (before onStop, for this app's
        // target), destroys its surface, and creates the surface on its return.
        controller.pause().saveInstanceState(new Bundle()).stop();
        // The device's surface teardown, which this test must drive by hand.
        DeviceSupport.destroySurface(controller.get());
        controller.restart().resume();
        DeviceSupport.createSurface(controller.get());
        // The stop before any surface made no player, and the return after the second stop makes
        // exactly one more, so there are two in all.
        assertEquals(2, players.size());
        assertEquals(path(paths.get(0)), playing());
        assertTrue(player().getCurrentPosition() >= 4000 && player().getCurrentPosition() < 4500);
    }

    @Test
    public void videoThatCannotBeOpenedIsToldAndControlsStayOff() throws Exception {
        // Row 9 has no entry, because only three videos are indexed.
        Uri noRow = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "9");
        String gone = new File(tmp.getRoot(), "gone.mp4").getPath();
        // On a device, opening a file that isn't there fails in setDataSource.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone),
                new FileNotFoundException(gone));
        // A URI with no row and a path that fails to open must end the same way: a toast, no
        // controller on tap, and back finishing the activity.
        for (Intent intent : new Intent[]{
                new Intent(Intent.ACTION_VIEW).setDataAndType(noRow, "video/mp4"),
                new Intent().putExtra("FilePath", gone)}) {
            ViewVideoActivity activity = DeviceSupport.play(intent.setClass(
                    RuntimeEnvironment.getApplication(), ViewVideoActivity.class));
            assertEquals("This video can't be played", ShadowToast.getTextOfLatestToast());
            tap(activity);
            // No popup window is ever shown, so the controller stays off for a video that couldn't
            // be opened.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
            press(activity, KeyEvent.KEYCODE_BACK);
            assertTrue(activity.isFinishing());
        }
    }

    private static int volumeIcon(MediaController controller) {
        ImageView icon = controller.findViewById(R.id.imageViewVolume);
        // Gives the resource id the icon's drawable was built from, so icons compare by id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void press(KeyEvent.Callback receiver, int keyCode) {
        // Only the key-down is sent, and the looper is idled so that posted updates land before
        // the check.
        receiver.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void controllerShowsHidesPlaysSeeksSetsVolumeAndPicksSubtitles() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.AUDIO_SERVICE);
        // Volume 5 of 15 is set before the player starts, so the icon's first state can be
        // checked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        ViewVideoActivity activity = playSecond();
        MediaController controller = controller(activity);
        assertTrue(controller.isShowing());
        // The 10000 ms total shows in the MM:SS form.
        assertEquals("00:10", DeviceSupport.text(controller, R.id.tv_time_total));
        tap(activity);
        assertFalse(controller.isShowing());
        // Shown again, the controller hides by itself within 3100 ms with no further touch.
        tap(activity);
        idle(3100);
        assertFalse(controller.isShowing());

        CheckableImageButton playPause = controller.findViewById(R.id.btn_play_pause);
        click(playPause);
        assertFalse(player().isPlaying());
        // Checked means paused, matching the button's state_checked drawable.
        assertTrue(playPause.isChecked());
        click(playPause);
        assertTrue(player().isPlaying());
        assertFalse(playPause.isChecked());

        // One step of the bar is 50 of its 1000: half a second of the ten.
        SeekBar seekBar = controller.findViewById(R.id.mediacontroller_seekbar);
        int position = player().getCurrentPosition();
        press(seekBar, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(position + 500, player().getCurrentPosition(), 50);
        // The bar runs 0 to 1000 over 10000 ms, so its progress times 10 is the position in ms.
        assertEquals(seekBar.getProgress() * 10, player().getCurrentPosition(), 20);

        // The volume icon follows thirds of 0 to 15.
        assertEquals(R.drawable.volume1, volumeIcon(controller));
        // 5 gives volume1, one up to 6 gives volume2, 11 gives volume3 and 0 gives volume0, so the
        // thirds break after 5 and 10.
        press(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume2, volumeIcon(controller));
        press(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(R.drawable.volume1, volumeIcon(controller));
        // Six right presses on the volume bar take it from 5 to 11, one step each.
        for (int i = 0; i < 6; i++) {
            press(controller.findViewById(R.id.seekBarVolume), KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        assertEquals(11, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume3, volumeIcon(controller));
        // A click on the volume icon mutes the stream to 0.
        click(controller.findViewById(R.id.imageViewVolume));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.volume0, volumeIcon(controller));

        // The subtitles button opens the chooser in subtitle mode and waits for its result.
        click(controller.findViewById(R.id.btn_subtitles));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FileChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        assertEquals(FileChooserFragment.MODE_SUBTITLES, chooser.intent.getIntExtra("Mode", 0));
    }

    @Test
    public void chosenSubtitlesShowWhileInsideTheirCaption() throws Exception {
        File srt = new File(tmp.getRoot(), "b.srt");
        // Two captions, 1 to 3 s and 6 to 7 s; the first has two text lines.
        Files.write(srt.toPath(), ("1\n00:00:01,000 --> 00:00:03,000\nHello\nthere\n\n"
                + "2\n00:00:06,000 --> 00:00:07,000\nBye\n").getBytes(StandardCharsets.UTF_8));
        ViewVideoActivity activity = playSecond();
        click(controller(activity).findViewById(R.id.btn_subtitles));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The chooser's answer carries the file under resultFilePath.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra("resultFilePath", srt.getPath()));

        TextView subtitles = activity.findViewById(R.id.tv_subtitles);
        // Playback began near 0, so after 2000 ms the clock is inside the first caption.
        idle(2000);
        // The <br /> that FormatSRT joins with shows as a newline once the HTML is rendered.
        assertEquals("Hello\nthere", subtitles.getText().toString());
        // At about 4 s the clock is between the two captions, so the text is cleared.
        idle(2000);
        assertEquals("", subtitles.getText().toString());
    }
}
