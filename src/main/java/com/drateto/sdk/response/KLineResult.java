/*
 * Carries a K-line reply's bars in a copy-on-write list, so a reader iterates a snapshot while
 * another thread adds bars.
 */
package com.drateto.sdk.response;

import com.drateto.sdk.KLineItem;

import java.util.concurrent.CopyOnWriteArrayList;

/** K-line reply: bars oldest first. */
public class KLineResult extends Response {
    public CopyOnWriteArrayList<KLineItem> items = new CopyOnWriteArrayList<KLineItem>();
}
