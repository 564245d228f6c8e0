/*
 * Reads video rows from the Android MediaStore and turns them into FileExplorerItem objects of
 * type VIDEO_FILE, each with a formatted duration and an optional thumbnail path. Both methods
 * take the same path: they query the external video table, read DATA and DURATION from a row, and
 * format the duration with TimeUtil.formatDuration. They then run a second query on the thumbnails
 * table, keyed by that row's _ID. getVideoByPath returns one item for an exact path match, or null
 * when nothing matches. getAllVideos returns every row as a list.
 */
package konstantin.sulimov.konsulplayer;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import konstantin.sulimov.konsulplayer.utils.TimeUtil;

/**
 * Эта утилита используются для получений данных из таблицы MediaStore.
 */
public class MediaStoreUtil {
	public static FileExplorerItem getVideoByPath(String aPath,ContentResolver aContentResolver)
	{
		// The path is passed as a bound selection argument, not joined into the SQL text, so it
		// must equal the stored DATA value exactly.
		String VID_SELECTION="_data = ?";
		String[] VID_SELECTION_ARGS = new String[] { aPath };
		String[] VID_PROJECTION = new String[] { MediaStore.Video.VideoColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.TITLE,
            MediaStore.Video.VideoColumns.MIME_TYPE,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DURATION};
		String[] THUMB_PROJECTION = new String[] { MediaStore.Video.Thumbnails.DATA,
             MediaStore.Video.Thumbnails.VIDEO_ID};
		Cursor cursor = aContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VID_PROJECTION,
				VID_SELECTION, VID_SELECTION_ARGS, null);
        
		FileExplorerItem videoItem;
        // moveToFirst is false when no row has this path, which leads to the null return. If
        // several rows match, only the first is used.
        if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                // A null or empty DURATION leaves 0 ms, which is still formatted. Non-numeric text
                // makes Long.parseLong throw NumberFormatException.
                long durationMs = 0;
        		if(duration != null && !duration.isEmpty())
        			durationMs = Long.parseLong(duration);
        		duration = TimeUtil.formatDuration(durationMs);
                String thumbPath = null;
                // The _ID is read only to key the thumbnail query below.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));

                // The thumbnail is looked up in a separate table keyed by VIDEO_ID. A missing
                // thumbnail leaves thumbPath null rather than failing.
                Cursor thumbCursor = aContentResolver.query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, THUMB_PROJECTION,
                        MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);

                if (thumbCursor.moveToFirst()) {
                	thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                }

                thumbCursor.close();

                // The second constructor argument is always null here, and the thumbnail path,
                // possibly null, goes last.
                videoItem = new FileExplorerItem(path, null, duration, FileExplorerItem.FileType.VIDEO_FILE, thumbPath);
            // The main cursor is closed on both branches, after all of its columns have been read.
            cursor.close();
        } else {
        	videoItem = null;
        	cursor.close();
        }
        return videoItem;
	}
	
	/**
	 * The query has no selection, so every video in the external table becomes one item, in the
	 * order the provider returns them.
	 */
	public static List<FileExplorerItem> getAllVideos(ContentResolver aContentResolver) {
        List<FileExplorerItem> fileList = new ArrayList<FileExplorerItem>();
		
        String[] THUMB_PROJECTION = new String[] { MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID};
		String[] VID_PROJECTION = new String[] { MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.TITLE,
                MediaStore.Video.VideoColumns.MIME_TYPE,
                MediaStore.Video.VideoColumns.DURATION };
		Cursor cursor = aContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VID_PROJECTION,
				null, null, null);
        // With no rows the loop is skipped, and an empty list is returned, not null.
        if (cursor.moveToFirst()) {
            FileExplorerItem videoItem;
            do {

                String thumbPath = null;
                // Each row gets its own thumbnail query, so 20 videos cost 21 queries in total.
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.VideoColumns._ID));

                Cursor thumbCursor = aContentResolver.query(
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, THUMB_PROJECTION,
                        MediaStore.Video.Thumbnails.VIDEO_ID + "=" + id, null, null);

                // Only the first thumbnail row for a video is used. With none, thumbPath stays
                // null.
                if (thumbCursor.moveToFirst()) {
                    thumbPath = thumbCursor.getString(thumbCursor
                            .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                }

                thumbCursor.close();
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String duration = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                
                // Same duration rule as getVideoByPath: missing or empty becomes 0 ms before
                // formatting.
                long durationMs = 0;
        		if(duration != null && !duration.isEmpty())
        			durationMs = Long.parseLong(duration);
        		duration = TimeUtil.formatDuration(durationMs);
                videoItem = new FileExplorerItem(path, null, duration, FileExplorerItem.FileType.VIDEO_FILE ,thumbPath);

                fileList.add(videoItem);

            } while (cursor.moveToNext());
        }
        // Closed after the loop, whether or not any rows were read.
        cursor.close();
		return fileList;
	}
}
