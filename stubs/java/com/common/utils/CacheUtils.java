// Stand-in for the outside utility library's CacheUtils: Java-serialized objects, one file per key
// under the context's cache dir.
package com.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CacheUtils {
    private final File dir;

    private CacheUtils(File dir) {
        this.dir = dir;
    }

    public static CacheUtils get(Context context) {
        File dir = new File(context.getCacheDir(), "CacheUtils");
        dir.mkdirs();
        return new CacheUtils(dir);
    }

    public void putObject(String key, Serializable value) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)))) {
            out.writeObject(value);
        }
    }

    public Object getObject(String key) throws IOException, ClassNotFoundException {
        File file = new File(dir, key);
        if (!file.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return in.readObject();
        }
    }

    public boolean remove(String key) {
        return new File(dir, key).delete();
    }
}
