/*
 * Stand-in for the RongCloud IM SDK (io.rong.imlib.model.MessageContent, 2.x API), which is not served
 * by any registry: base type of every message body.
 */
package io.rong.imlib.model;

public abstract class MessageContent {

    /** Text shown for this content in conversation lists and bubbles. */
    public abstract String getDigest();
}
