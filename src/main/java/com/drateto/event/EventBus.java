/*
 * Routes events to subscriber objects by reflection. register wraps the methods SubscriberFinder
 * reports for a subscriber's class in Subscription objects and stores them in subscriptionsByType.
 * post then looks up one list by the class passed as eventClass, or walks every list when that
 * argument is null, and invokes each method whose declared event type accepts the event. A
 * per-thread queue holds any post made from inside a handler, so the outer call delivers it after
 * the current event rather than recursively. The bus is a lazily created, process-wide singleton.
 */
package com.drateto.event;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Implement observer mode. */

public class EventBus {
    /**
     * Volatile so that the double-checked creation in getDefault publishes a fully built instance
     * to other threads.
     */
    private static volatile EventBus instance;

    /**
     * Each thread gets its own queue and posting flag, so posts on different threads drain
     * independently.
     */
    private final ThreadLocal<PostingThreadState> threadState = new ThreadLocal<PostingThreadState>() {
        @Override
        protected final PostingThreadState initialValue() {
            return new PostingThreadState();
        }
    };

    SubscriberFinder subscriberFinder = new SubscriberFinder();

    /**
     * Keyed by subscriber class, not event class, and post matches its eventClass argument against
     * these keys. register builds each list before storing it, so delivery can iterate a list
     * while a later register swaps in a new one.
     */
    ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<Subscription>> subscriptionsByType = new ConcurrentHashMap();

    private EventBus() {
    }

    /**
     * The lock is taken only while instance is still null, and the second check stops two racing
     * threads from each creating a bus.
     */
    public static EventBus getDefault() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }

        return instance;
    }

    /** Registers the subscriber's methods in subscriptionsByType, keyed by its class. */
    public final void register(Object subscriber) {
        Class<?> subscriberClass = subscriber.getClass();
        // Registration is per class. A new instance of an already registered class replaces the
        // previous one, and events go to the latest instance.
        CopyOnWriteArrayList<Subscription> subscriptions = this.subscriptionsByType.get(subscriberClass);
        // If the subscriber's class has no subscriptions yet, or they belong to another instance, add them
        if (subscriptions == null || subscriptions.isEmpty() || subscriptions.get(0).subscriber != subscriber) {
            subscriptions = new CopyOnWriteArrayList();
            // Wrap each subscriber method found on the class
            for (SubscriberMethod method : SubscriberFinder.findSubscriberMethods(subscriberClass)) {
                subscriptions.add(new Subscription(subscriber, method));
            }

            this.subscriptionsByType.put(subscriberClass, subscriptions);
        }
    }

    /**
     * The event is queued first. If this thread is already posting, because a handler posted, the
     * call returns at once and the outer loop delivers the event after the earlier ones. Any
     * exception is swallowed, so the caller gets no failure signal.
     */
    public final void post(Object event, Class<?> eventClass) {
        PostingThreadState state;
        try {
            state = this.threadState.get();
            PendingPost post = new PendingPost(event, eventClass);
            state.eventQueue.add(post);
            if (state.isPosting) {
                return;
            }

            // Set before draining so that posts made from handlers only enqueue.
            state.isPosting = true;

            try {
                while (!state.eventQueue.isEmpty()) {
                    // Removing index 0 keeps post order: if handler A posts B and then C, they run
                    // B then C once A's delivery ends.
                    PendingPost pendingPost = state.eventQueue.remove(0);
                    CopyOnWriteArrayList<Subscription> subscriptions;
                    if (pendingPost.eventClass == null) {
                        Iterator<Map.Entry<Class<?>, CopyOnWriteArrayList<Subscription>>> subIterator = this.subscriptionsByType.entrySet().iterator();

                        while (subIterator.hasNext()) {
                            Map.Entry<Class<?>, CopyOnWriteArrayList<Subscription>> entry = subIterator.next();
                            subscriptions = entry.getValue();
                            if (subscriptions == null) {
                                break;
                            }

                            postToSubscriptions(pendingPost, subscriptions);
                        }
                    } else {
                        subscriptions = this.subscriptionsByType.get(pendingPost.eventClass);
                        if (subscriptions != null) {
                            postToSubscriptions(pendingPost, subscriptions);
                        }
                    }
                }
            } finally {
                // Reset in finally so that a throwing delivery does not leave the thread in
                // queue-only mode.
                state.isPosting = false;
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Each invocation has its own catch, so one failing handler does not stop the rest of the
     * list. For example, a method declared for Object receives every event, while one declared for
     * String skips an Integer.
     */
    private static void postToSubscriptions(PendingPost pendingPost, CopyOnWriteArrayList<Subscription> subscriptions) {
        Iterator<Subscription> subIterator = subscriptions.iterator();

        while (subIterator.hasNext()) {
            Subscription subscription = subIterator.next();
            // Deliver only when the subscriber's event type is the posted event's class or a superclass of it
            Class<?> eventType = pendingPost.event.getClass();
            if (subscription.method.eventType.isAssignableFrom(eventType)) {
                try {
                    // Invoke the subscriber method reflectively with the event
                    subscription.method.method.invoke(subscription.subscriber, pendingPost.event);
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Touched only by its owning thread through threadState, so it needs no locking.
     */
    static final class PostingThreadState {
        boolean isPosting;
        final List<PendingPost> eventQueue = new ArrayList();
    }
}
