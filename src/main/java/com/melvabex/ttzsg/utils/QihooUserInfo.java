/*
 * Holds the fixed id of a signed-in user and tells whether that id is usable.
 */
package com.melvabex.ttzsg.utils;

import android.text.TextUtils;

/**
 * The user the SDK signed in.
 */
public class QihooUserInfo {

    private final String id;

    public QihooUserInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    // A sign-in where the player gave no account hands back an empty id.
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so both count as invalid.
        return !TextUtils.isEmpty(id);
    }
}
