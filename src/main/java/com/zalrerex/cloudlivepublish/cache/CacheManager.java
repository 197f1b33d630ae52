package com.zalrerex.cloudlivepublish.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Small disk cache: each value is a Java-serialized object in its own file under
 * &lt;cache dir&gt;/CacheManager, named after its key.
 */
public class CacheManager {
    private static final String DIR_NAME = "CacheManager";
    private static final Map<String, CacheManager> instances = new HashMap<>();

    private final File cacheDir;

    private CacheManager(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static CacheManager get(Context context) {
        File dir = new File(context.getCacheDir(), DIR_NAME);
        synchronized (instances) {
            CacheManager manager = instances.get(dir.getAbsolutePath());
            if (manager == null) {
                manager = new CacheManager(dir);
                instances.put(dir.getAbsolutePath(), manager);
            }
            return manager;
        }
    }

    /**
     * The object stored under key, or null if there is none or it cannot be read back (an
     * unreadable entry is deleted).
     */
    public synchronized Object getAsObject(String key) {
        File file = fileFor(key);
        if (!file.isFile()) return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
    }

    /**
     * Stores value under key, replacing any previous value; null removes the key.
     */
    public synchronized void put(String key, Serializable value) {
        if (value == null) {
            remove(key);
            return;
        }
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) return;
        File file = fileFor(key);
        File tmp = new File(cacheDir, file.getName() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
            tmp.delete();
            return;
        }
        if (!tmp.renameTo(file)) {
            file.delete();
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        }
    }

    public synchronized boolean remove(String key) {
        return fileFor(key).delete();
    }

    private File fileFor(String key) {
        String name = key == null ? "null" : key.replaceAll("[^A-Za-z0-9._-]", "_");
        return new File(cacheDir, name);
    }
}
