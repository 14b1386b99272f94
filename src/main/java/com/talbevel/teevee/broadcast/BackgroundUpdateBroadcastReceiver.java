/*
 * Handles a broadcast by keeping the delivering context and the system notification manager in
 * fields, then starting an UpdateManager with that context. The private notification helper reads
 * both fields, so it only works once onReceive has stored them.
 */
package com.talbevel.teevee.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talbevel.teevee.R;
import com.talbevel.teevee.ui.TeeVeeActivity;
import com.talbevel.teevee.util.UpdateManager;

public class BackgroundUpdateBroadcastReceiver extends BroadcastReceiver {

    private final String TAG = BackgroundUpdateBroadcastReceiver.class.getSimpleName();
    private final int NOTIFICATION_DECK = 4092005;
    private final int NOTIFICATION = 4092009;
    /**
     * Request code for the PendingIntent that showNotification builds to open the main activity.
     */
    private final int INTENT_REQ_CODE = 4092006;

    private NotificationManager mNotificationManager;
    /**
     * Replaced on every onReceive and null until the first broadcast arrives.
     */
    private Context mContext;

    public BackgroundUpdateBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // pass reference to app context to non-activity class
        mContext = context;

        // grab handle to notification manager
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // trigger update process
        new UpdateManager(mContext).start();
    }

    /**
     * Shows a status bar notification that opens the main activity.
     */
    private void showNotification(String buzz, int which) {

        int icon = R.drawable.icon;
        CharSequence tickerText = buzz;
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);

        Context context = mContext;
        CharSequence contentTitle = "TeeVee";
        CharSequence contentText = buzz;

        Intent notificationIntent = new Intent(mContext, TeeVeeActivity.class);
        // With FLAG_UPDATE_CURRENT, repeated calls with the same request code and intent reuse one
        // PendingIntent and refresh its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, INTENT_REQ_CODE, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        // FLAG_INSISTENT repeats the alert sound until the notification is cancelled or the shade
        // is opened, and FLAG_AUTO_CANCEL removes it once tapped.
        notification.flags = Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;

        // Posting with an id that is already showing replaces that entry, so each which value
        // keeps at most one notification.
        mNotificationManager.notify(which, notification);

    }

}
