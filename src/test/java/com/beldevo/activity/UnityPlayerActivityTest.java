/*
 * Checks that starting the game activity through its full lifecycle makes it
 * UnityPlayer.currentActivity, which plug-ins such as the App Set ID one need in order to find an
 * activity.
 */
package com.beldevo.activity;

import static org.junit.Assert.assertSame;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
    @Test
    public void theGameActivityStartsAsUnitysCurrentActivity() {
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
