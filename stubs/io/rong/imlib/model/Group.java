/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Group, 2.x API).
 */
package io.rong.imlib.model;

import android.net.Uri;

public class Group {

    private String id;
    private String name;

    /** The portrait is not shown anywhere here, so portraitUri is not kept. */
    public Group(String id, String name, Uri portraitUri) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
