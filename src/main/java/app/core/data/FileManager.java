/*
 * Lists the regular files directly inside the app's external download folder and sorts them by one
 * of three keys. getDownloadFolder asks the context for the folder on every call. getFiles reads
 * the folder, drops subfolders and applies the comparator that SortField picks.
 */
package app.core.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The files of the app's download folder.
 */
public class FileManager {
    public enum SortField {
        Name, Date, Size
    }

    private final Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    public File getDownloadFolder() {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    /** The folder's files: by name A to Z, newest first, or largest first. */
    public List<File> getFiles(SortField sortField) {
        // listFiles returns null when the folder is missing or can't be read; the next line turns
        // that into an empty list.
        File[] files = getDownloadFolder().listFiles(File::isFile);
        List<File> list = new ArrayList<File>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
        Comparator<File> order;
        if (sortField == SortField.Date) {
            order = Comparator.comparingLong(File::lastModified).reversed();
        } else if (sortField == SortField.Size) {
            order = Comparator.comparingLong(File::length).reversed();
        } else {
            // Name order is also what a null sortField gets, since only Date and Size are tested
            // above.
            order = Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER);
        }
        list.sort(order);
        return list;
    }
}
