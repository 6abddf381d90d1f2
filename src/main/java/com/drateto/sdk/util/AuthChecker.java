package com.drateto.sdk.util;

import java.util.concurrent.atomic.AtomicInteger;

/** Counts down outstanding results (answers, pings, groups, errors). */
public class AuthChecker {
    public final AtomicInteger counter = new AtomicInteger();

    public AuthChecker() {
    }

    public AuthChecker(int expected) {
        counter.set(expected);
    }

    public void setRetryCount(int expected) {
        counter.set(expected);
    }

    /** Counts one result; true when it was the last one outstanding. */
    public boolean check() {
        return counter.decrementAndGet() == 0;
    }

    /** True once nothing is outstanding, without counting. */
    public boolean isReady() {
        return counter.get() <= 0;
    }
}
