/*
 * Watches the clipboard from a started service. Whenever the primary clip changes to text
 * containing "twitter.com", it starts FloatingWidgetService with that text as "url" and
 * "activity_background" set to true. The non-null ClipboardManager field also marks that the
 * listener is already attached.
 */
package com.solrivo.direct.videodownloaderfortwitter.services;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.IBinder;

import com.solrivo.direct.videodownloaderfortwitter.FloatingWidgetService;

public class Clipboard extends Service {

    private ClipboardManager mCM;
    /**
     * Never assigned here, so it keeps its default 0, which every onStartCommand call returns.
     */
    int mStartMode;

    public Clipboard() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The listener is registered on the first start only; later starts find it in place.
        if (mCM != null)
            return mStartMode;
        mCM = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (mCM != null) {
            mCM.addPrimaryClipChangedListener(() -> {

                // Clips without text (e.g. images) have no text to inspect
                CharSequence text = mCM.getText();
                if (text == null) {
                    return;
                }
                String url = text.toString();

                // This is a plain substring test, so any copied text mentioning twitter.com
                // anywhere triggers the widget, not only a bare link.
                if (url.contains("twitter.com")) {

                    Intent svc = new Intent(getApplicationContext(), FloatingWidgetService.class);
                    svc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    svc.putExtra("activity_background", true).putExtra("url", url);
                    startService(svc);

                }
            });
        }
        return mStartMode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
