/*
 * Checks how rows in MainActivity's Videos list get their thumbnails. A video that has a thumbnail
 * row in the media store shows that stored image. A video without one gets a frame made from its
 * metadata, saved to app storage and recorded in DatabaseHandler. The two sources differ in
 * colour: green for the stored PNG and red for the made frame. A second start, after the retriever
 * is cleared, must still show red, which proves the saved file is read back.
 */
package konstantin.sulimov.konsulplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mediastore.MediaStoreProvider;

/** The thumbnails of the video rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThumbnailTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns a one-colour 32 by 24 bitmap, the same size given as b.mp4's metadata, so any pixel
     * tells which source it came from.
     */
    private static Bitmap solid(int color) {
        Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** The colour of each row's thumbnail in a newly started Videos list. */
    private static List<Integer> thumbnailColors() {
        // Each call builds and sets up a new MainActivity, so the second call loads thumbnails as
        // a new start would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        List<Integer> colors = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view builds a new row, which starts loading its
            // thumbnail.
            ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.fd_Icon1);
            // Running the main looper's queued work puts the loaded bitmap on the ImageView before
            // its pixel is read.
            shadowOf(Looper.getMainLooper()).idle();
            colors.add(((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(1, 1));
        }
        return colors;
    }

    @Test
    public void rowsGetStoreThumbnailOrSavedGeneratedOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentResolver resolver = context.getContentResolver();
        // The media store is registered first, because newVideo inserts through this resolver.
        MediaStoreProvider.register();
        // AsyncTasks run at once on the calling thread, so loading is done by the time the looper
        // is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Inserted first into a new store, a.mp4 gets _id 1, the VIDEO_ID that the thumbnail row
        // below points at.
        DeviceSupport.newVideo(tmp.getRoot(), "a.mp4", 10000, resolver);
        String made = DeviceSupport.newVideo(tmp.getRoot(), "b.mp4", 10000, resolver).getPath();

        File stored = new File(tmp.getRoot(), "a_thumb.png");
        try (FileOutputStream out = new FileOutputStream(stored)) {
            solid(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues thumbnail = new ContentValues();
        thumbnail.put(MediaStore.Video.Thumbnails.DATA, stored.getPath());
        thumbnail.put(MediaStore.Video.Thumbnails.VIDEO_ID, 1);
        resolver.insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbnail);

        // The device's part: what the video's metadata and middle frame are.
        ShadowMediaMetadataRetriever.addMetadata(made, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "32");
        ShadowMediaMetadataRetriever.addMetadata(made, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "24");
        ShadowMediaMetadataRetriever.addMetadata(made, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        // The duration of 10000 ms halves to 5000 ms, which is 5000000 µs, the unit
        // MediaMetadataRetriever uses for frame times.
        ShadowMediaMetadataRetriever.addFrame(made, 5000000L, solid(Color.RED));
        assertEquals(Arrays.asList(Color.GREEN, Color.RED), thumbnailColors());
        // The made frame is saved as 1.bmp in app files, and the database maps b.mp4's path to
        // that name.
        assertTrue(context.getFileStreamPath("1.bmp").exists());
        assertEquals(Collections.singletonMap(made, "1.bmp"),
                new DatabaseHandler(context).getAllThumbnailPaths());

        // Next time it is read back, not made again.
        ShadowMediaMetadataRetriever.reset();
        // With the retriever cleared, red can come only from the saved 1.bmp.
        assertEquals(Arrays.asList(Color.GREEN, Color.RED), thumbnailColors());
        // Still one entry, so nothing was made or saved a second time.
        assertEquals(1, new DatabaseHandler(context).getAllThumbnailPaths().size());
    }
}
