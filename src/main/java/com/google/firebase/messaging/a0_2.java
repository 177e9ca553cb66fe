/*
 * Keeps one shared a0_2 per process behind a weak reference, built on first use from the
 * "com.google.android.gms.appid" preferences and an executor. c() fills b from y_2 with the key
 * "topic_operation_queue" and a "," separator. b() and d() call through to b under the instance
 * lock, so c() must run before them, and a() ensures that.
 */
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

public final class a0_2 {
    /**
     * Once no caller holds the instance it can be collected, and the next a() call builds a fresh
     * one.
     */
    public static WeakReference<a0_2> d;
    public y_2 b;
    public final Executor c;
    public final SharedPreferences a;

    public a0_2(SharedPreferences a, Executor c) {
        this.c = c;
        this.a = a;
    }

    /**
     * The class lock stops two threads from creating two instances, and while one lives, later
     * executors are ignored.
     */
    public static synchronized a0_2 a(Context context, Executor executor) {
        WeakReference<a0_2> weakReference = d;
        a0_2 topicStore = weakReference != null ? weakReference.get() : null;
        if (topicStore == null) {
            a0_2 topicStore2 = new a0_2(context.getSharedPreferences("com.google.android.gms.appid", 0), executor);
            topicStore2.c();
            d = new WeakReference<>(topicStore2);
            return topicStore2;
        }
        return topicStore;
    }

    public synchronized z_2 b() {
        return z_2.a(this.b.e());
    }

    public final synchronized void c() {
        this.b = y_2.c(this.a, "topic_operation_queue", ",", this.c);
    }

    public synchronized boolean d(z_2 topic) {
        return this.b.f(topic.e());
    }
}
