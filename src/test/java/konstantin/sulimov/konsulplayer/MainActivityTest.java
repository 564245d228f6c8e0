/*
 * Tests the launcher against a registered media store. It checks the navigation titles, the videos
 * list shown first, the rows and playlist extras of that list, and the history after one video has
 * been played. Each test indexes its videos before building MainActivity, and clicks are checked
 * through the intents the activity records as started.
 */
package konstantin.sulimov.konsulplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import mediastore.MediaStoreProvider;

/** The start, all videos and the history. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ContentResolver resolver;

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ListView fragmentList(MainActivity activity) {
        // Reads the list of whichever fragment the frame container holds now, so it follows a
        // navigation click once the looper has run the transaction.
        return activity.getFragmentManager().findFragmentById(R.id.frameContainer).getView()
                .findViewById(android.R.id.list);
    }

    @Test
    public void startShowsNavigationAndVideosFirst() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView navigation = activity.findViewById(R.id.navigationList);
        ListAdapter adapter = navigation.getAdapter();
        // Titles are read from rows built by getView, so this checks the adapter's binding and not
        // only the array.
        assertEquals(3, adapter.getCount());
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = DeviceSupport.text(adapter.getView(i, null, navigation), R.id.navTitle);
        }
        assertEquals(Arrays.asList("Videos", "History", "Folders"), Arrays.asList(titles));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frameContainer)
                instanceof ListFragmentFileVideo);
    }

    @Test
    public void allVideosListedAndClickPlaysWithPlaylist() throws Exception {
        // 125000 and 3725000 ms fall on either side of an hour, so their rows show 02:05 and
        // 1:02:05.
        File a = DeviceSupport.newVideo(tmp.getRoot(), "a.mp4", 125000, resolver);
        File b = DeviceSupport.newVideo(tmp.getRoot(), "b.mkv", 3725000, resolver);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = fragmentList(activity);
        // Here row 0 is a.mp4 and row 1 is b.mkv.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("b.mkv", DeviceSupport.text(row, R.id.TextView01));
        assertEquals("1:02:05", DeviceSupport.text(row, R.id.TextView02));
        assertEquals("02:05",
                DeviceSupport.text(list.getAdapter().getView(0, null, list), R.id.TextView02));

        // The click must hand the player the whole list with b at position 1, in the same extras
        // the file lists put on the intent.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewVideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(b.getAbsolutePath(), started.getStringExtra("FilePath"));
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()),
                started.getStringArrayListExtra("ListFilePath"));
        // A default of -1 makes a missing ListPos fail the assertion instead of passing as 0.
        assertEquals(1, started.getIntExtra("ListPos", -1));
    }

    @Test
    public void playedVideoIsFirstInHistory() throws Exception {
        DeviceSupport.newVideo(tmp.getRoot(), "old.mp4", 1000, resolver);
        File played = DeviceSupport.newVideo(tmp.getRoot(), "new.mp4", 2000, resolver);
        // Playing through ViewVideoActivity is what adds a file to the history; old.mp4 is indexed
        // but never played, so it must stay out.
        DeviceSupport.play(new Intent(RuntimeEnvironment.getApplication(), ViewVideoActivity.class)
                .putExtra("FilePath", played.getAbsolutePath()));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView navigation = activity.findViewById(R.id.navigationList);
        // Position 1 of the navigation list opens the history, and the idle runs the fragment
        // transaction before the list is read.
        navigation.performItemClick(null, 1, 1);
        shadowOf(activity.getMainLooper()).idle();

        ListView list = fragmentList(activity);
        // Only the one played file is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("new.mp4",
                DeviceSupport.text(list.getAdapter().getView(0, null, list), R.id.TextView01));
        // A history row starts the player with its own path, just as the videos list does.
        list.performItemClick(null, 0, 0);
        assertEquals(played.getAbsolutePath(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("FilePath"));
    }
}
