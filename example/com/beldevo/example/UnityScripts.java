package com.beldevo.example;

import android.app.Activity;
import android.util.Log;

import com.beldevo.activity.UnityPlayerActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * The start: Android (Robolectric here) launches the game's activity, and this class plays the
 * part of the game's Unity C# scripts, which are not in this project: it makes the Java calls
 * those scripts make and prints every message that reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScripts {
    private int mPrinted;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(UnityScripts.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() {
        Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        System.out.println("Game activity started: " + (UnityPlayer.currentActivity == activity));
        printWhatReachedUnity();
    }

    /** Runs what is queued on the main thread, then prints the messages Unity got since last time. */
    private void printWhatReachedUnity() {
        ShadowLooper.idleMainLooper();
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(UnityPlayer.LOG_TAG);
        for (; mPrinted < items.size(); mPrinted++) {
            System.out.println("Unity <- " + items.get(mPrinted).msg);
        }
        Log.d("UnityScripts", "printed " + mPrinted);
    }
}
