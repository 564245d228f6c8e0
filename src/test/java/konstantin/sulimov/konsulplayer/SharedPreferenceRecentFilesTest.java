/*
 * Tests the recent-files history kept by SharedPreferenceRecentFiles under Robolectric. Files are
 * made in a temporary folder and pushed one by one through a helper that wraps each path as a
 * video FileExplorerItem. The list is then read back and checked for order, duplicates, the size
 * cap and the removal of deleted files.
 */
package konstantin.sulimov.konsulplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/** The rules of the history: newest first, no duplicates, at most 15, gone files dropped. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferenceRecentFilesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every push stores the item as VIDEO_FILE, which is the type the first test reads back.
     */
    private void push(File file) {
        SharedPreferenceRecentFiles.PushRecentFiles(context, new FileExplorerItem(
                file.getAbsolutePath(), null, "1 MB", FileExplorerItem.FileType.VIDEO_FILE));
    }

    @Test
    public void pushedFileMovesToFrontWithoutDuplicate() throws Exception {
        // Before anything is pushed the history is null, not an empty list.
        assertNull(SharedPreferenceRecentFiles.getRecentFilesArray(context));
        File a = DeviceSupport.newFile(tmp.getRoot(), "a.mp4", 1);
        File b = DeviceSupport.newFile(tmp.getRoot(), "b.mp4", 1);
        push(a);
        push(b);
        // Pushing a again moves it to the front instead of adding a third entry, so the order
        // becomes a, b.
        push(a);

        List<FileExplorerItem> recent = SharedPreferenceRecentFiles.getRecentFilesArray(context);
        assertEquals(2, recent.size());
        assertEquals(a.getAbsolutePath(), recent.get(0).getPath());
        assertEquals(FileExplorerItem.FileType.VIDEO_FILE, recent.get(0).getFileType());
        assertEquals(b.getAbsolutePath(), recent.get(1).getPath());
        // Equal items are one item in a hash set too.
        assertTrue(new HashSet<FileExplorerItem>(recent).contains(new FileExplorerItem(
                a.getAbsolutePath(), FileExplorerItem.FileType.VIDEO_FILE)));
    }

    @Test
    public void keepsFifteenNewestAndDropsGoneFiles() throws Exception {
        // Seventeen files, 0 to 16, are pushed, with 16 the newest. The cap of 15 pushes out 0 and
        // 1, which leaves 16 down to 2.
        for (int i = 0; i < 17; i++) {
            push(DeviceSupport.newFile(tmp.getRoot(), i + ".mp4", 1));
        }
        // Deleting 16.mp4 after the pushes makes the read drop it, so 14 entries remain: 15.mp4
        // first and 2.mp4 at index 13.
        new File(tmp.getRoot(), "16.mp4").delete();

        List<FileExplorerItem> recent = SharedPreferenceRecentFiles.getRecentFilesArray(context);
        assertEquals(14, recent.size());
        assertEquals("15.mp4", recent.get(0).getName());
        assertEquals("2.mp4", recent.get(13).getName());
    }
}
