/*
 * Tests the folder browser through FileChooserActivity on a temporary card. The card holds two
 * folders, a subtitle file, a text file and two videos, and only one of the videos is indexed with
 * a duration. The first test walks from the storage roots into the card and a subfolder, then
 * presses back until the activity finishes. The second opens the chooser once per filtering mode
 * and checks which files each mode lists after the fixed rows.
 */
package konstantin.sulimov.konsulplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import mediastore.MediaStoreProvider;

/** The folder browser. */
@RunWith(RobolectricTestRunner.class)
public class FileChooserFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File card;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.register();
        card = tmp.newFolder("sdcard");
        // These are created beside the card; the roots test expects USB memory and Flash memory
        // rows alongside Device memory.
        tmp.newFolder("usbdisk");
        tmp.newFolder("extsd");
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());
        new File(card, "Zeta").mkdir();
        new File(card, "Movies").mkdir();
        DeviceSupport.newFile(new File(card, "Movies"), "m.mp4", 1);
        DeviceSupport.newFile(card, "c.srt", 1);
        DeviceSupport.newFile(card, "notes.txt", 1);
        // 1572864 bytes is 1.5 × 1048576, which the listing shows as 1.5 MB.
        DeviceSupport.newFile(card, "A.mp4", 1572864);
        // Only b.mp4 is indexed with a duration, so its row shows 00:05 while A.mp4's row shows
        // its size.
        DeviceSupport.newVideo(card, "b.mp4", 5000,
                RuntimeEnvironment.getApplication().getContentResolver());
    }

    private FileChooserActivity open(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserActivity.class)
                .putExtra("Mode", mode);
        return Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
    }

    @Test
    public void browsesRootsAndFoldersAndBackUp() {
        FileChooserActivity activity = open(FileChooserFragment.MODE_VID_AND_SUB);
        ListView list = activity.findViewById(android.R.id.list);
        List<String> roots = DeviceSupport.rows(list);
        // containsAll leaves room for other roots the environment adds. Device memory counts the
        // card's two folders and three media files: two videos and c.srt, while notes.txt is not
        // counted.
        assertTrue(roots.toString(), roots.containsAll(Arrays.asList(
                "Device memory | Folders: 2, Media files: 3",
                "USB memory | ", "Flash memory | ")));

        DeviceSupport.clickPath(list, card.getAbsolutePath());
        // The parent row comes first, then the folders, then the files, each group sorted by name.
        // notes.txt is left out in this mode, and the empty Zeta folder shows no description.
        assertEquals(Arrays.asList(".. | Parent directory", "Movies | Media files: 1", "Zeta | ",
                "A.mp4 | 1.5 MB", "b.mp4 | 00:05", "c.srt | "), DeviceSupport.rows(list));

        DeviceSupport.clickPath(list, new File(card, "Movies").getAbsolutePath());
        assertEquals(".. | Parent directory", DeviceSupport.rows(list).get(0));
        // Back from Movies returns to the card's six rows and a second back returns to the roots.
        // Only a third back, with no level left, finishes the activity.
        activity.onBackPressed();
        assertEquals(6, list.getAdapter().getCount());
        activity.onBackPressed();
        assertEquals(roots, DeviceSupport.rows(list));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modesFilterFiles() {
        String[][] expected = {{"A.mp4", "b.mp4"}, {"c.srt"}};
        // This loop relies on MODE_VIDEO being 2 and MODE_SUBTITLES 3, so that mode - 2 indexes
        // the two rows of expected.
        for (int mode = FileChooserFragment.MODE_VIDEO; mode <= FileChooserFragment.MODE_SUBTITLES; mode++) {
            ListView list = open(mode).findViewById(android.R.id.list);
            DeviceSupport.clickPath(list, card.getAbsolutePath());
            List<String> rows = DeviceSupport.rows(list);
            // Three rows always come before the files: the parent row and the two folders, which
            // no mode filters out.
            assertEquals(3 + expected[mode - 2].length, rows.size());
            for (int i = 0; i < expected[mode - 2].length; i++) {
                assertTrue(rows.get(3 + i).startsWith(expected[mode - 2][i] + " | "));
            }
        }
    }
}
