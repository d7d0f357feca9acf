/*
 * Builds the notifications that FirebaseMessegingReceiver posts. The constructor registers the
 * Android channel on Android 8.0 and later. getManager fetches the NotificationManager once and
 * caches it. getAndroidChannelNotification returns a builder on that channel whose tap opens the
 * Notification screen; it does not post anything, so the caller picks the id and calls notify.
 */
package com.taltator.mapmygen.vts.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.ChangeUi;
import com.taltator.mapmygen.vts.extra.Constants;
import com.taltator.mapmygen.vts.extra.Constraint;
import com.taltator.mapmygen.vts.extra.SessionHelper;

public class NotificationUtils extends ContextWrapper{

    public  static final String ANDROID_CHANNEL_ID="com.taltator.spire.vts.ANDROID";
    public  static final String ANDROID_CHANNEL_NAME="ANDROID CHANNEL";
    public  static final String IOS_CHANNEL_ID="com.taltator.flitrack.vts.IOS";
    public  static final String IOS_CHANNEL_NAME="IOS CHANNEL";

    private  NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);

        // Channels exist only from Android 8.0; creating one again with the same id does not add a
        // second channel, so building this object at each service start keeps a single channel.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
        {
            createChannels();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannels()
    {
        //create android channel
        NotificationChannel androidChannel = new NotificationChannel(ANDROID_CHANNEL_ID,
                ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

        androidChannel.enableLights(true);
        androidChannel.enableVibration(true);
        androidChannel.setLightColor(Color.GREEN);
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        androidChannel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);
        getManager().createNotificationChannel(androidChannel);
    }

    public NotificationManager getManager()
    {
        if(mManager==null)
        {
            mManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public NotificationCompat.Builder getAndroidChannelNotification(SessionHelper helper, String title, String body) {

       NotificationCompat.Builder notification=new NotificationCompat.Builder(getApplicationContext(),ANDROID_CHANNEL_ID);
       Intent notificationIntent = new Intent(this, Notification.class);

              notificationIntent.putExtra(Constants.OPEN_FROM_NOTIFICATION_BAR, true);
              notificationIntent.putExtra(Constraint.FROM_PENDING_INTENT, true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are refreshed. Both extras are true here, and Notification reads
        // FROM_PENDING_INTENT to decide where Up leads.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                          PendingIntent.FLAG_UPDATE_CURRENT);

       // Timings in milliseconds alternate off and on, starting with a delay: wait 500, vibrate
       // 500, wait 500, vibrate 500, wait 500.
       long pattern[] = {500, 500, 500, 500, 500};
       notification.setSmallIcon(ChangeUi.getNotificationIcon("com.taltator.spire.vts"));
       Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
       notification.setTicker(getApplicationContext().getString(R.string.app_name) + "");
       notification.setWhen(System.currentTimeMillis());
       notification.setContentText(body);
       notification.setContentTitle(getString(R.string.app_name));

        // On Android 8.0 and later the channel's own settings govern importance, sound and
        // vibration, so the priority, sound and pattern set on this builder matter only on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.setPriority(NotificationCompat.PRIORITY_HIGH);
        }


        if(helper.isSound()){
            notification.setSound(uri);
        }

        if(helper.isVibrate()){
            notification.setVibrate(pattern);
        }

        // The custom view shows the message title and body, while the standard content title set
        // above is the app name; setContent makes this view the notification's layout.
        RemoteViews mContentView = new RemoteViews(getPackageName(), R.layout.lay_notify_view);
        mContentView.setImageViewResource(R.id.iv_appicon,ChangeUi.getNotificationIcon("com.taltator.spire.vts"));
        mContentView.setTextViewText(R.id.tv_title, title);
        mContentView.setTextViewText(R.id.tv_msg, body);


        notification.setContentIntent(contentIntent);
        notification.setGroupSummary(true);
        notification.setContent(mContentView);
        // Auto-cancel removes the notification from the shade once it is tapped.
        notification.setAutoCancel(true);
      return notification;
    }

}
