/*
 * Reads a whole asset or a whole file at a path into a UTF-8 string through one shared read loop;
 * any IOException, including a missing file, gives "".
 */
package com.fenmefen.jrmobile.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads whole text files from the assets or from storage. A missing or unreadable file gives "".
 */
public class FileUtiles {
    private Context mContext;

    public FileUtiles(Context context) {
        mContext = context;
    }

    public String getFromAssets(String fileName) {
        try (InputStream is = mContext.getAssets().open(fileName)) {
            return readText(is);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * An empty file and a failed read both give "", so callers cannot tell them apart.
     */
    public String getStorageDirectoryFile(String path, Context context) {
        try (InputStream is = new FileInputStream(path)) {
            return readText(is);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Collects all bytes before decoding once, so a multibyte UTF-8 character split across two
     * 4096-byte reads still decodes correctly.
     */
    private static String readText(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }
}
