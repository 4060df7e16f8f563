/*
 * Drives the game's Android plug-ins the way Unity's scripts and the system call them, under
 * Robolectric, and checks the results through shadows and the log. The App Set ID test depends on
 * UnityPlayer.currentActivity, which it clears and later sets by starting the game activity. The
 * push test feeds two messages to the messaging service and inspects the single notification
 * posted. Log assertions count ShadowLog lines that start with a given prefix, so they depend on
 * the plug-ins' exact log wording.
 */
package com.beldevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import com.beldevo.activity.UnityPlayerActivity;
import com.beldevo.compliance.appset.AppSetIDPlugin;
import com.beldevo.snsdatahandler.R;
import com.beldevo.snsdatahandler.SNSDataHandler;
import com.beldevo.webstore.plugin.StoreCurrencyCodePlugin;
import com.google.firebase.messaging.RemoteMessage;
import com.meldelix.testing.MainLooper;
import com.miterix.NativeLoaderActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's plug-ins, called as Unity's scripts and Android call them.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePluginsTest {
    @Test
    public void appSetIdFailsWithoutAnActivityThenLoadsOnceBehindItsGuards() {
        // With no current activity, preLoad is expected to end at once in the failed state and not
        // to start loading.
        UnityPlayer.currentActivity = null;
        AppSetIDPlugin.preLoad();
        assertTrue(AppSetIDPlugin.isFailed());
        assertFalse(AppSetIDPlugin.isLoading());

        // setupActivity runs the game activity through its lifecycle, which makes it Unity's
        // current activity (see UnityPlayerActivityTest), so the next preLoad can start.
        Robolectric.setupActivity(UnityPlayerActivity.class);
        AppSetIDPlugin.preLoad();
        assertTrue(AppSetIDPlugin.isLoading());
        assertFalse(AppSetIDPlugin.isFailed());
        // A second call while the first is still loading must not start another load; it logs the
        // "loading already" line that is counted at the end.
        AppSetIDPlugin.preLoad();
        // Loading finishes asynchronously on the main looper, so the test runs the looper until
        // the plug-in reports it is loaded.
        MainLooper.idleUntil(AppSetIDPlugin::isLoaded);
        assertFalse(AppSetIDPlugin.isLoading());
        assertNotNull(AppSetIDPlugin.getId());
        assertEquals(1, AppSetIDPlugin.getScope());
        // Once loaded, preLoad neither restarts nor reloads; it only logs that the ID is already
        // loaded.
        AppSetIDPlugin.preLoad();
        assertFalse(AppSetIDPlugin.isLoading());
        // Exactly one line of each kind is expected: the first failing call and the successful
        // load log neither message.
        assertEquals(1, logged("AppSetIDPlugin", "AppSetID plugin is loading already."));
        assertEquals(1, logged("AppSetIDPlugin", "AppSetID is already loaded."));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void theStoreCurrencyIsTheDefaultLocalesAndACodeFindsItsLocale() {
        // Under the de-rDE qualifier the default locale is Germany, whose currency is the euro; a
        // code no locale uses, such as ABC, gives null.
        assertEquals("EUR", StoreCurrencyCodePlugin.getCurrencyCodeStringFromLocale());
        assertEquals("ja_JP", StoreCurrencyCodePlugin.findLocaleByCurrencyCode("JPY"));
        assertNull(StoreCurrencyCodePlugin.findLocaleByCurrencyCode("ABC"));
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheGame() {
        // Built through Robolectric so that the service has a context and can post notifications.
        SNSDataHandler handler = Robolectric.buildService(SNSDataHandler.class).create().get();
        handler.onMessageReceived(push("{\"android\":{\"subject\":\"Your dragon hatched\",\"alert\":\"Come and see\"}}"));
        // A payload that is not JSON posts nothing and logs an exception message instead, which
        // the last assertion counts.
        handler.onMessageReceived(push("not json"));

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Only the well-formed message produced a notification, with its subject as title and its
        // alert as text.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Your dragon hatched", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come and see", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // The notification's channel has to exist, because on Android 8 and later a notification
        // is posted to a registered channel.
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // Tapping the notification opens the game's activity through an immutable PendingIntent.
        assertEquals(UnityPlayerActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(notification.contentIntent.isImmutable());
        assertEquals(1, logged("SNSDataHandler", "Exception message:"));
    }

    @Test
    public void theModToastShowsFiveTimes() {
        // DoSmth posts its toasts to the main looper, so the looper is idled to show them all
        // before they are counted.
        NativeLoaderActivity.DoSmth(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        assertEquals(5, ShadowToast.shownToastCount());
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }

    /**
     * Builds a message the way FCM delivers it, with the JSON text under the data key "payload".
     */
    private static RemoteMessage push(String payload) {
        return new RemoteMessage.Builder("game@fcm").addData("payload", payload).build();
    }

    /**
     * Counts this tag's log lines that start with the prefix, so messages that carry trailing
     * detail still match.
     */
    private static long logged(String tag, String messageStart) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.startsWith(messageStart)).count();
    }
}
