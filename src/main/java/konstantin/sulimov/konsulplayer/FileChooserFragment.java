/*
 * Browses storage as a list. With no current directory it shows the detected storage roots;
 * otherwise it shows a directory's subfolders, then the video and subtitle files the mode allows,
 * headed by a ".." entry. The roots come from scanning the external storage parent, /storage and
 * /mnt for writable, visible, non-symlinked directories with nonzero total space. fill_dir sets
 * currentDirItem and rebuilds the adapter, and folder clicks and the back button both go through
 * it. Saved state keeps only the mode and the current path. A clicked video opens the player with
 * every video in the listing, and in subtitle mode a clicked subtitle ends the host activity with
 * its path.
 */
package konstantin.sulimov.konsulplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import konstantin.sulimov.konsulplayer.utils.DebugUtil;

public class FileChooserFragment extends ListFragmentBase {

    /**
     * Directories under this prefix count as storage roots only when they equal the external
     * storage directory itself, so other emulated user folders are left out.
     */
    private static final String DIR_EMULATED = "/storage/emulated/";
    private static final String DIR_STORAGE  = "/storage";
    private static final String DIR_MNT      = "/mnt";
    /**
     * A root whose folder name contains this text is labelled as USB memory in the root list.
     */
    private static final String USB_MEMORY_DIR = "usb";

    /**
     * The mode decides which files are listed and counted: 1 both kinds, 2 only videos, 3 only
     * subtitles, and only mode 3 returns a clicked subtitle's path.
     */
    public static final int MODE_VID_AND_SUB = 1;
    public static final int MODE_VIDEO = 2;
    public static final int MODE_SUBTITLES = 3;

    private FileArrayAdapter adapter;
    private Context context;
    private FileExplorerItem currentDirItem;
    /**
     * Absolute paths of the storage roots, filled in onCreate; they form the root list and mark
     * where going up stops.
     */
    private Set<String> storageDirSet = new HashSet<>();

    private int mode = MODE_VID_AND_SUB;
    /**
     * The current listing, handed to the adapter and later read by onFileClick to build the
     * playlist.
     */
    private List<FileExplorerItem> listDirContent = new ArrayList<>();

    private static final String TAG_CURRENT_DIR_PATH = "currentDirPath";
    private static final String TAG_MODE = "Mode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        DebugUtil.writeLog("FileChooserFragment onCreate");
        // Must run before fill_dir, which checks this set to decide the ".." entry and the back
        // behaviour.
        getStorageDirSet();
        DebugUtil.writeLog("Mode = " + mode);
        context = getActivity().getApplicationContext();
        currentDirItem = null;
        if (savedInstanceState == null) {
            // On first creation the mode comes from the host activity; after recreation it comes
            // from saved state, defaulting to 1.
            mode = ((HostActivityInterface)getActivity()).getMode();
        } else {
            if (savedInstanceState.getString(TAG_CURRENT_DIR_PATH) != null) {
                String currentDirPath = savedInstanceState.getString(TAG_CURRENT_DIR_PATH);
                DebugUtil.writeLog("FileChooserFragment currentDirPath = " + currentDirPath);
                // The saved path is rebuilt as a directory item so fill_dir reopens it; with no
                // saved path currentDirItem stays null and the root list is shown.
                currentDirItem = new FileExplorerItem(currentDirPath, FileExplorerItem.FileType.DIRECTORY);
            }
            mode = savedInstanceState.getInt(TAG_MODE, MODE_VID_AND_SUB);
        }
        fill_dir(currentDirItem);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Not necessary to save current directory's elements
        DebugUtil.writeLog("FileChooserFragment onSaveInstanceState");
        outState.putInt(TAG_MODE, mode);
        if (currentDirItem != null) {
            // At root level no path is stored, so a restore falls back to the root list.
            outState.putString(TAG_CURRENT_DIR_PATH, currentDirItem.getPath());
        }
    }

    /**
     * The method is called the back button was pressed
     * @return True - the back button has been processed
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;

        if (currentDirItem != null) {
            // From a storage root, going back shows the root list instead of the root's real
            // parent.
            if (storageDirSet.contains(currentDirItem.getPath())) {
                fill_dir(null);
                result = true;
            } else {
                String parentPath = currentDirItem.getFile().getParent();
                // With no parent, or at the root list, the press stays unhandled and false tells
                // the host activity to act on it.
                if (parentPath != null) {
                    FileExplorerItem parent = new FileExplorerItem(parentPath,
                            FileExplorerItem.FileType.DIRECTORY);
                    fill_dir(parent);
                    result = true;
                }
            }
        }

        return result;
    }

    private void fill_root() {
        List<FileExplorerItem> dirList = new ArrayList<>();
        for (String path : storageDirSet) {
            String alias;
            File d = new File(path);
            // The external storage directory is named device memory, a folder name containing
            // "usb" is named USB memory, and anything else is named flash memory.
            if (path.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                alias = getActivity().getString(R.string.device_memory);
            } else if (d.getName().contains(USB_MEMORY_DIR)) {
                alias = getActivity().getString(R.string.usb_memory);
            } else {
                alias = getActivity().getString(R.string.flash_memory);
            }
            dirList.add(new FileExplorerItem(d.getAbsolutePath(), alias,
                    getDirectoryDescription(d), FileExplorerItem.FileType.DIRECTORY));
        }

        // The set iterates in no fixed order, so sorting by FileExplorerItem's natural order gives
        // a stable list.
        Collections.sort(dirList);
        adapter = new FileArrayAdapter(getActivity(), R.layout.file_view, dirList);
        this.setListAdapter(adapter);
    }

    /**
     * The method retrieves directories
     */
    public void getStorageDirSet() {
        // Three places are scanned into one set of absolute paths, so a directory found twice is
        // kept once.
        addDirsToSet(Environment.getExternalStorageDirectory().getParentFile().listFiles(),
                storageDirSet);
        addDirsToSet(new File(DIR_STORAGE).listFiles(), storageDirSet);
        addDirsToSet(new File(DIR_MNT).listFiles(), storageDirSet);
    }

    /**
     * A null array from listFiles adds nothing, and an IOException from isSymlink skips only that
     * entry.
     */
    public void addDirsToSet(File[] dirs, Set<String> dirSet) {
        if (dirs != null) {
            for (File d : dirs) {
                try {
                    if (d.isDirectory() && d.exists() && d.canWrite() && d.getTotalSpace() != 0 &&
                            !d.isHidden() && !isSymlink(d) &&
                            !(d.getAbsolutePath().contains(DIR_EMULATED) &&
                                    !d.equals(Environment.getExternalStorageDirectory()))) {
                        dirSet.add(d.getAbsolutePath());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Test if the file is a symbolic link, such as /sdcard and /mnt/sdcard
     *
     * @param  file The file to test
     * @return true if it is a symlink
     * @throws IOException if the canonical path cannot be determined
     */
    public static boolean isSymlink(File file) throws IOException {
        // The parent is resolved canonically and the name re-attached, so only the last element
        // can make the forms differ; if /sdcard links to /storage/emulated/0, the canonical file
        // differs from /sdcard and it counts as a link.
        File canon;
        if (file.getParent() == null) {
            canon = file;
        } else {
            File canonDir = file.getParentFile().getCanonicalFile();
            canon = new File(canonDir, file.getName());
        }
        return !canon.getCanonicalFile().equals(canon.getAbsoluteFile());
    }

    private void fill_dir(FileExplorerItem fileItem) {
        // The list is cleared in place because the adapter still shown holds this same list until
        // it is replaced below.
        listDirContent.clear();
        currentDirItem = fileItem;
        if (fileItem != null && fileItem.getPath() != null) {
            File f = new File(fileItem.getPath());
            // For an unreadable directory listFiles returns null, the loop throws, and the catch
            // leaves a listing with only the ".." entry.
            File[] listFiles = f.listFiles();
            List<File> videoFiles = new LinkedList<>();
            Set<String> filePaths = new HashSet<>();
            List<FileExplorerItem> fls = new ArrayList<>();

            try {
                for (File ff : listFiles) {
                    if (ff.isDirectory()) {
                        listDirContent.add(new FileExplorerItem(ff.getAbsolutePath(),
                                null, getDirectoryDescription(ff),
                                FileExplorerItem.FileType.DIRECTORY));
                    } else {
                        // Videos are kept as File objects and turned into items after the loop;
                        // subtitles become items at once.
                        if (FileExplorerItem.fileIsVideo(ff.getPath()) &&
                                (mode == MODE_VIDEO || mode == MODE_VID_AND_SUB)) {
                            videoFiles.add(ff);
                            filePaths.add(ff.getAbsolutePath());
                        }
                        if (FileExplorerItem.fileIsSubtitle(ff.getPath()) &&
                                (mode == MODE_SUBTITLES || mode == MODE_VID_AND_SUB)) {
                            fls.add(new FileExplorerItem(ff.getPath(), "",
                                    FileExplorerItem.FileType.SUBTITLES_FILE));
                        }
                    }
                }
            } catch (Exception ignored) {}

            for (File aFile : videoFiles) {
                // Video items are built from MediaStore data after the scan; a video the media
                // store has not indexed yet is built from the file, with its size.
                FileExplorerItem videoFileItem = MediaStoreUtil.getVideoByPath(
                        aFile.getAbsolutePath(), getActivity().getContentResolver());
                if (videoFileItem == null) {
                    videoFileItem = new FileExplorerItem(aFile.getAbsolutePath(), null,
                            getFileLengthStr(aFile, context), FileExplorerItem.FileType.VIDEO_FILE);
                }
                fls.add(videoFileItem);
            }

            // Directories and files are sorted separately, so every folder comes before every
            // file.
            Collections.sort(listDirContent);
            Collections.sort(fls);
            listDirContent.addAll(fls);

            // If the path is a root directory, not set the parent folder.
            String parentPath = (storageDirSet.contains(fileItem.getPath())) ? null : f.getParent();
            // Inserted at index 0 after sorting, so ".." always heads the listing.
            listDirContent.add(0, new FileExplorerItem(parentPath, "..",
                            getResourceString(R.string.parent_directory), FileExplorerItem.FileType.DIRECTORY_UP));
            
            adapter = new FileArrayAdapter(getActivity(), R.layout.file_view, listDirContent);
            setListAdapter(adapter);
        } else {
            currentDirItem = null;
            fill_root();
        }
    }

    /**
     * This method retrieves information about particular file
     * 
     * @param ff   File
     * @return     Description of the specified File
     */
    private String getDirectoryDescription(File ff) {
        // Counts subfolders and the files the mode would list; in mode 1, 2 folders and 3 videos
        // give the directories label with 2, a comma, then the media files label with 3. With
        // neither, the result is empty.
        File[] fbuf = ff.listFiles();
        int numFiles = 0;
        int numFolders = 0;
        String description = "";
        if (fbuf != null) {
            for (File bufFile : fbuf) {

                if (bufFile.isDirectory()) {
                    numFolders++;
                }
                if (FileExplorerItem.fileIsVideo(bufFile.getPath()) &&
                        (mode == MODE_VIDEO || mode == MODE_VID_AND_SUB)) {
                    numFiles++;
                }
                // In mode 1, a file that passes both the video check and the subtitle check is
                // counted twice.
                if (FileExplorerItem.fileIsSubtitle(bufFile.getPath()) &&
                        (mode == MODE_SUBTITLES || mode == MODE_VID_AND_SUB)) {
                    numFiles++;
                }
            }
        }
        if (numFolders > 0) {
            description += getResourceString(R.string.directories) + String.valueOf(numFolders);
        }
        if (numFiles > 0) {
            description += (numFolders > 0) ? ", " : "";
            description += getResourceString(R.string.media_files) +
                    String.valueOf(numFiles);
        }

        return description;
    }

    /**
     * Returns String of resource with specific ID number
     * @param string_id    ID number
     * @return             String of resource
     */
    private String getResourceString(int string_id) {
        return context.getString(string_id);
    }

    /**
     * Convert long value of length of files to the string.
     * @param ff   the file is analysed
     * @return     String of the file length.
     */
    public static String getFileLengthStr(File ff, Context context) {
        DecimalFormat df= new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // Divides by the bytes in a mebibyte: 5,242,880 bytes give 5 and 1,572,864 give 1.5, shown
        // with at most two decimals.
        double length = ff.length() / 1048576.0d;
        return df.format(length) + context.getResources().getText(R.string.mega_byte);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // The adapter holds the list on screen; ".." entries are treated like folders and go to
        // fill_dir.
        FileExplorerItem clickedFileItem = adapter.getItem(position);
        if ((clickedFileItem.getFileType().equals(FileExplorerItem.FileType.DIRECTORY))
            || (clickedFileItem.getFileType().equals(FileExplorerItem.FileType.DIRECTORY_UP))) {
            fill_dir(clickedFileItem);
        } else {
            onFileClick(clickedFileItem);
        }
    }

    private void onFileClick(FileExplorerItem fileItem)
    {
        if (fileItem.isVideoFile()) {
            Intent intent = new Intent(context, ViewVideoActivity.class);
            intent.putExtra("FilePath", fileItem.getPath());
            ArrayList<String> listFilePath = new ArrayList<>();
            // position counts only video items, so ListPos is the index within listFilePath; with
            // "..", a folder and videos A and B, clicking B gives 1.
            int position = -1;
            for (FileExplorerItem f : listDirContent) {
                if (f.isVideoFile()) {
                    listFilePath.add(f.getPath());
                    position++;
                    if (f.equals(fileItem)) {
                        intent.putExtra("ListPos", position);
                    }
                }
            }
            intent.putStringArrayListExtra("ListFilePath", listFilePath);
            startActivity(intent);
        }
        // Only mode 3 returns a subtitle; in mode 1 a subtitle click does nothing, and the cast
        // assumes the host is FileChooserActivity.
        if ((fileItem.isSubtitlesFile()) && (mode == MODE_SUBTITLES)) {
            // Ask FileChooserActivity to finish and return the chosen path
            ((FileChooserActivity) getActivity()).returnFilePath(fileItem.getPath());
        }
    }


}
