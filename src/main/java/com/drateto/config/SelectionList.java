package com.drateto.config;

import java.util.ArrayList;

/** The selected entries in the order they were chosen; choosing one again changes nothing. */
public class SelectionList<E> extends ArrayList<E> {
    @Override
    public boolean add(E e) {
        return !contains(e) && super.add(e);
    }
}
