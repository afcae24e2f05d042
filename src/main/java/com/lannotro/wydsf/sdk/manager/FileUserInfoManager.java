/*
 * Persists one user as a small UTF-8 JSON object of token, uid and nickname in the app's files
 * directory, overwriting the one before, and reads it back into a User. Both methods are
 * synchronized on the singleton and find the file through GMSDK's registered activity, so an
 * activity must be registered before either is called.
 */
package com.lannotro.wydsf.sdk.manager;

import com.gm.wzsgdcz.sdk.model.User;
import com.gm88.gmutils.SDKLog;
import com.lannotro.wydsf.sdk.GMSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Keeps the last user that logged in, in a file of the app, across launches.
 */
public class FileUserInfoManager {

    private static final String TAG = FileUserInfoManager.class.getSimpleName();
    private static final String USER_FILE_NAME = "gm_last_user";

    private static FileUserInfoManager mInstance;

    public static synchronized FileUserInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new FileUserInfoManager();
        }
        return mInstance;
    }

    public synchronized void saveUser(User user) {
        try {
            JSONObject json = new JSONObject();
            json.put("token", user.getToken());
            json.put("uid", user.getUid());
            json.put("nickname", user.getNickname());
            // Passing false truncates the file, so only the last saved user is kept.
            FileOutputStream out = new FileOutputStream(getFile(), false);
            out.write(json.toString().getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            // Failures are logged, not thrown, so the caller cannot tell whether the save
            // happened.
            SDKLog.e(TAG, "[saveUser] error,", e);
        }
    }

    /**
     * The last user that logged in, or null when none is saved.
     */
    public synchronized User getLastUser() {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        try {
            // Reads the whole file and parses it as JSON; unreadable or malformed content ends in
            // the catch and gives null.
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            User user = new User();
            // token and uid are required, so a file lacking either gives null, while a missing
            // nickname becomes an empty string through optString.
            user.setToken(json.getString("token"));
            user.setUid(json.getString("uid"));
            user.setNickname(json.optString("nickname"));
            return user;
        } catch (Exception e) {
            SDKLog.e(TAG, "[getLastUser] error,", e);
            return null;
        }
    }

    private File getFile() {
        return new File(GMSDK.getActivity().getFilesDir(), USER_FILE_NAME);
    }
}
