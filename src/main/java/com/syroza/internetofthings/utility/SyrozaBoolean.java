/*
 * Holds one boolean behind a read-write lock: concurrent get calls can share the read lock, while
 * set takes the exclusive write lock. Through the lock, a value stored by set is visible to any
 * get that runs after it.
 */
package com.syroza.internetofthings.utility;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SyrozaBoolean {
    private boolean mVal;
    private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    public SyrozaBoolean(final boolean pParam) {
        mVal = pParam;
    }

    public boolean get() {
        readLock.lock();
        final boolean value = mVal;
        readLock.unlock();
        return value;
    }

    public void set(final boolean pParam) {
        writeLock.lock();
        try {
            mVal = pParam;
        } finally {
            writeLock.unlock();
        }
    }
}
