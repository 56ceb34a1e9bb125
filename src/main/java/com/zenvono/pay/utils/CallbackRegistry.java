/*
 * Process-wide table that maps int handles to callback objects, so one screen can put a handle in
 * an Intent and the receiver can fetch the object. register issues increasing handles, and an
 * entry stays until remove is called. Every method is synchronized on the class.
 */
package com.zenvono.pay.utils;

import android.util.SparseArray;

/**
 * 说明：Intent 不能传对象时，用编号在页面之间传回调
 */
public class CallbackRegistry {

    private static final SparseArray<Object> callbacks = new SparseArray<>();
    /**
     * The first handle is 1, so an int extra read with default 0 matches no entry unless the
     * counter wraps after overflow.
     */
    private static int nextIndex = 1;

    public static synchronized int register(Object callback) {
        int index = nextIndex++;
        callbacks.put(index, callback);
        return index;
    }

    public static synchronized Object get(int index) {
        // Returns null for a handle that was never issued or has already been removed.
        return callbacks.get(index);
    }

    public static synchronized void remove(int index) {
        callbacks.remove(index);
    }
}
