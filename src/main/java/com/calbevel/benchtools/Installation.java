/*
 * Gives every installation a random UUID string, created on first use and stored in the app's
 * private files directory under INSTALLATION. id caches it in a static field after reading or
 * creating the file. resetID overwrites the file with a new UUID, updates the cache and then calls
 * Options.setUserID. Both methods are synchronized on the class, so concurrent first calls create
 * only one id, and I/O failures surface as RuntimeException.
 */
package com.calbevel.benchtools;

import android.content.Context;

import com.calbevel.benchtools.pubchase.Options;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * One random id per installation, kept in a private file so it survives restarts. It is sent to
 * the server as "uid".
 */
public class Installation {
    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Null until the first id or resetID call in this process; after that the file is not read
     * again.
     */
    private static String sID = null;

    public static synchronized String id(Context context) {
        if (sID == null) {
            File file = new File(context.getFilesDir(), INSTALLATION);
            try {
                sID = file.exists() ? readFile(file) : writeFile(file);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    /**
     * Replaces the stored id with a new one (after a failed login).
     */
    public static synchronized void resetID(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            sID = writeFile(file);
            Options.setUserID(context);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile f = new RandomAccessFile(file, "r");
        try {
            // The whole file is the id, with nothing else around it, exactly as writeFile stores
            // it.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes, "UTF-8");
        } finally {
            f.close();
        }
    }

    private static String writeFile(File file) throws IOException {
        String id = UUID.randomUUID().toString();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(id.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return id;
    }
}
