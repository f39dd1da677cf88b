package quavelio.mirror.Studio.files;

import android.os.FileObserver;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Watches folders and tells their listeners, on a watcher thread, when an entry is created,
 * deleted or moved in them. The same listener on the same folder is held once.
 */
public class FileWatcher {
    private static final Map<Path, Set<FileEventListener>> listeners = new HashMap<>();
    private static WatchService service;

    public static synchronized void addListener(String path, FileEventListener listener) {
        Path folder = Paths.get(path);
        Set<FileEventListener> set = listeners.get(folder);
        if (set == null) {
            try {
                if (service == null) {
                    service = FileSystems.getDefault().newWatchService();
                    Thread thread = new Thread(FileWatcher::watch, "FileWatcher");
                    thread.setDaemon(true);
                    thread.start();
                }
                folder.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_DELETE);
            } catch (IOException e) {
                return;
            }
            set = new LinkedHashSet<>();
            listeners.put(folder, set);
        }
        set.add(listener);
    }

    private static void watch() {
        while (true) {
            WatchKey key;
            try {
                key = service.take();
            } catch (InterruptedException e) {
                return;
            }
            Path folder = (Path) key.watchable();
            for (WatchEvent<?> event : key.pollEvents()) {
                if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                    continue;
                }
                int code = event.kind() == StandardWatchEventKinds.ENTRY_CREATE ? FileObserver.CREATE : FileObserver.DELETE;
                ArrayList<FileEventListener> targets;
                synchronized (FileWatcher.class) {
                    targets = new ArrayList<>(listeners.get(folder));
                }
                for (FileEventListener listener : targets) {
                    listener.onChanged(code, folder.resolve((Path) event.context()).toString());
                }
            }
            key.reset();
        }
    }
}
