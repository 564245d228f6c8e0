/*
 * Starts the app under Robolectric with the media store provider registered. When the videos
 * system property names a folder, external storage is pointed at that folder and its video files
 * are indexed with unknown durations. MainActivity is then built and the main looper drained
 * before anything is read from its views. Finally the navigation titles and the first list's rows
 * are printed and the decor view is rendered to a PNG.
 */
package konstantin.sulimov.konsulplayer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

/**
 * The start (README): does the host's part and no more, then launches MainActivity, prints what
 * it shows and draws its window into target/start.png. Surefire's default run does not pick it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MediaStoreProvider.register();
        String videos = System.getProperty("videos");
        // Without the property, the app starts with no videos indexed.
        if (videos != null) {
            File folder = new File(videos).getAbsoluteFile();
            ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
            // The media scanner's part: index each video file of the folder.
            for (File file : folder.listFiles()) {
                if (file.isFile() && FileExplorerItem.fileIsVideo(file.getPath())) {
                    DeviceSupport.index(file, null,
                            RuntimeEnvironment.getApplication().getContentResolver());
                }
            }
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains posted work, such as the fragment transaction from onCreate, so the lists are
        // filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView navigation = activity.findViewById(R.id.navigationList);
        for (int i = 0; i < navigation.getCount(); i++) {
            System.out.println("[" + ((NavigationItem) navigation.getItemAtPosition(i)).title + "]");
        }
        // android.R.id.list here is the list of the fragment opened first, the videos list.
        for (String row : DeviceSupport.rows((ListView) activity.findViewById(android.R.id.list))) {
            System.out.println(row);
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Native graphics mode, set on the class, lets draw render real pixels into the bitmap.
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect; the path is relative to the
            // working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window drawn into " + png.getAbsolutePath());
    }
}
