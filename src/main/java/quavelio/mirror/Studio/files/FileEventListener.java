package quavelio.mirror.Studio.files;

/**
 * Told by FileWatcher when an entry of a watched folder is created, deleted or moved, with the
 * FileObserver event and the entry's full path.
 */
public interface FileEventListener {
    void onChanged(int event, String path);
}
