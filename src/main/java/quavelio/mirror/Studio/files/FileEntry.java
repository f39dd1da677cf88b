/*
 * Wraps one File from a folder listing and exposes only its name and path, read from the File on
 * each call.
 */
package quavelio.mirror.Studio.files;

import java.io.File;

/**
 * One entry of a listed folder.
 */
public class FileEntry {
    private final File file;

    public FileEntry(File file) {
        this.file = file;
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath();
    }
}
