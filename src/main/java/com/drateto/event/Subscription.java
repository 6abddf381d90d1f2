package com.drateto.event;

/** A registered subscriber object with one of its methods. */
final class Subscription {
    final Object subscriber;
    final SubscriberMethod method;

    Subscription(Object subscriber, SubscriberMethod method) {
        this.subscriber = subscriber;
        this.method = method;
    }
}
