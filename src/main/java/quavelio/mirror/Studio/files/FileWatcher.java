package quavelio.mirror.Studio.files;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Watches folders and tells their listeners, on the observer's thread, when an entry is created,
 * deleted or moved in them. The same listener on the same folder is held once.
 */
public class FileWatcher {
    private static final Map<String, FolderObserver> observers = new HashMap<>();

    public static synchronized void addListener(String path, FileEventListener listener) {
        FolderObserver observer = observers.get(path);
        if (observer == null) {
            observer = new FolderObserver(path);
            observers.put(path, observer);
            observer.startWatching();
        }
        observer.listeners.add(listener);
    }

    private static class FolderObserver extends FileObserver {
        final Set<FileEventListener> listeners = new CopyOnWriteArraySet<>();
        final String path;

        FolderObserver(String path) {
            super(path, CREATE | DELETE | MOVED_FROM | MOVED_TO);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String name) {
            for (FileEventListener listener : listeners) {
                listener.onChanged(event, new File(path, name).getPath());
            }
        }
    }
}
