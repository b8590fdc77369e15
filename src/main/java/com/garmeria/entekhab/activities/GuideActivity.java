/*
 * Shows a full-screen guide with three animated hint images: a rotating menu icon, a sideways
 * swipe hint and a downward swipe hint. A tap anywhere on the container closes it. onDestroy
 * detaches the click listener and drops the image references.
 */
package com.garmeria.entekhab.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garmeria.entekhab.R;

public class GuideActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout guideContainer;
    private ImageView swipeDownImage;
    private ImageView swipeSideImage;
    private ImageView menuImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        guideContainer = findViewById(R.id.guide_container);
        swipeDownImage = findViewById(R.id.guide_swipe_image_down);
        swipeSideImage = findViewById(R.id.guide_swipe_image_side);
        menuImage = findViewById(R.id.guide_menu_image);
        menuImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_guide));
        swipeSideImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right));
        swipeDownImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down));
        guideContainer.setOnClickListener(this);
    }


    /**
     * Any tap on the container ends the guide and returns to the activity that started it.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is this activity, so clearing it stops the container view from holding on
        // to the destroyed activity.
        guideContainer.setOnClickListener(null);
        swipeDownImage = null;
        swipeSideImage = null;
        menuImage = null;
    }
}
