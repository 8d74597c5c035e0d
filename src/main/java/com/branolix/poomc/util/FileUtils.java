/*
 * Holds the photo folder path and deletes files or whole folder trees, children before parents.
 */
package com.branolix.poomc.util;

import android.os.Environment;

import java.io.File;

/** The app's photo folder and file removal. */
public class FileUtils {

    /** Saved photos go here; ends with "/" so callers append the file name. */
    public static final String SDPATH = Environment.getExternalStorageDirectory() + "/poomc/";

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file, which ends the recursion; children go first
        // because a folder can only be deleted once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteDir(String path) {
        // Lets callers that hold a String path reach the same recursive delete.
        deleteFile(new File(path));
    }
}
