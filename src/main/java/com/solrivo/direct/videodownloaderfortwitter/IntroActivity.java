/*
 * Builds the intro slideshow from three fixed information slides, an optional permission slide and
 * a closing slide. Unless the intent carries a true "help" extra, a user whose stored first-time
 * flag is set and who already holds overlay and storage permissions is sent on to MainActivity and
 * this activity finishes. In that same case on Android M and above, a slide asking for storage
 * permissions and overlay drawing goes before the closing slide. Finishing the slideshow opens
 * MainActivity and sets the flag that the redirect checks, and a granted permission swaps that
 * slide's image.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;
import com.solrivo.direct.videodownloaderfortwitter.materialIntroScreen.MaterialIntroActivity;
import com.solrivo.direct.videodownloaderfortwitter.materialIntroScreen.SlideFragment;
import com.solrivo.direct.videodownloaderfortwitter.materialIntroScreen.SlideFragmentBuilder;

public class IntroActivity extends MaterialIntroActivity implements MaterialIntroActivity.PermissionsGranted {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableLastSlideAlphaExitTransition(true);
        getBackButtonTranslationWrapper()
                .setEnterTranslation(View::setAlpha);

        // Registers this activity as the PermissionsGranted listener, so the Granted callback
        // below is the one invoked.
        setPermissionsGranted(this);

        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.colorPrimaryDark)
                .buttonsColor(R.color.colorPrimary)
                .setTextColor(R.color.colorWhite)
                .image(R.drawable.ic_cloud_diwnload)
                .title(getResources().getString(R.string.app_name))
                .description(getResources().getString(R.string.slide1))
                .build());
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.colorPrimaryDark)
                .buttonsColor(R.color.colorPrimary)
                .setTextColor(R.color.colorWhite)
                .image(R.drawable.slide1)
                .title(getResources().getString(R.string.slideT2))
                .description(getResources().getString(R.string.slide2))
                .build());
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.colorPrimaryDark)
                .buttonsColor(R.color.colorPrimary)
                .setTextColor(R.color.colorWhite)
                .image(R.drawable.slide2)
                .title(getResources().getString(R.string.slideT3))
                .description(getResources().getString(R.string.slide3))
                .build());
        if ((getIntent().getExtras() == null) || !getIntent().getExtras().getBoolean("help", false)) {
            // All three checks must pass to redirect. finish does not return from onCreate, so the
            // remaining slides are still added afterwards.
            if (MyApp.getInstance().getLocalDB().isFirstTime())
                if (Utils.checkDrawOverlayPermission(this))
                    if (Utils.checkPermissionGranted(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})) {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    }


            // Runtime permission requests exist only from Android M, so older devices never see
            // the permission slide.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                addSlide(new SlideFragmentBuilder()
                        .backgroundColor(R.color.colorPrimaryDark)
                        .buttonsColor(R.color.colorPrimary)
                        .setTextColor(R.color.colorWhite)
                        .setDrawOverlay(true)
                        .neededPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
                        .image(R.drawable.ic_permission1)
                        .title(getResources().getString(R.string.slideT4))
                        .description(getResources().getString(R.string.slide4))
                        .build());
            }
        }
        // The closing slide has a title but no description.
        addSlide(new SlideFragmentBuilder()
                .backgroundColor(R.color.colorPrimaryDark)
                .buttonsColor(R.color.colorPrimary)
                .setTextColor(R.color.colorWhite)
                .image(R.drawable.ic_last_slide)
                .title(getResources().getString(R.string.slideT5))
                .build());

    }


    @Override
    public void onFinish() {
        super.onFinish();
        startActivity(new Intent(this, MainActivity.class));
        // Setting the flag lets a later launch without the help extra skip the slides when both
        // permissions are still held.
        MyApp.getInstance().getLocalDB().setFirstTime(true);
    }

    @Override
    public void Granted(SlideFragment slideFragment) {
        slideFragment.setImageView(R.drawable.ic_permission2);
    }
}
