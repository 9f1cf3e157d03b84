/*
 * Renders one intro slide from its argument Bundle and answers MaterialIntroActivity's questions
 * about it: its button colour, which runtime permissions it needs, and whether overlay drawing is
 * required and granted. All of its state lives in the arguments, so the slide looks the same each
 * time the pager recreates its view. setImageView writes there too.
 */
package com.solrivo.direct.videodownloaderfortwitter.materialIntroScreen;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrivo.direct.videodownloaderfortwitter.R;
import com.solrivo.direct.videodownloaderfortwitter.Utils.Utils;

/**
 * One intro slide: its image, title and description on its background colour. Its arguments come
 * from SlideFragmentBuilder.
 */
public class SlideFragment extends Fragment {

    /**
     * SlideFragmentBuilder writes these keys; a key it never set reads back as 0 for an int and
     * false for a boolean.
     */
    static final String BACKGROUND_COLOR = "background_color";
    static final String BUTTONS_COLOR = "buttons_color";
    static final String TEXT_COLOR = "text_color";
    static final String IMAGE = "image";
    static final String TITLE = "title";
    static final String DESCRIPTION = "description";
    static final String DRAW_OVERLAY = "draw_overlay";
    static final String PERMISSIONS = "permissions";

    private ImageView imageView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // TEXT_COLOR holds a colour resource id and is resolved here, whereas BACKGROUND_COLOR
        // goes to setBackgroundResource as a resource.
        int textColor = ContextCompat.getColor(inflater.getContext(), args.getInt(TEXT_COLOR));
        View view = inflater.inflate(R.layout.slide_fragment, container, false);
        view.setBackgroundResource(args.getInt(BACKGROUND_COLOR));
        imageView = view.findViewById(R.id.slide_image);
        imageView.setImageResource(args.getInt(IMAGE));
        TextView title = view.findViewById(R.id.slide_title);
        title.setText(args.getString(TITLE));
        title.setTextColor(textColor);
        TextView description = view.findViewById(R.id.slide_description);
        description.setText(args.getString(DESCRIPTION));
        description.setTextColor(textColor);
        return view;
    }

    /**
     * Swaps the slide's image; the swap is kept when the view is made again.
     */
    public void setImageView(int drawableRes) {
        // Writing into the arguments makes a later onCreateView show the new image; imageView is
        // null before the first view is made, hence the check.
        getArguments().putInt(IMAGE, drawableRes);
        if (imageView != null)
            imageView.setImageResource(drawableRes);
    }

    int buttonsColor() {
        return getArguments().getInt(BUTTONS_COLOR);
    }

    String[] neededPermissions() {
        String[] permissions = getArguments().getStringArray(PERMISSIONS);
        // A slide built without neededPermissions gets an empty array, so the runtime check passes
        // and asksPermissions rests only on DRAW_OVERLAY.
        return permissions == null ? new String[0] : permissions;
    }

    boolean asksPermissions() {
        return neededPermissions().length > 0 || getArguments().getBoolean(DRAW_OVERLAY);
    }

    boolean hasRuntimePermissions(Context context) {
        return Utils.checkPermissionGranted(context, neededPermissions());
    }

    boolean hasOverlayPermission(Context context) {
        // A slide without DRAW_OVERLAY counts as granted; otherwise Utils answers, which is true
        // below Android M.
        return !getArguments().getBoolean(DRAW_OVERLAY) || Utils.checkDrawOverlayPermission(context);
    }
}
