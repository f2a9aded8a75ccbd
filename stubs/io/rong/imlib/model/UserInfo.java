/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib.model.UserInfo, 2.x API).
 */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

    private String userId;
    private String name;

    /** The portrait is not shown anywhere here, so portraitUri is not kept. */
    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
