/*
 * Sends broadcasts to BusAlertReceiver and reads back what the notification manager was given: the
 * title joins route and heading, the text is the formatted stop name, and each stop and route pair
 * gets its own notification.
 */
package com.prilelix.oc.transpo.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.prilelix.oc.transpo.db.DBProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BusAlertReceiverTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    private void sendAlert(String stopCode, String routeCode) {
        Intent alert = new Intent(context, BusAlertReceiver.class);
        // With no stop code, the intent carries no extras at all.
        if (stopCode != null) {
            alert.putExtra("stop_code", stopCode).putExtra("route_code", routeCode).putExtra("heading", "Orleans");
        }
        context.sendBroadcast(alert);
        // The broadcast is delivered on the main looper, which must be idled before notifications
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertPostsOneNotificationForEachStopAndRoute() {
        ContentValues stop = new ContentValues();
        stop.put("stop_id", "AA010");
        stop.put("stop_code", "0042");
        stop.put("stop_name", "RIDEAU / SUSSEX");
        // Only 0042 is stored, so the later alert for 3017 finds no stop name.
        context.getContentResolver().insert(DBProvider.stopUri, stop);

        sendAlert("0042", "95");
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("95 Orleans", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Rideau / Sussex", notification.extras.getString(Notification.EXTRA_TEXT));

        // Tags "0042:95" and "3017:95" differ, so this alert adds a second notification instead of
        // replacing the first, and its text falls back to the bare code.
        sendAlert("3017", "95");
        assertEquals(2, notifications.size());
        assertEquals("3017", notifications.getAllNotifications().get(1).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void alertWithoutExtrasPostsNothing() {
        sendAlert(null, null);
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
