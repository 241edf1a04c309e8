/*
 * Reads one JSON file from external storage in full as UTF-8 and copies its fields into a new
 * JdfUserInfo. Every failure is logged and turned into null, so callers only need a null check.
 */
package com.garsavel.handwrite.util;

import android.os.Environment;

import com.garsavel.handwrite.bean.JdfUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The JDF launcher's last user record: a JSON object with JdfUserInfo's fields (id, sex,
 * nickName, headPhoto, slogan, birth, createUid, parentPhone, grade, headPhotoUrl, launcherSN,
 * launcherMac) in the UTF-8 file {@link #RECORD_PATH} under external storage.
 */
public class JdfReceiverUtil {
    public static final String RECORD_PATH = "jdf/last_user.json";

    /** The record, or null when the file is absent or not a JSON object. */
    public static JdfUserInfo getLastRecord() {
        File f = new File(Environment.getExternalStorageDirectory(), RECORD_PATH);
        // A directory or a missing file at that path returns null without logging.
        if (!f.isFile()) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            JdfUserInfo info = new JdfUserInfo();
            // optInt gives 0 for a missing or non-numeric id or sex, so a stored 0 cannot be told
            // apart from an absent field.
            info.setId(o.optInt("id"));
            info.setSex(o.optInt("sex"));
            // The null fallback makes a missing text field null rather than empty.
            info.setNickName(o.optString("nickName", null));
            info.setHeadPhoto(o.optString("headPhoto", null));
            info.setSlogan(o.optString("slogan", null));
            info.setBirth(o.optString("birth", null));
            info.setCreateUid(o.optString("createUid", null));
            info.setParentPhone(o.optString("parentPhone", null));
            info.setGrade(o.optString("grade", null));
            info.setHeadPhotoUrl(o.optString("headPhotoUrl", null));
            info.setLauncherSN(o.optString("launcherSN", null));
            info.setLauncherMac(o.optString("launcherMac", null));
            return info;
        } catch (IOException | JSONException e) {
            Logger.getLogger().e("jdf record: " + e);
            return null;
        }
    }
}
