/*
 * Receives a broadcast and hands the context and the intent's extras, which may be null, to
 * StopTextFormatter.handleAlert.
 */
package com.prilelix.oc.transpo.alarm;

import util.StopTextFormatter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BusAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        StopTextFormatter.handleAlert(context, intent.getExtras());
    }
}
