package com.solrivo.direct.videodownloaderfortwitter.materialIntroScreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.solrivo.direct.videodownloaderfortwitter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the added slides in a pager with back and next buttons. A slide that needs permissions
 * asks for them on next and lets the user on only once they are granted. Next on the last slide
 * calls onFinish and closes the intro.
 */
public class MaterialIntroActivity extends AppCompatActivity {

    /**
     * No result handler reads this request code. The activity resumes once the permission dialog
     * closes, and onResume checks the grants again.
     */
    private static final int PERMISSIONS_REQUEST = 15;

    /**
     * The adapter hands out these same instances by index, so slides show in the order they are
     * added.
     */
    private final List<SlideFragment> slides = new ArrayList<>();
    private FragmentPagerAdapter adapter;
    private ViewPager viewPager;
    private Button backButton, nextButton;
    private TranslationWrapper backButtonTranslationWrapper;
    private PermissionsGranted permissionsGranted;
    private boolean alphaExitTransition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_intro);
        viewPager = findViewById(R.id.intro_pager);
        backButton = findViewById(R.id.intro_back);
        nextButton = findViewById(R.id.intro_next);
        backButtonTranslationWrapper = new TranslationWrapper(backButton);
        adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The back button comes in while the first slide is left, and stays after it.
                backButtonTranslationWrapper.enter(position == 0 ? positionOffset : 1);
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe past a slide whose permissions are missing goes back to that slide.
                if (position > 0 && !isGranted(slides.get(position - 1))) {
                    viewPager.setCurrentItem(position - 1);
                } else {
                    slideShown();
                }
            }
        });
        // Back on the first slide asks for item -1, which ViewPager clamps to 0.
        backButton.setOnClickListener(view -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));
        nextButton.setOnClickListener(view -> next());
    }

    /**
     * Also runs when the user comes back from a permission request or the overlay settings.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // slideShown indexes into slides, which stay empty until addSlide runs.
        if (!slides.isEmpty())
            slideShown();
    }

    public void addSlide(SlideFragment slideFragment) {
        slides.add(slideFragment);
        // The pager only counts a new slide after this notify.
        adapter.notifyDataSetChanged();
    }

    public void setPermissionsGranted(PermissionsGranted permissionsGranted) {
        this.permissionsGranted = permissionsGranted;
    }

    public void enableLastSlideAlphaExitTransition(boolean enable) {
        alphaExitTransition = enable;
    }

    public TranslationWrapper getBackButtonTranslationWrapper() {
        return backButtonTranslationWrapper;
    }

    /**
     * Called when next is pressed on the last slide, just before the intro closes.
     */
    public void onFinish() {
    }

    private boolean isGranted(SlideFragment slide) {
        // A slide that needs nothing passes both checks.
        return slide.hasRuntimePermissions(this) && slide.hasOverlayPermission(this);
    }

    /**
     * This runs on every page selection and every resume, so Granted can fire more than once for
     * the same slide.
     */
    private void slideShown() {
        SlideFragment slide = slides.get(viewPager.getCurrentItem());
        int color = ContextCompat.getColor(this, slide.buttonsColor());
        backButton.setBackgroundColor(color);
        nextButton.setBackgroundColor(color);
        if (slide.asksPermissions() && isGranted(slide) && permissionsGranted != null)
            permissionsGranted.Granted(slide);
    }

    /**
     * Each press handles at most one thing, in order: runtime permissions first, then the overlay,
     * and only then moving on. Any request leaves the slide where it is.
     */
    private void next() {
        SlideFragment slide = slides.get(viewPager.getCurrentItem());
        if (!slide.hasRuntimePermissions(this)) {
            ActivityCompat.requestPermissions(this, slide.neededPermissions(), PERMISSIONS_REQUEST);
        } else if (!slide.hasOverlayPermission(this)) {
            // This opens the system overlay screen for this package only. The grant is picked up
            // in onResume on return.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        } else if (viewPager.getCurrentItem() < slides.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else {
            // onFinish runs while the activity is still open, before finish.
            onFinish();
            finish();
            // overridePendingTransition must follow finish to replace the closing animation. 0
            // means no enter animation, and the intro fades out.
            if (alphaExitTransition)
                overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    /**
     * Called from slideShown for a permission slide whose grants are all held.
     */
    public interface PermissionsGranted {
        void Granted(SlideFragment slideFragment);
    }

    /**
     * Changes a view, such as its alpha, by how far it has come in: 0 out, 1 fully in.
     */
    public interface Translation {
        void translate(View view, float percentage);
    }

    /**
     * Passes the back button to the enter translation. With none set, enter does nothing.
     */
    public static class TranslationWrapper {
        private final View view;
        private Translation enterTranslation;

        TranslationWrapper(View view) {
            this.view = view;
        }

        public TranslationWrapper setEnterTranslation(Translation enterTranslation) {
            this.enterTranslation = enterTranslation;
            return this;
        }

        void enter(float percentage) {
            if (enterTranslation != null)
                enterTranslation.translate(view, percentage);
        }
    }
}
