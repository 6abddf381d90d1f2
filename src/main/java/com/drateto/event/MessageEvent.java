/*
 * Carries one text message, fixed when the event is created.
 */
package com.drateto.event;

/** A text event. */
public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
