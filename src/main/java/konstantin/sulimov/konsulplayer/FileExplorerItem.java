/*
 * Represents one entry in a file or video list: a path plus optional display text, alias, cached
 * thumbnail and a file type. The type is normally passed to a constructor, and getCustFileType can
 * derive one from an extension, checking video formats before subtitle formats. Video thumbnails
 * are resolved lazily in getThumbnail: first the in-memory bitmap, then a stored path from a
 * supplied map or the database, and otherwise a newly generated image that is then persisted.
 * Ordering, equality and hashing all use the path with case ignored, so items sort and deduplicate
 * by path.
 */
package konstantin.sulimov.konsulplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import konstantin.sulimov.konsulplayer.utils.BitmapUtil;

public class FileExplorerItem implements Comparable<FileExplorerItem> {
    private String path;
    private String description;
    private String alias;
    private String thumbnailPath;
    private Bitmap thumbnailBitmap;
    /**
     * Null only after the no-argument constructor or a null argument; getFileType then falls back
     * to the extension.
     */
    private FileType fileType;

    public static final Set<String> SET_VIDEO_FORMATS = new HashSet<String>(
            Arrays.asList("3gp", "mp4", "ts", "mkv", "webm", "avi"));

    public static final Set<String> SET_SUBTITLES_FORMATS = new HashSet<String>(
            Arrays.asList("ass", "scc", "srt", "stl", "ttml"));

    public enum FileType {
        VIDEO_FILE, SUBTITLES_FILE, DIRECTORY, DIRECTORY_UP, UNKNOWN
    }


    public FileExplorerItem() {
        super();
    }

    /**
     * @param aPath file absolute path, also used as the description
     * @param aFiletype file type
     */
    public FileExplorerItem(String aPath, FileType aFiletype) {
        super();
        path = aPath;
        description = aPath;
        fileType = aFiletype;
    }



    public FileExplorerItem(String aPath, String aDescription, FileType aFiletype) {
        super();
        path = aPath;
        description = aDescription;
        fileType = aFiletype;
    }

    public FileExplorerItem(String aPath, String aAlias, String aDescription, FileType aFiletype) {
        super();
        path = aPath;
        alias = aAlias;
        description = aDescription;
        fileType = aFiletype;
    }

    public FileExplorerItem(String aPath, String aAlias, String aDescription, FileType aFileType, String aThumbPath) {
        super();
        path = aPath;
        alias = aAlias;
        description = aDescription;
        fileType = aFileType;
        thumbnailPath = aThumbPath;
    }

    public FileExplorerItem(String aPath) {
        super();
        this.path = aPath;
        fileType = FileType.UNKNOWN;
    }

    public String getName() {
        return getFileName(path);
    }

    public String getAlias() {
        // Falls back to the last path segment when no alias was supplied.
        return (alias == null) ? getName() : alias;
    }

    public String getDescription() {
        return description;
    }

    public String getPath() {
        return path;
    }

    public String getExtension() {
        // Takes everything after the last dot; with no dot, lastIndexOf gives -1, so "/a/b.mp4"
        // yields "mp4" but "/a/b" yields the whole "/a/b".
        return (path == null) ? null :  path.substring(path.lastIndexOf(".") + 1);
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public FileType getFileType() {
        // The fallback match is case-exact, unlike fileIsVideo, so a path ending in "MP4" resolves
        // to UNKNOWN here.
        return (fileType != null) ? fileType
                : ((SET_VIDEO_FORMATS.contains(getExtension())) ? FileType.VIDEO_FILE : FileType.UNKNOWN);
    }

    /**
     * Only items whose stored type is VIDEO_FILE get a thumbnail; others return null. dbHandler
     * must be non-null whenever the map is null or a thumbnail has to be generated.
     */
    public Bitmap getThumbnail(Context aContext, DatabaseHandler dbHandler, Map<String, String> thumbnailPathMap) {
        Bitmap result = null;

        if (fileType == FileType.VIDEO_FILE) {
            if (thumbnailBitmap != null) {
                result = thumbnailBitmap;
            } else {
                if (thumbnailPath == null) {
                    // A supplied map lets a caller resolve many items without one query each; if
                    // the map is given but lacks this path, the database is skipped and a new
                    // thumbnail is generated.
                    if (thumbnailPathMap != null) {
                        thumbnailPath = thumbnailPathMap.get(path);
                    } else {
                        thumbnailPath = dbHandler.getThumbnailPath(path);
                    }
                }

                if (thumbnailPath == null) {
                    thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                    // The database call returns the name under which the new bitmap is then saved,
                    // so it must run before saveImageToInternalStorage.
                    thumbnailPath = dbHandler.insertThumbnailPath(path, thumbnailPath);

                    BitmapUtil.saveImageToInternalStorage(thumbnailBitmap, thumbnailPath, aContext);

                    result = thumbnailBitmap;

                } else if (thumbnailPath != null) {
                    // If loading from storage fails, the method returns null and the bitmap cache
                    // stays empty, so the next call retries the load.
                    thumbnailBitmap = BitmapUtil.getImageFromStorage(thumbnailPath, aContext);

                    if (thumbnailBitmap != null) {
                        return thumbnailBitmap;
                    }
                }
            }
        }

        return result;
    }

    public boolean isVideoFile() {
        return fileType == FileType.VIDEO_FILE;
    }

    public boolean isSubtitlesFile() {
        return fileType == FileType.SUBTITLES_FILE;
    }

    public void setDescription(String aDescription) {
        this.description = aDescription;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setThumbnailPath(String aThumbnailPath) {
        this.thumbnailPath = aThumbnailPath;
    }

    public Drawable getDrawable(Context context) {
        int drawableId;

        // DIRECTORY_UP shares the folder icon, and UNKNOWN falls through to the default video
        // icon.
        switch (fileType) {
            case VIDEO_FILE:
                drawableId = R.drawable.default_video_icon;
                break;
            case DIRECTORY:
                drawableId = R.drawable.folder;
                break;
            case DIRECTORY_UP:
                drawableId = R.drawable.folder;
                break;
            case SUBTITLES_FILE:
                drawableId = R.drawable.subt;
                break;
            default:
                drawableId = R.drawable.default_video_icon;
                break;
        }

        return context.getResources().getDrawable(drawableId);
    }

    public File getFile() {
        return new File(path);
    }

    @Override
    public int compareTo(FileExplorerItem o) {
        int result = 1;

        if (o != null && o.getPath() != null) {
            // Compares paths case-insensitively. A null other item, or one with a null path, gives
            // 1; a null own path gives -1. For example, "/b.mp4" against "/A.mp4" compares
            // "/b.mp4" with "/a.mp4" and gives a positive result.
            result = (this.path != null) ? this.path.toLowerCase().compareTo(o.getPath().toLowerCase()) : -1;
        }

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;

        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            final FileExplorerItem other = (FileExplorerItem) obj;

            // Equality is case-insensitive on path only; throws if this item's path is null.
            // hashCode folds case the same way.
            if (!path.equalsIgnoreCase(other.getPath())) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        if (path != null) {
            for (char c : path.toCharArray()) {
                // Each character is folded through upper and then lower case before the 31-based
                // rolling hash, so "/A.mp4" and "/a.MP4" hash alike, as equals requires. A null
                // path hashes to 0.
                hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(c));
            }
        }
        return hash;
    }

    public static String getFileName(String filePath) {
        // Returns the text after the last '/', or the whole string when there is none.
        return (filePath == null) ? null : filePath.substring(filePath.lastIndexOf("/") + 1);
    }

    public static boolean fileIsVideo(String filePath) {
        String extension = getFileExtension(filePath);

        // Lowercases first, so "Movie.MKV" matches "mkv".
        return SET_VIDEO_FORMATS.contains(extension.toLowerCase());
    }

    public static boolean fileIsSubtitle(String filePath) {
        String extension = getFileExtension(filePath);

        return SET_SUBTITLES_FORMATS.contains(extension.toLowerCase());
    }

    public static String getFileExtension(String filePath) {
        return filePath.substring(filePath.lastIndexOf(".") + 1);
    }

    /**
     * Gets file type based on file path or extension if that is passed
     * @param aPathOrExt path to the given file or file extension
     * @return file type
     */
    public static FileType getCustFileType(String aPathOrExt) {
        // Because a bare extension has no dot, the whole string is treated as the extension: "mkv"
        // gives VIDEO_FILE and "clip.SRT" gives SUBTITLES_FILE. A null input gives null rather
        // than UNKNOWN.
        return (aPathOrExt == null) ? null
                : (fileIsVideo(aPathOrExt)) ? FileType.VIDEO_FILE
                : (fileIsSubtitle(aPathOrExt)) ? FileType.SUBTITLES_FILE : FileType.UNKNOWN;
    }
}
