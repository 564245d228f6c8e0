package konstantin.sulimov.konsulplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's part in the tests: files on the card, the media scanner and the media player's
 * knowledge of a file.
 */
final class DeviceSupport {

    private DeviceSupport() {
    }

    /**
     * Writes size zero bytes, so the file's length is exactly size; the lists go by length, not
     * content.
     */
    static File newFile(File dir, String name, int size) throws IOException {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** A video file on the card that the media scanner has indexed and the player can play. */
    static File newVideo(File dir, String name, int durationMs, ContentResolver resolver)
            throws IOException {
        File file = newFile(dir, name, 1024);
        // The media store row makes the file appear in the video lists, and playable lets the
        // shadow player open it; newVideo needs both.
        index(file, durationMs, resolver);
        playable(file.getAbsolutePath(), durationMs);
        return file;
    }

    /** The media scanner's part: the file's row in the media store; a null duration is unknown. */
    static void index(File file, Integer durationMs, ContentResolver resolver) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        // Example: b.mkv is stored as video/mkv.
        values.put(MediaStore.Video.Media.MIME_TYPE,
                "video/" + FileExplorerItem.getFileExtension(file.getName()));
        // A null Integer stores a null duration in the row.
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void playable(String path, int durationMs) {
        // MediaInfo takes the duration and a preparation delay; a delay of 0 means prepare
        // completes at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** The rows shown, each as "name | description". */
    static List<String> rows(ListView listView) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // Passes a null convertView so each row is built fresh and read from its own view.
            View row = listView.getAdapter().getView(i, null, listView);
            rows.add(text(row, R.id.TextView01) + " | " + text(row, R.id.TextView02));
        }
        return rows;
    }

    /** Clicks the row whose item has the given path. */
    static void clickPath(ListView listView, String path) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            FileExplorerItem item = (FileExplorerItem) listView.getAdapter().getItem(i);
            if (path.equals(item.getPath())) {
                // The view may be null. The listener gets both position and id set to i.
                listView.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + path);
    }

    /** Plays the file in ViewVideoActivity, with the surface created as the device would. */
    static ViewVideoActivity play(Intent intent) {
        return createSurface(
                Robolectric.buildActivity(ViewVideoActivity.class, intent).setup().get());
    }

    static ViewVideoActivity createSurface(ViewVideoActivity player) {
        ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder(player);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            // The fake holder never calls its callbacks by itself, so they are called by hand, as
            // the device would.
            callback.surfaceCreated(holder);
        }
        // Runs what the callbacks posted, so callers find the player already started.
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** The device destroys the surface of an activity that it stops. */
    static void destroySurface(ViewVideoActivity player) {
        ShadowSurfaceView.FakeSurfaceHolder holder = surfaceHolder(player);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }

    private static ShadowSurfaceView.FakeSurfaceHolder surfaceHolder(ViewVideoActivity player) {
        // Shadow.extract reaches the SurfaceView's Robolectric shadow, which owns the fake holder.
        ShadowSurfaceView surfaceView = Shadow.extract(player.findViewById(R.id.surfaceView));
        return surfaceView.getFakeSurfaceHolder();
    }
}
