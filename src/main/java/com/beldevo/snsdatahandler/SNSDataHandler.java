package com.beldevo.snsdatahandler;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class SNSDataHandler extends FirebaseMessagingService
{
	private static String TAG = "SNSDataHandler";
	private static int id = 0;

    private void SetNotificationChannel(NotificationManager notificationManager, Notification.Builder notificationBuilder)
	{
        String channelName = "General";
        String channelId = "mm_notifications_channel_id";

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        
        notificationManager.createNotificationChannel(notificationChannel);
        notificationBuilder.setChannelId(channelId);
    }
	
	@Override
	public void onMessageReceived(RemoteMessage message)
	{
		super.onMessageReceived(message);
		
		Log.e(TAG, "onMessageReceived");

		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (notificationManager == null)
		{
			Log.e(TAG, "NotificationManager is null");
			return;
		}

		try
		{
			Intent intent = new Intent(this, Class.forName("com.beldevo.activity.UnityPlayerActivity"));
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			JSONObject obj = new JSONObject(message.getData().get("payload"));
			Notification.Builder notificationBuilder = new Notification.Builder(this)
					.setContentTitle(obj.getJSONObject("android").getString("subject"))
					.setContentText(obj.getJSONObject("android").getString("alert"))
		            .setSmallIcon(R.drawable.ic_launcher)
					.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_512))
					.setContentIntent(pendingIntent)
		            .setPriority(Notification.PRIORITY_HIGH)
		            .setDefaults(Notification.DEFAULT_ALL);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				SetNotificationChannel(notificationManager, notificationBuilder);

			notificationManager.notify(id++ , notificationBuilder.build());
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Exception message: " + ex.getMessage());
		}
	}
}
