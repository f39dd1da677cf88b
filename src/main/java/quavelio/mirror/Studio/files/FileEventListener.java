package quavelio.mirror.Studio.files;

/**
 * Told by FileWatcher when an entry of a watched folder is created, deleted or moved. event is
 * FileObserver.CREATE or FileObserver.DELETE; path is the entry's full path.
 */
public interface FileEventListener {
    void onChanged(int event, String path);
}
