/*
 * Shows a floating button over other apps while the service runs. Each start command reads the url
 * and background flag from its intent, but the overlay is inflated and added to the window only on
 * the first start. Tapping the button opens MainActivity with the most recent url and stops the
 * service, the close button only stops it, and onDestroy takes the overlay off the window. After
 * the first layout the space left beside the overlay's layout is stored in mWidth.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;

public class FloatingWidgetService extends Service {

    private WindowManager mWindowManager;
    private View mOverlayView;
    ImageView counterFab;
    int mWidth;
    String Url;
    boolean activity_background;

    @Override
    public void onCreate() {
        super.onCreate();
        setTheme(R.style.AppTheme);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint({"ClickableViewAccessibility", "InflateParams"})
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The default START_STICKY return lets the system restart the service with a null intent;
        // the earlier url and flag are then kept.
        if (intent != null) {
            activity_background = intent.getBooleanExtra("activity_background", false);
            Url = intent.getStringExtra("url");
        }

        // Later starts skip this block and only update Url, which the click listener reads when
        // tapped, so it opens the newest url.
        if (mOverlayView == null) {
            mOverlayView = LayoutInflater.from(this).inflate(R.layout.overlay_layout, null);
            //Add the view to the window.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
            // With BOTTOM and END gravity, x and y are pixel offsets from the end and bottom
            // edges.
            params.gravity = Gravity.BOTTOM | Gravity.END;
            params.x = 70;
            params.y = 250;

            mWindowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
            if (mWindowManager != null) {
                // Without overlay permission the view is not added and no click listeners are set.
                if (Utils.checkDrawOverlayPermission(this)) {
                    mWindowManager.addView(mOverlayView, params);
                    //Get the screen size
                    final Display display = mWindowManager.getDefaultDisplay();
                    final Point size = new Point();
                    display.getSize(size);
                    counterFab = mOverlayView.findViewById(R.id.fabHead);
                    final RelativeLayout layout = mOverlayView.findViewById(R.id.layout);
                    ViewTreeObserver vto = layout.getViewTreeObserver();
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes this measurement run only after
                            // the first layout.
                            layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int width = layout.getMeasuredWidth();
                            // Screen width minus layout width; for example 1080 minus 200 gives
                            // 880.
                            mWidth = size.x - width;

                        }
                    });
                    mOverlayView.findViewById(R.id.close_floating_view).setOnClickListener(view -> stopSelf());
                    counterFab.setOnClickListener(view -> {
                        // Close the service and open the MainActivity
                        Intent intent1 = new Intent(this, MainActivity.class);
                        intent1.putExtra("url", Url);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                        stopSelf();
                    });
                }
            }

        }

        // Service's default return is START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without overlay permission the view was inflated but never added to the window.
        if (mOverlayView != null && mOverlayView.getParent() != null)
            mWindowManager.removeView(mOverlayView);
        stopSelf();
    }
}
