/*
 * Lists every video known to the MediaStore. The adapter is bound to the inherited fileList first,
 * and the query results are added to that same list afterwards.
 */
package konstantin.sulimov.konsulplayer;

import android.os.Bundle;
import android.widget.ListAdapter;

public class ListFragmentFileVideo extends ListFragmentFile {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListAdapter listAdapter = new FileArrayAdapter(getActivity(), R.layout.video_view, fileList);
        setListAdapter(listAdapter);  

        fileList.addAll(MediaStoreUtil.getAllVideos(getActivity().getContentResolver()));
    }
}
