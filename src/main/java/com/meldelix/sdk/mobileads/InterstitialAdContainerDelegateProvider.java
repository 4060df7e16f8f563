package com.meldelix.sdk.mobileads;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands a full-screen container its delegate: the opener registers the delegate and passes the id
 * (InterstitialActivity.INTENT_EXTRA_DELEGATE_ID), and the container looks it up when created.
 */
public class InterstitialAdContainerDelegateProvider {
    private static final Map<Integer, InterstitialAdContainerDelegate> sDelegates = new HashMap<>();
    private static int sLastId;

    public static synchronized int register(InterstitialAdContainerDelegate delegate) {
        sDelegates.put(++sLastId, delegate);
        return sLastId;
    }

    public static synchronized void unregister(int id) {
        sDelegates.remove(id);
    }

    /**
     * The delegate registered under the id, or null.
     */
    public static synchronized InterstitialAdContainerDelegate getDelegate(int id) {
        return sDelegates.get(id);
    }
}
