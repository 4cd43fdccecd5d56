package com.global.sdk.manager;

import android.content.Context;

import com.global.sdk.GMSDK;
import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the active user in a file of the app's files dir (as JSON), so the next start can log in
 * with its token.
 */
public class FileUserInfoManager {

    private static final String TAG = "FileUserInfoManager";
    private static final String FILE_NAME = "gm_user.json";
    private static final FileUserInfoManager instance = new FileUserInfoManager();

    public static FileUserInfoManager getInstance() {
        return instance;
    }

    private File file() {
        Context context = GMSDK.getApplication();
        return context == null ? null : new File(context.getFilesDir(), FILE_NAME);
    }

    /** Makes pUser the active user and writes it to the file. */
    public synchronized void saveUser(User pUser) {
        File file = file();
        if (file == null) {
            return;
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(pUser, out);
        } catch (Exception e) {
            SDKLog.e(TAG, "saveUser", e);
        }
    }

    /** The active user read from the file; null when none is saved. */
    public synchronized User getUser() {
        File file = file();
        if (file == null || !file.exists()) {
            return null;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, User.class);
        } catch (Exception e) {
            SDKLog.e(TAG, "getUser", e);
            return null;
        }
    }

    /** Forgets the active user (logout). */
    public synchronized void clearUser() {
        File file = file();
        if (file != null && file.exists() && !file.delete()) {
            SDKLog.e(TAG, "could not delete " + file);
        }
    }
}
