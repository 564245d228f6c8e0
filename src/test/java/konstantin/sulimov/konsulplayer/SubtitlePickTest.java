/*
 * Drives FileChooserActivity in subtitle mode through Robolectric. The test builds a storage root
 * with a subs folder holding two .srt files and clicks down the list from the root to one file.
 * The activity must then finish with RESULT_OK and the chosen file's path in "resultFilePath".
 */
package konstantin.sulimov.konsulplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SubtitlePickTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void clickedSubtitleIsReturned() throws Exception {
        File card = tmp.newFolder("sdcard");
        File folder = new File(card, "subs");
        folder.mkdir();
        // A second subtitle sits in the folder, so the result must match the clicked path and not
        // just the only file present.
        DeviceSupport.newFile(folder, "a.srt", 10);
        File chosen = DeviceSupport.newFile(folder, "b.srt", 10);
        // This is set before the activity is built and set up, so the chooser sees the temporary
        // folder as external storage.
        ShadowEnvironment.setExternalStorageDirectory(card.toPath());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooserActivity.class)
                .putExtra("Mode", FileChooserFragment.MODE_SUBTITLES);
        FileChooserActivity activity =
                Robolectric.buildActivity(FileChooserActivity.class, intent).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The clicks go one level at a time: the storage root, then the subs folder, then the file
        // itself.
        DeviceSupport.clickPath(list, card.getAbsolutePath());
        DeviceSupport.clickPath(list, folder.getAbsolutePath());
        DeviceSupport.clickPath(list, chosen.getAbsolutePath());

        // Clicking a file, not a folder, ends the activity with a result.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(chosen.getAbsolutePath(),
                shadowOf(activity).getResultIntent().getStringExtra("resultFilePath"));
    }
}
