/*
 * Shows recently opened files. After the parent's setup it replaces fileList with the recent files
 * from shared preferences, or an empty list when none are stored, then binds that list to a
 * FileArrayAdapter.
 */
package konstantin.sulimov.konsulplayer;

import android.os.Bundle;
import android.widget.ListAdapter;

import java.util.ArrayList;

public class ListFragmentFileHistory extends ListFragmentFile {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
		fileList = SharedPreferenceRecentFiles
				.getRecentFilesArray(getActivity().getApplicationContext());
		
		if (fileList == null)
            fileList = new ArrayList<FileExplorerItem>();
		
		ListAdapter listAdapter = new FileArrayAdapter(getActivity(),
				R.layout.video_view, fileList);
		setListAdapter(listAdapter);         
    }

}
