package com.meldelix.testing;

import static org.junit.Assert.fail;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Waits for work that crosses threads: the SDK answers on the main looper, which a test (on the
 * main thread) must idle, and Unity's scripts call the bridge from another thread.
 */
public final class MainLooper {
    private static final long TIMEOUT_MS = 10000;

    private MainLooper() {
    }

    /**
     * Idles the main looper until the condition holds; fails after 10 seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting on the main looper");
            }
            ShadowLooper.idleMainLooper();
            Thread.yield();
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Makes a call from another thread, as Unity's scripts do, idling the main looper until it
     * returns.
     */
    public static <T> T callFromUnity(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "Unity").start();
        idleUntil(task::isDone);
        return task.get();
    }

    /**
     * The messages that reached Unity so far, as "object.method(message)".
     */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Waits until Unity gets a message for the method, or for "Object.Method" from that object alone,
     * and returns the first one's text.
     */
    public static String awaitUnityMessage(String method) {
        String[] found = new String[1];
        idleUntil(() -> {
            for (String message : unityMessages()) {
                if (method.contains(".") ? message.startsWith(method + "(") : message.contains("." + method + "(")) {
                    found[0] = message.substring(message.indexOf('(') + 1, message.length() - 1);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
