package com.melvabex.ttzsg.utils;

import android.text.TextUtils;

/**
 * The user the SDK signed in.
 */
public class QihooUserInfo {

    private final String id;
    private final String name;

    public QihooUserInfo(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    // A sign-in where the player gave no account hands back an empty id.
    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }
}
