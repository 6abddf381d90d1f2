package com.drateto.event;

/** An event waiting in a thread's queue, with the subscriber class it goes to (null: all). */
final class PendingPost {
    final Object event;
    final Class<?> eventClass;

    PendingPost(Object event, Class<?> eventClass) {
        this.event = event;
        this.eventClass = eventClass;
    }
}
