package com.drateto.event;

import java.lang.reflect.Method;

/** A subscriber's onEvent method and the event type it takes. */
final class SubscriberMethod {
    final Method method;
    final Class<?> eventType;

    SubscriberMethod(Method method, Class<?> eventType) {
        this.method = method;
        this.eventType = eventType;
    }
}
