// Stand-in for React Native's Promise (React Native needs JNI libraries and a JavaScript host that aren't
// here): instead of settling a JavaScript promise, it keeps what it was resolved or rejected with.
// Only the first settlement counts, as in JavaScript.
package com.facebook.react.bridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Promise {
    private final CountDownLatch mSettled = new CountDownLatch(1);
    private boolean mResolved;
    private Object mValue;
    private String mCode;
    private String mMessage;

    public synchronized void resolve(Object value) {
        if (mSettled.getCount() == 0) return;
        mResolved = true;
        mValue = value;
        mSettled.countDown();
    }

    public void reject(String code, String message) {
        reject(code, message, null);
    }

    public void reject(Throwable throwable) {
        reject(null, throwable.getMessage(), throwable);
    }

    public synchronized void reject(String code, String message, Throwable throwable) {
        if (mSettled.getCount() == 0) return;
        mCode = code;
        mMessage = message;
        mSettled.countDown();
    }

    /** Waits up to the given time for a settlement; true once resolved or rejected. */
    public boolean await(long timeoutMillis) throws InterruptedException {
        return mSettled.await(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public synchronized boolean isResolved() {
        return mResolved;
    }

    public synchronized boolean isRejected() {
        return mSettled.getCount() == 0 && !mResolved;
    }

    public synchronized Object getValue() {
        return mValue;
    }

    public synchronized String getRejectCode() {
        return mCode;
    }

    public synchronized String getRejectMessage() {
        return mMessage;
    }
}
