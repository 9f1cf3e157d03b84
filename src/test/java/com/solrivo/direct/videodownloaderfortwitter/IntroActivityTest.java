/*
 * Drives IntroActivity under Robolectric through its pager and its back and next buttons. The
 * tests check slide order, the back button's fade, and the permission slide that holds the user
 * until storage and overlay permissions are granted. They also check the finish into MainActivity
 * and the shorter replay opened from the main screen's help button. Each test launches through
 * launch, which keeps the controller, activity and pager in fields for the helpers.
 */
package com.solrivo.direct.videodownloaderfortwitter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    /**
     * These are the permissions the fourth slide must request, in the order the request is
     * expected to list them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private ActivityController<IntroActivity> controller;
    private IntroActivity activity;
    private ViewPager pager;

    private void launch(Intent intent) {
        // setup carries the activity through create, start and resume, so its slides are added and
        // shown before any assertion.
        controller = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        activity = controller.get();
        pager = activity.findViewById(R.id.intro_pager);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // The host draws no frames, and a frame is what moves the pager's smooth scroll on.
        for (int frame = 0; frame < 20; frame++) {
            // Each pass moves the main looper's clock 50 ms, so 20 passes give the scroll a full
            // second to settle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            pager.computeScroll();
        }
    }

    private String title() {
        return ((TextView) slideView().findViewById(R.id.slide_title)).getText().toString();
    }

    private android.view.View slideView() {
        // getItem returns the stored slide instance rather than a new one, so its view is the one
        // the pager shows.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    @Test
    public void firstLaunchShowsTheSlidesInOrderAndMovesBackAndForth() {
        launch(null);

        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.app_name), title());
        // The asserts expect the back button at alpha 0 on the first slide and at 1 once one next
        // has left it.
        assertEquals(0, activity.findViewById(R.id.intro_back).getAlpha(), 0);
        click(R.id.intro_next);
        assertEquals(activity.getString(R.string.slideT2), title());
        assertEquals(1, activity.findViewById(R.id.intro_back).getAlpha(), 0);
        click(R.id.intro_back);
        assertEquals(0, pager.getCurrentItem());
        click(R.id.intro_next);
        click(R.id.intro_next);
        assertEquals(activity.getString(R.string.slideT3), title());
    }

    @Test
    public void permissionSlideHoldsUntilBothAreGrantedAndFinishingOpensMain() {
        launch(null);
        // Jumps straight to the permission slide at index 3 without animation, so no scroll frames
        // are needed.
        pager.setCurrentItem(3, false);
        assertEquals(activity.getString(R.string.slideT4), title());

        // Without storage permission, next requests it and the pager stays on slide 3.
        click(R.id.intro_next);
        assertEquals(3, pager.getCurrentItem());
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // With storage granted but no overlay permission, next opens the overlay settings instead
        // of moving on.
        click(R.id.intro_next);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming runs onResume as a return from settings would, which calls
        // slideShown; the slide's image is then expected to be ic_permission2.
        controller.pause().resume();
        ImageView image = slideView().findViewById(R.id.slide_image);
        assertEquals(R.drawable.ic_permission2, shadowOf(image.getDrawable()).getCreatedFromResId());

        click(R.id.intro_next);
        assertEquals(activity.getString(R.string.slideT5), title());
        click(R.id.intro_next);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Finishing the intro leaves isFirstTime true, the same state the later-launch test sets
        // up by hand.
        assertTrue(MyApp.getInstance().getLocalDB().isFirstTime());
    }

    @Test
    public void laterLaunchGoesStraightToMainOnlyWhilePermissionsAreHeld() {
        // With the flag set but no permissions the intro stays open; after both are granted, a
        // second launch finishes at once and starts MainActivity.
        MyApp.getInstance().getLocalDB().setFirstTime(true);
        launch(null);
        assertFalse(activity.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        launch(null);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpFromTheMainScreenReplaysTheSlidesWithoutThePermissionSlide() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.helpBtn).performClick();
        // Launches the intro with the exact intent the help button started, so its extras reach
        // IntroActivity.
        launch(shadowOf(main).getNextStartedActivity());

        // The replay has four slides because the permission slide is left out, so index 3 is the
        // last slide and one next finishes.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        assertEquals(activity.getString(R.string.slideT5), title());
        click(R.id.intro_next);
        assertTrue(activity.isFinishing());
    }
}
