/*
 * Starts the Clipboard service on any received broadcast, but only when
 * Utils.checkDrawOverlayPermission reports true for this context; otherwise it does nothing.
 */
package com.solrivo.direct.videodownloaderfortwitter.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;

public class ClipboardMonitorStarter extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Utils.checkDrawOverlayPermission(context)) {
            context.startService(new Intent(context, Clipboard.class));
        }
    }
}
