package com.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * File checksums, compared with the "md5" that the script sends with a download.
 */
public class SignUtil {
    /**
     * The MD5 of the file as 32 lower-case hex digits, leading zeros kept; "" when the file can't
     * be read. UpdateFile passes 16 (the radix: hex) and UpdateDownFile passes 32 (the length of
     * that hex text); both name this same text, so the value only has to be one of the two.
     */
    public static String getFileMD5s(File file, int radix) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] data = new byte[8192];
            int count;
            while ((count = in.read(data)) != -1) {
                md.update(data, 0, count);
            }
            StringBuilder sb = new StringBuilder(32);
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
