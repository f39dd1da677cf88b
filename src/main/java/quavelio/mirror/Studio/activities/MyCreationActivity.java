/*
 * Shows the image files of Mirror's creations folder in a two-column grid. onCreate lists the
 * folder once and sorts the files newest first by modification time. It then keeps names ending in
 * .png, .jpg or .jpeg in any letter case and hands their paths to PhotoGridAdapter. A missing or
 * unreadable folder gives an empty grid.
 */
package quavelio.mirror.Studio.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import quavelio.mirror.Studio.adapter.PhotoGridAdapter;

/**
 * A grid of the photos saved in the creations folder, newest first.
 */
public class MyCreationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GridView grid = new GridView(this);
        grid.setNumColumns(2);
        setContentView(grid);
        File[] files = Mirror.creationsFolder(this).listFiles();
        ArrayList<String> paths = new ArrayList<>();
        if (files != null) {
            // Sorting happens before the extension filter, and the filter keeps the order: files
            // modified at 2,000,000 and 1,000,000 ms come out in that order.
            Arrays.sort(files, new Comparator<File>() {
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                    paths.add(file.getPath());
                }
            }
        }
        grid.setAdapter(new PhotoGridAdapter(this, paths));
    }
}
