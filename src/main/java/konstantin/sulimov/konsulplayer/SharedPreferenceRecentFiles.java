/*
 * Keeps a most-recent-first list of FileExplorerItem entries, capped at MAX_RECENT_FILES. The
 * whole list is stored as one Gson JSON string under RECENT_FILES in a private SharedPreferences
 * file. Reads go through getRecentFilesLinked, which drops entries whose file is null or no longer
 * exists, and getRecentFilesArray copies that result. PushRecentFiles reads the list, moves or
 * inserts an item at the front, trims the tail, and writes the whole list back.
 */
package konstantin.sulimov.konsulplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SharedPreferenceRecentFiles {
    public static final String PREFS_NAME = "PrismPlayer";
    public static final String RECENT_FILES = "RecentFiles";

    public static final int MAX_RECENT_FILES = 15;

    /**
     * Replaces any stored list entirely, and commit writes it synchronously.
     */
    public static void saveRecentFiles(Context context, List<FileExplorerItem> files) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        Gson gson = new Gson();
        String jsonRecentFiles = gson.toJson(files);

        editor.putString(RECENT_FILES, jsonRecentFiles);

        editor.commit();
    }

    /**
     * Returns null when nothing was ever saved, which is distinct from an empty list left after
     * filtering. For example, if 3 entries are stored and one file was deleted, 2 are returned.
     * Removed entries stay in storage until the next save.
     */
    public static LinkedList<FileExplorerItem> getRecentFilesLinked(Context context) {
        LinkedList<FileExplorerItem> result = null;

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (settings.contains(RECENT_FILES)) {
            String jsonRecentFiles = settings.getString(RECENT_FILES, null);
            Gson gson = new Gson();
            FileExplorerItem[] recentItems = gson.fromJson(jsonRecentFiles, FileExplorerItem[].class);

            result = new LinkedList<FileExplorerItem>(Arrays.asList(recentItems));

            // Убираем файлы, которые не существуют
            Iterator<FileExplorerItem> it = result.iterator();
            while(it.hasNext()){
                FileExplorerItem aFile = it.next();

                File file = aFile.getFile();

                if(file==null || !file.exists()){
                    it.remove();
                }
            }

        }

        return result;
    }

    /**
     * A null from getRecentFilesLinked passes through as null.
     */
    public static ArrayList<FileExplorerItem> getRecentFilesArray(Context context) {
        ArrayList<FileExplorerItem> result = null;

        LinkedList<FileExplorerItem> recentLinkedFiles = getRecentFilesLinked(context);
        if(recentLinkedFiles != null) {
            result = new ArrayList<FileExplorerItem>(recentLinkedFiles);
        }

        return result;
    }

    /**
     * An item already in the list is matched by equals, and only its first occurrence is removed,
     * so re-pushing it moves it to the front without growing the list.
     */
    public static void PushRecentFiles(Context context, FileExplorerItem fileItem){
        LinkedList<FileExplorerItem> recentLinkedFiles = getRecentFilesLinked(context);

        if(recentLinkedFiles != null){
            Iterator<FileExplorerItem> it = recentLinkedFiles.iterator();
            while(it.hasNext()){
                FileExplorerItem aFile = it.next();
                if(aFile.equals(fileItem)){
                    it.remove();
                    break;
                }
            }
        }else{
            recentLinkedFiles = new LinkedList<FileExplorerItem>();
        }

        recentLinkedFiles.addFirst(fileItem);

        // Each push adds one item, so one removeLast is enough. For example, 15 stored entries
        // plus a new one make 16, which trims back to 15.
        if(recentLinkedFiles.size()>MAX_RECENT_FILES){
            recentLinkedFiles.removeLast();
        }

        SharedPreferenceRecentFiles.saveRecentFiles(context, recentLinkedFiles);
    }


}
