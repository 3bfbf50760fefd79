package com.teldevo.support.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teldevo.support.service.Service;

/**
 * Hands each connectivity broadcast on to the support Service.
 */
public class ServiceStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Service.notifyConnectivityChange(context);
    }
}
