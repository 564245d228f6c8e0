package konstantin.sulimov.konsulplayer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.ListView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's part in the tests: files on the card, the media scanner and the media player's
 * knowledge of a file.
 */
final class DeviceSupport {

    private DeviceSupport() {
    }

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
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, durationMs);
        resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        playable(file.getAbsolutePath(), durationMs);
        return file;
    }

    static void playable(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** Clicks the row whose item has the given path. */
    static void clickPath(ListView listView, String path) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            FileExplorerItem item = (FileExplorerItem) listView.getAdapter().getItem(i);
            if (path.equals(item.getPath())) {
                listView.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + path);
    }
}
