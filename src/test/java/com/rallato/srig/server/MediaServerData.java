package com.rallato.srig.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** For the media tests: the attendance rules of a company and what the server has recorded. */
public final class MediaServerData {

    private MediaServerData() {
    }

    /** Changes one rule of the company's attendance class (e.g. "mustPhoto"). */
    public static synchronized void setAttendanceRule(String tenantId, String rule, boolean value) {
        ((ObjectNode) AppServer.tenant(tenantId).get("attendanceClass")).put(rule, value);
    }

    /** The records the server keeps under that name ("signs", "orbits", "uploads"). */
    public static synchronized JsonNode records(String name) {
        return AppServer.array(name).deepCopy();
    }
}
