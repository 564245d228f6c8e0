/*
 * Builds list rows for file-browser items, reusing inflated rows through a holder kept in each
 * view's tag. getView fills in the name and description at once. Video rows get a placeholder
 * rectangle, and other items get their own icon at folder size. Every bind then starts a
 * background task that asks the item for its thumbnail, passing the shared database handler and
 * the path map read in the constructor. On the main thread, a video row's placeholder is then
 * replaced by the bitmap or the item's default icon, and the row is resized to preview size.
 */
package konstantin.sulimov.konsulplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Array adapter for the file list; it decides the icon of a directory item
 * depending on file type:
 * - video
 * - subtitle
 * - directory
 */
public class FileArrayAdapter extends ArrayAdapter<FileExplorerItem> {

    private Context                c;
    private int                    id;
    private List<FileExplorerItem> fileExplorerItems;

    /**
     * Path-to-thumbnail-name pairs read from the database once, when the adapter is built, and
     * handed to every thumbnail load.
     */
    private Map<String, String> thumbnailPathMap;
    private DatabaseHandler dbHandler;

    public FileArrayAdapter(Context context, int textViewResourceId , List<FileExplorerItem> objects) {
        super(context, textViewResourceId, objects);
        this.c = context;
        this.id = textViewResourceId;
        fileExplorerItems = objects;
        dbHandler = new DatabaseHandler(context);
        thumbnailPathMap = dbHandler.getAllThumbnailPaths();
    }

    @Override
    public FileExplorerItem getItem(int i) {
        return fileExplorerItems.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row already carries its holder in the tag, so inflation and the findViewById
        // lookups happen only for new rows.
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(id, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView)v.findViewById(R.id.fd_Icon1);
            viewHolder.tvName = (TextView)v.findViewById(R.id.TextView01);
            viewHolder.tvDescription = (TextView)v.findViewById(R.id.TextView02);
            viewHolder.context = c;
            // store the holder with the view.
            v.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder)v.getTag();
        // The holder is rebound to the item at this position, so a recycled row switches to its
        // new item here before the task reads it.
        viewHolder.fileItem = fileExplorerItems.get(position);

        viewHolder.tvName.setText(viewHolder.fileItem.getAlias());
        viewHolder.tvDescription.setText(viewHolder.fileItem.getDescription());

        if (viewHolder.fileItem.getFileType() == FileExplorerItem.FileType.VIDEO_FILE) {
            viewHolder.imageView.setImageDrawable(c.getResources().getDrawable(
                    R.drawable.black_rectangle));
        } else {
            viewHolder.imageView.setImageDrawable(viewHolder.fileItem.getDrawable(c));
            // Non-video rows are set to folder-icon size here because a recycled view may still
            // have the larger preview size from a video row.
            viewHolder.imageView.getLayoutParams().height =
                    getContext().getResources().getDimensionPixelSize(R.dimen.folder_ico_height);
            viewHolder.imageView.getLayoutParams().width =
                    getContext().getResources().getDimensionPixelSize(R.dimen.folder_ico_width);
            viewHolder.imageView.setBackgroundColor(0); // Clear background color
            viewHolder.imageView.requestLayout();
        }

        // A task starts on every bind, including for non-video rows; the holder is the only thing
        // passed between getView, the background step and onPostExecute.
        new GetThumbNailAsyncTask().execute(viewHolder);
        return v;
    }

    /**
     * Carries the row's views, its current item and the loaded bitmap from the background step to
     * onPostExecute.
     */
    private static class ViewHolder {
        Context context;
        ImageView imageView;
        Bitmap    bmThumbnail;
        TextView  tvName;
        TextView  tvDescription;

        FileExplorerItem fileItem;
    }

    private class GetThumbNailAsyncTask extends AsyncTask<ViewHolder, Void, ViewHolder> {

        @Override
        protected ViewHolder doInBackground(ViewHolder... params) {
            ViewHolder viewHolder = params[0];
            // With no item, the holder goes back without a bitmap.
            if (viewHolder.fileItem != null) {
                viewHolder.bmThumbnail = viewHolder.fileItem.getThumbnail(viewHolder.context,
                        dbHandler, thumbnailPathMap);

            }
            return viewHolder;
        }

        @Override
        protected void onPostExecute(ViewHolder viewHolder) {

            // Only video rows change after loading; other rows keep the icon and size set in
            // getView.
            if (viewHolder.fileItem.getFileType() == FileExplorerItem.FileType.VIDEO_FILE) {
                if (viewHolder.bmThumbnail != null) {
                    viewHolder.imageView.setImageBitmap(viewHolder.bmThumbnail);
                } else {
                    // If thumbnail was not created, view default icon
                    viewHolder.imageView.setImageDrawable(viewHolder.fileItem.getDrawable(c));
                }
                // Video rows get a black background and preview dimensions, replacing the
                // folder-size values a recycled row may still carry.
                viewHolder.imageView.setBackgroundColor(Color.BLACK); // Set Black color
                viewHolder.imageView.getLayoutParams().height =
                        getContext().getResources().getDimensionPixelSize(
                                R.dimen.file_preview_height);
                viewHolder.imageView.getLayoutParams().width =
                        getContext().getResources().getDimensionPixelSize(
                                R.dimen.file_preview_width);
                viewHolder.imageView.requestLayout();
            }
        }
    }
}
