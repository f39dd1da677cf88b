package quavelio.mirror.Studio.files;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists a folder off the main thread. Kind 2 lists only sub-folders. A non-null white list keeps
 * only the entries whose lowercased name it holds. An unreadable or missing folder lists as
 * empty.
 */
public class FileLister {
    public interface FileListCallback {
        void onListed(String path, ArrayList<FileEntry> list);
    }

    public static void listDirectory(Context context, final String path, final int kind,
                                     final ArrayList<String> whiteList, final FileListCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                File[] files = new File(path).listFiles();
                ArrayList<FileEntry> list = new ArrayList<>();
                if (files != null) {
                    Arrays.sort(files, new Comparator<File>() {
                        public int compare(File a, File b) {
                            return a.getName().compareTo(b.getName());
                        }
                    });
                    for (File file : files) {
                        if ((kind != 2 || file.isDirectory())
                                && (whiteList == null || whiteList.contains(file.getName().toLowerCase()))) {
                            list.add(new FileEntry(file));
                        }
                    }
                }
                callback.onListed(path, list);
            }
        }).start();
    }
}
