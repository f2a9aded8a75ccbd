/*
 * Stand-in for the RongCloud IM SDK (io.rong.message.LocationMessage, 2.x API): a location message, which the app
 * only recognises by its type.
 */
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class LocationMessage extends MessageContent {

    @Override
    public String getDigest() {
        return "[位置]";
    }
}
