package com.assaabloy.mobilekeys.api.ble.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last items added, up to its capacity.
 */
public class CircularArray<T> {
    private final Object[] items;
    private int next;
    private int size;


    public CircularArray(int capacity) {
        items = new Object[capacity];
    }


    /**
     * Add an item, dropping the oldest when full.
     */
    public void add(T item) {
        items[next] = item;
        next = (next + 1) % items.length;
        if (size < items.length) {
            size++;
        }
    }


    /**
     * @return the items held, oldest first
     */
    @SuppressWarnings("unchecked")
    public List<T> get() {
        List<T> list = new ArrayList<T>(size);
        int first = (next - size + items.length) % items.length;
        for (int i = 0; i < size; i++) {
            list.add((T) items[(first + i) % items.length]);
        }
        return list;
    }
}
