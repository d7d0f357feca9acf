/*
 * Receives Firebase messages and turns each one into a system notification plus a stored database
 * row, then broadcasts Constants.NOTIFICATION_DATA so an open Notification screen reloads.
 * onCreate builds the SessionHelper and NotificationUtils, and onMessageReceived relies on both.
 * Title and body come from the data payload. Nothing is shown or stored unless the session reports
 * a login and its switch state is on.
 */
package com.taltator.mapmygen.vts.fcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltator.mapmygen.vts.database.DatabaseHelper;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.SessionHelper;

@SuppressLint("NewApi")
public class FirebaseMessegingReceiver extends FirebaseMessagingService {
    /**
     * Id of the last posted notification, shared across instances; it comes from the clock so
     * messages at different milliseconds get separate ids rather than replacing one another.
     */
    public static int notify_no=0;
    private  NotificationUtils mNotificationUtils;
    private SessionHelper helper;

    /**
     * Sends an app-wide broadcast with the NOTIFICATION_DATA action; Notification listens for it
     * only between its onResume and onPause.
     */
    static void updateNotificationActivity(Context context) {
        Intent intent = new Intent(Constants.NOTIFICATION_DATA);
        context.sendBroadcast(intent);
    }

    // This method is called once the service is created.
    @Override
    public void onCreate() {
        super.onCreate();
        helper=new SessionHelper(this);
        mNotificationUtils=new NotificationUtils(this);
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
       Log.e("FCM","Call onMessageReceived\n"+remoteMessage);
        // Only the data payload is read; a message that lacks these keys passes null on as the
        // title or body.
        String title = remoteMessage.getData().get("title");
        String body = remoteMessage.getData().get("body");
            if(helper.isCheckLogin() && helper.getSwitchState()) {
                createNotification(title,body);
                updateNotificationActivity(getApplicationContext());
            }
    }

    // Create a notification
    public void createNotification(String title,String data) {
        try {
                NotificationCompat.Builder notification=mNotificationUtils.getAndroidChannelNotification(helper,title,data);

                // The cast keeps the low 32 bits of the millisecond time, so the id can be
                // negative.
                notify_no = (int) System.currentTimeMillis();

                // The insert comes after notify. If building or showing fails, the exception is
                // logged and nothing is stored.
                mNotificationUtils.getManager().notify(notify_no, notification.build());
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

                Log.e("GcmIntentActivity", data);
                Log.e("Insert Data", data);

                dbHelper.insertNotification(data,title);
        }catch (Exception e){
            Log.e("FCM", "Notification not shown or stored", e);
        }
    }
}
