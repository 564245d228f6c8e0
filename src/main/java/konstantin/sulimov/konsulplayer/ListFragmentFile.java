package konstantin.sulimov.konsulplayer;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the video and history lists: a click on a row plays it, with the whole list as the
 * playlist.
 */
public abstract class ListFragmentFile extends ListFragmentBase {

    /**
     * Holds the rows in the order the adapter shows them; a click's position indexes straight into
     * this list, so the two orders must match.
     */
    protected List<FileExplorerItem> fileList = new ArrayList<FileExplorerItem>();

    /**
     * These lists have no levels to go back through, so the host closes.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Same extras as FileChooserFragment.onFileClick gives the player.
        ArrayList<String> listFilePath = new ArrayList<String>();
        // The playlist holds every row's path, and ListPos is the clicked row's index into it.
        for (FileExplorerItem f : fileList) {
            listFilePath.add(f.getPath());
        }
        Intent intent = new Intent(getActivity(), ViewVideoActivity.class);
        intent.putExtra("FilePath", fileList.get(position).getPath());
        intent.putStringArrayListExtra("ListFilePath", listFilePath);
        intent.putExtra("ListPos", position);
        startActivity(intent);
    }
}
