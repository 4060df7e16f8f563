/*
 * Starts the AppLovin SDK once, passing it the Unity player's current activity.
 */
package gs.gram.mopub.mediation.applovinconnector;

import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

public class AppLovinUtil {
    private static boolean isInited = false;


    public static void init(){
        if (!isInited) {
            AppLovinSdk.initializeSdk(UnityPlayer.currentActivity);
            // This is set only after the call returns, so if it throws, a later init call tries
            // again.
            isInited = true;
        }
    }
}
