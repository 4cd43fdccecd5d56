package com.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * File and directory helpers of the hot update.
 */
public class FileUtils {
    /** Deletes a file or a directory tree; a missing path is ignored. */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Appends the absolute path of every file under dir (recursively) to out. */
    public static void getAllFiles(File dir, ArrayList<String> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                getAllFiles(child, out);
            } else {
                out.add(child.getAbsolutePath());
            }
        }
    }

    /**
     * Moves the tree srcDir into destDir (files already there are replaced), then deletes srcDir.
     * Every step moved files it reports the progress (0-100 of fileCount) as ObjectUtil.sendToMain(96, ...).
     */
    public static void addMoveDirectoryEvent(String srcDir, String destDir, int fileCount, int step) throws IOException {
        int[] moved = {0};
        moveTree(new File(srcDir), new File(destDir), fileCount, step, moved);
        deleteFile(new File(srcDir));
    }

    /** Moves the tree src into dest (files already there are replaced), without progress. */
    public static void moveDirectory(String src, String dest) {
        try {
            addMoveDirectoryEvent(src, dest, 0, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // step 0: no progress reports
    private static void moveTree(File src, File dest, int fileCount, int step, int[] moved) throws IOException {
        File[] children = src.listFiles();
        if (children == null) {
            throw new IOException("not a directory: " + src);
        }
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("mkdirs failed: " + dest);
        }
        for (File child : children) {
            File target = new File(dest, child.getName());
            if (child.isDirectory()) {
                moveTree(child, target, fileCount, step, moved);
                continue;
            }
            deleteFile(target);
            if (!child.renameTo(target)) {
                copy(child, target);
                child.delete();
            }
            moved[0]++;
            if (step > 0 && moved[0] % step == 0) {
                int percent = fileCount > 0 ? Math.min(100, moved[0] * 100 / fileCount) : 100;
                ObjectUtil.sendToMain(96, percent + "");
            }
        }
    }

    private static void copy(File src, File dest) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] data = new byte[8192];
            int count;
            while ((count = in.read(data)) != -1) {
                out.write(data, 0, count);
            }
        }
    }
}
