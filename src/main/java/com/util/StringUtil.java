package com.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * String helpers and the local text log.
 */
public class StringUtil {
    /** The log file that writeTxt appends to, in the app's files directory. */
    public static final String LOG_FILE = "gameLog.txt";

    /**
     * The int value of o: a Number (Gson gives Doubles), or text such as "1" or "1.0";
     * defValue when o is null or not a number.
     */
    public static int getValue(Object o, int defValue) {
        if (o == null) {
            return defValue;
        }
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        String s = String.valueOf(o).trim();
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return defValue;
            }
        }
    }

    /** Writes text and a line break to LOG_FILE in the app's files, appended or replacing it. */
    public static void writeTxt(Context ctx, String text, boolean append) {
        File file = new File(ctx.getFilesDir(), LOG_FILE);
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write((text + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The text of the file (UTF-8) without "\r"; "" when it can't be read. */
    public static String readTxtFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] data = new byte[4096];
            int count;
            while ((count = in.read(data)) != -1) {
                buf.write(data, 0, count);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8).replace("\r", "");
        } catch (IOException e) {
            return "";
        }
    }
}
