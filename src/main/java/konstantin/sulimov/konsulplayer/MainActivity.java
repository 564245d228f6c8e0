/*
 * Builds the launcher screen: a three-row navigation list whose clicks swap one of three list
 * fragments into the frame container. The back key goes first to whichever fragment last
 * registered itself through setSelectedFragment. The activity finishes only when that fragment
 * answers false. The mode it reports to fragments is the one that lists video and subtitle files
 * together.
 */
package konstantin.sulimov.konsulplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The launcher: a navigation list (Videos, History, Folders) beside the fragment it opens.
 */
public class MainActivity extends Activity implements HostActivityInterface {

    /**
     * Set by the fragments through the host interface and read by onBackPressed without a null
     * check, so a fragment must have registered before back is pressed.
     */
    private ListFragmentBase selectedFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The positions match showFragment: Videos, History, Folders.
        NavigationItem[] navigationItems = {
                new NavigationItem(R.drawable.default_video_icon, getString(R.string.nav_videos)),
                new NavigationItem(R.drawable.history, getString(R.string.nav_history)),
                new NavigationItem(R.drawable.folder, getString(R.string.nav_folders))};

        ListView navigationList = (ListView) findViewById(R.id.navigationList);
        navigationList.setAdapter(new ArrayAdapter<NavigationItem>(this, R.layout.navigation_item,
                navigationItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused when the list offers one; a new row is inflated only
                // otherwise.
                View v = (convertView != null) ? convertView
                        : getLayoutInflater().inflate(R.layout.navigation_item, parent, false);
                NavigationItem item = getItem(position);
                ((ImageView) v.findViewById(R.id.navIcon)).setImageResource(item.icon);
                ((TextView) v.findViewById(R.id.navTitle)).setText(item.title);
                return v;
            }
        });
        navigationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFragment(position);
            }
        });

        // After recreation the framework restores the fragment that was shown.
        if (savedInstanceState == null) {
            // Calling it after recreation would replace the restored fragment with a fresh videos
            // list.
            showFragment(0);
        }
    }

    private void showFragment(int position) {
        // Position 0 opens all videos, 1 the history, and any other position the folder browser.
        ListFragmentBase fragment = (position == 0) ? new ListFragmentFileVideo()
                : (position == 1) ? new ListFragmentFileHistory() : new FileChooserFragment();
        // replace removes whatever fragment was there, so the container holds one list at a time.
        getFragmentManager().beginTransaction().replace(R.id.frameContainer, fragment).commit();
    }

    @Override
    public void setSelectedFragment(ListFragmentBase listFragmentBase) {
        selectedFragment = listFragmentBase;
    }

    @Override
    public void onBackPressed() {
        // False means the fragment had no place to go back to.
        if (!selectedFragment.onBackPressed()) {
            // Only reached when the fragment has no level left to go back through.
            finish();
        }
    }

    @Override
    public int getMode() {
        // Every fragment that asks this host for its mode gets the one that shows both videos and
        // subtitles.
        return FileChooserFragment.MODE_VID_AND_SUB;
    }
}
