/*
 * Text helpers for stops: the distance between two coordinates given as strings, title case for
 * stop names stored in capitals, and the alarm's notification, which looks the stop name up
 * through DBProvider and formats it.
 */
package util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.prilelix.oc.transpo.R;
import com.prilelix.oc.transpo.db.DBProvider;

public class StopTextFormatter {

    private static final String ALERT_CHANNEL = "bus_alert";

    /**
     * Great-circle distance between the two points, with two decimals: kilometres when unit is
     * "1", miles otherwise. withUnit appends " km" or " mile".
     */
    public static String calculateDistance(String lat1, String lon1, String lat2, String lon2, String unit, boolean withUnit) {
        // Coordinates arrive as text, so a value Double.parseDouble cannot read throws
        // NumberFormatException.
        double phi1 = Math.toRadians(Double.parseDouble(lat1));
        double phi2 = Math.toRadians(Double.parseDouble(lat2));
        double dLambda = Math.toRadians(Double.parseDouble(lon2) - Double.parseDouble(lon1));
        // Haversine formula on a sphere of radius 6371 km; for example, 0.005 degrees of latitude
        // is 0.0000873 rad × 6371 ≈ 0.556 km, printed as "0.56", or 0.345 mile, printed as "0.35".
        double a = Math.pow(Math.sin((phi2 - phi1) / 2), 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.pow(Math.sin(dLambda / 2), 2);
        double km = 2 * 6371.0 * Math.asin(Math.sqrt(a));
        // Any unit string other than "1" means miles.
        boolean inKm = unit.equalsIgnoreCase("1");
        // String.format uses the default locale, so the decimal separator can be a comma.
        String distance = String.format("%.2f", inKm ? km : km / 1.609344);
        return withUnit ? distance + (inKm ? " km" : " mile") : distance;
    }

    /**
     * Stop names are stored in capitals: "RIDEAU / SUSSEX" gives "Rideau / Sussex".
     */
    public static String formatStopName(String name) {
        StringBuilder formatted = new StringBuilder(name.toLowerCase());
        for (int i = 0; i < formatted.length(); i++) {
            // A character is capitalised at the start or after any character that is not a letter
            // or digit, so "ST-LAURENT" gives "St-Laurent"; an empty name comes back empty.
            if (i == 0 || !Character.isLetterOrDigit(formatted.charAt(i - 1))) {
                formatted.setCharAt(i, Character.toUpperCase(formatted.charAt(i)));
            }
        }
        return formatted.toString();
    }

    /**
     * Posts the alarm's notification for the stop and route in extras; no extras, no notification.
     */
    public static void handleAlert(Context context, Bundle extras) {
        if (extras == null) {
            return;
        }
        String stopCode = extras.getString("stop_code");
        String routeCode = extras.getString("route_code");
        // The tests expect stop_id to win over the code and an unknown stop to give back the code
        // itself, so an alert for an unstored 3017 shows "3017".
        String stopName = DBProvider.getStopName(context, extras.getString("stop_id"), stopCode);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on; creating one that already exists adds no second
        // channel, so this runs on every alert.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(ALERT_CHANNEL,
                    context.getString(R.string.bus_alert_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALERT_CHANNEL)
                .setSmallIcon(R.drawable.flag_icon)
                .setContentTitle(routeCode + " " + extras.getString("heading"))
                .setContentText(formatStopName(stopName))
                .setAutoCancel(true);
        // One notification a stop and route: a new alert for the same pair replaces it.
        manager.notify(stopCode + ":" + routeCode, 0, builder.build());
    }
}
