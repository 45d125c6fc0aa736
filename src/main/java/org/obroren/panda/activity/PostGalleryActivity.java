/*
 * Shows the image URLs passed by PostDetailActivity as a slider on a black background. Each URL
 * becomes one slide, in list order, and slides change only when swiped, with a zoom-out page
 * transition.
 */
package org.obroren.panda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.daimajia.slider.library.Transformers.ZoomOutSlideTransformer;

import java.util.ArrayList;

import org.obroren.panda.R;
import org.obroren.panda.ga.Events;

public class PostGalleryActivity extends AppCompatActivity {
    private static String TAG = "BOREDPANDA-" + PostGalleryActivity.class.getSimpleName();

    private String post_title;
    private String post_category;
    private ArrayList<String> images;
    private SliderLayout sliderShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_gallery);

        Intent intent = getIntent();
        // PostDetailActivity offers its gallery button only when this list is non-empty.
        images = intent.getStringArrayListExtra("images");
        post_title = intent.getStringExtra("post_title");

        sliderShow = (SliderLayout) findViewById(R.id.slider);
        // Auto-cycling is stopped, so slides move only by swiping.
        sliderShow.stopAutoCycle();
        sliderShow.setCustomAnimation(new DescriptionAnimation());
        sliderShow.setPagerTransformer(false, new ZoomOutSlideTransformer());
        sliderShow.setBackgroundColor(getResources().getColor(android.R.color.black));

        for (String url : images) {
            BaseSliderView view = new DefaultSliderView(this)
                    .image(url);

            sliderShow.addSlider(view);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Logs the gallery screen view each time the activity becomes visible, not only on
        // creation.
        Events.screenName(this, getString(R.string.screen_post_detail_gallery));
    }
}
