/*
 * Checks that AppLovinUtil.init initializes the AppLovin SDK with Unity's activity. The first call
 * must finish initializing on the main looper. A second call, made after the activity is cleared,
 * must return without throwing.
 */
package gs.gram.mopub.mediation.applovinconnector;

import com.applovin.sdk.AppLovinSdk;
import com.beldevo.activity.UnityPlayerActivity;
import com.meldelix.testing.MainLooper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLovinUtilTest {
    @Test
    public void initializesTheSdkOnceWithUnitysActivity() {
        UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);

        AppLovinUtil.init();
        // Initialization completes asynchronously, so the main looper is idled until the SDK
        // reports it is ready.
        MainLooper.idleUntil(() -> AppLovinSdk.getInstance(activity).isInitialized());
        // A second initialization would need Unity's activity, which is gone now.
        UnityPlayer.currentActivity = null;
        // The test passes only if this call returns without throwing.
        AppLovinUtil.init();
    }
}
