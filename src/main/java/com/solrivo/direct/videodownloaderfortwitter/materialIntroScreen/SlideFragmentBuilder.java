package com.solrivo.direct.videodownloaderfortwitter.materialIntroScreen;

import android.os.Bundle;

/**
 * Collects one slide's colours, image, texts and needed permissions and builds its fragment.
 */
public class SlideFragmentBuilder {

    /**
     * build hands this same Bundle to every fragment it makes. Fragments from one builder
     * therefore share it, including images written by setImageView.
     */
    private final Bundle args = new Bundle();

    /**
     * Takes a colour resource id, not a colour value. The fragment resolves it when drawing.
     */
    public SlideFragmentBuilder backgroundColor(int colorRes) {
        args.putInt(SlideFragment.BACKGROUND_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder buttonsColor(int colorRes) {
        args.putInt(SlideFragment.BUTTONS_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder setTextColor(int colorRes) {
        args.putInt(SlideFragment.TEXT_COLOR, colorRes);
        return this;
    }

    public SlideFragmentBuilder image(int drawableRes) {
        args.putInt(SlideFragment.IMAGE, drawableRes);
        return this;
    }

    public SlideFragmentBuilder title(String title) {
        args.putString(SlideFragment.TITLE, title);
        return this;
    }

    public SlideFragmentBuilder description(String description) {
        args.putString(SlideFragment.DESCRIPTION, description);
        return this;
    }

    /**
     * The slide then holds the user until the app may draw over other apps.
     */
    public SlideFragmentBuilder setDrawOverlay(boolean drawOverlay) {
        args.putBoolean(SlideFragment.DRAW_OVERLAY, drawOverlay);
        return this;
    }

    /**
     * The slide then holds the user until these runtime permissions are granted.
     */
    public SlideFragmentBuilder neededPermissions(String[] permissions) {
        // Null or an empty array counts as needing no runtime permissions.
        args.putStringArray(SlideFragment.PERMISSIONS, permissions);
        return this;
    }

    public SlideFragment build() {
        SlideFragment slideFragment = new SlideFragment();
        slideFragment.setArguments(args);
        return slideFragment;
    }
}
