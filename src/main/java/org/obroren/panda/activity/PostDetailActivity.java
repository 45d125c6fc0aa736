/*
 * Shows one stored post, chosen by the post_id extra, under a collapsing parallax header. onCreate
 * loads the NewsModel and its RSS item from the database and parses the post HTML with Jsoup. From
 * that HTML it collects image URLs for the gallery and the first YouTube iframe for the video
 * button. It also wires the browser, gallery, video and favorite buttons. onResume fills the text
 * views and cover image and shows the gallery and video buttons only when there is data for them.
 * onScrollChanged moves the header and the browser and favorite FABs as the page scrolls, scaling
 * the FABs in or out when they cross a threshold. If the database query throws, the activity shows
 * an error toast and finishes.
 */
package org.obroren.panda.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.melnykov.fab.FloatingActionButton;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.sql.SQLException;
import java.util.ArrayList;

import org.obroren.panda.R;
import org.obroren.panda.base.MFlexibleBaseActivity;
import org.obroren.panda.db.DB;
import org.obroren.panda.db.FavoriteDao;
import org.obroren.panda.db.NewsDao;
import org.obroren.panda.db.NewsModel;
import org.obroren.panda.ga.Events;
import org.obroren.panda.helper.DateTime;
import org.obroren.panda.rss.RssItem;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class PostDetailActivity extends MFlexibleBaseActivity implements ObservableScrollViewCallbacks {
    private static String TAG = "BOREDPANDA-" + PostDetailActivity.class.getSimpleName();

    /**
     * Header image height in pixels; minus mActionBarSize it gives the scroll distance over which
     * the overlay fades in.
     */
    private int mFlexibleSpaceImageHeight;
    /**
     * When the FABs' vertical position falls below this value, hideFab runs; at or above it,
     * showFab runs.
     */
    private int mFlexibleSpaceShowFabOffset;
    private int mActionBarSize;
    private int mFabMargin;

    /**
     * Whether the FABs are currently scaled up, so showFab and hideFab start an animation only
     * when the state really changes.
     */
    private boolean mFabIsShown;

    private ImageView mImageView;
    private View mOverlayView;
    private ObservableScrollView mScrollView;
    private TextView mTitleView;
    private TextView mAuthorView;
    private TextView mDateView;
    private TextView mCategoriesView;
    private TextView mContentView;

    private FloatingActionButton btnOpenInBrowser;
    private FloatingActionButton btnShowGallery;
    private FloatingActionButton btnFavorite;
    private FloatingActionButton btnUnFavorite;
    private FloatingActionButton btnShowVideo;

    private int post_id;
    private String post_category_slug;
    private String post_category_title;
    private NewsModel post;
    private RssItem post_rss_item;
    /**
     * Absolute URL of the post's first iframe when that iframe points to YouTube; null otherwise,
     * which keeps the video button hidden.
     */
    private String post_video;
    /**
     * Image src values in document order, handed to PostGalleryActivity.
     */
    private ArrayList<String> post_images;

    // db
    private FavoriteDao favoriteDao;
    private NewsDao newsDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_detail);

        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mFlexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);

        mActionBarSize = getActionBarSize();

        // bind ui
        mImageView = (ImageView) findViewById(R.id.image);
        mOverlayView = findViewById(R.id.overlay);
        mScrollView = (ObservableScrollView) findViewById(R.id.scroll);
        mTitleView = (TextView) findViewById(R.id.title);
        mContentView = (TextView) findViewById(R.id.content);
        mAuthorView = (TextView) findViewById(R.id.author);
        mDateView = (TextView) findViewById(R.id.date);
        mCategoriesView = (TextView) findViewById(R.id.categories);
        btnFavorite = (FloatingActionButton) findViewById(R.id.btnFavorite);
        btnUnFavorite = (FloatingActionButton) findViewById(R.id.btnUnFavorite);
        btnOpenInBrowser = (FloatingActionButton) findViewById(R.id.btnOpenInBrowser);
        btnShowGallery = (FloatingActionButton) findViewById(R.id.btnShowGallery);
        btnShowVideo = (FloatingActionButton) findViewById(R.id.btnShowVideo);

        mScrollView.setScrollViewCallbacks(this);
        // The activity title fills the header only until onResume sets the post's own title.
        mTitleView.setText(getTitle());
        setTitle(null);
        btnOpenInBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // post_rss_item is read when the button is clicked, after onCreate has loaded it.
                intent.setData(Uri.parse(post_rss_item.getLink()));
                startActivity(intent);

                // ga
                Events.postOpenInBrowser(PostDetailActivity.this, post_category_title, post_rss_item.getTitle());
            }
        });
        btnShowGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PostDetailActivity.this, PostGalleryActivity.class);
                intent.putExtra("post_title", post_rss_item.getTitle());
                intent.putStringArrayListExtra("images", post_images);
                startActivity(intent);
            }
        });
        // The video click logs the same open-in-browser event as btnOpenInBrowser.
        btnShowVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open in youtube app or browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post_video)));

                // ga
                Events.postOpenInBrowser(PostDetailActivity.this, post_category_title, post_rss_item.getTitle());
            }
        });

        mFabMargin = getResources().getDimensionPixelSize(R.dimen.margin_standard);
        // The browser and favorite FABs start at scale zero with mFabIsShown false, so the first
        // onScrollChanged calls showFab and scales them in when they sit above the threshold. The
        // gallery and video buttons are neither scaled nor moved by the scroll code.
        ViewHelper.setScaleX(btnOpenInBrowser, 0);
        ViewHelper.setScaleY(btnOpenInBrowser, 0);
        ViewHelper.setScaleX(btnFavorite, 0);
        ViewHelper.setScaleY(btnFavorite, 0);
        ViewHelper.setScaleX(btnUnFavorite, 0);
        ViewHelper.setScaleY(btnUnFavorite, 0);

        // position header and FABs once the scroll view has been laid out
        ScrollUtils.addOnGlobalLayoutListener(mScrollView, new Runnable() {
            @Override
            public void run() {
                // Runs the top-of-page position once, after layout, so the math uses measured view
                // heights and widths.
                onScrollChanged(0, false, false);
            }
        });

        // get intent extras
        Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        try {
            newsDao = DB.helper().getNewsDao();
            favoriteDao = DB.helper().getFavoriteDao();
            // getInt returns 0 when the extra is missing.
            post_id = extras.getInt("post_id");
            post_category_slug = extras.getString("category_slug");
            post_category_title = extras.getString("category_title");

            // get post from db
            post = newsDao.queryForId(post_id);
            post_rss_item = post.getRssItem();

            // post images
            post_images = new ArrayList<>();
            // The post link is the base URI, so absUrl can resolve relative or scheme-less src
            // values later.
            Document doc = Jsoup.parse(post_rss_item.getContent(), post_rss_item.getLink());
            Elements imgs = doc.select("img[src]");
            if (imgs.size() > 0) {
                for (Element img : imgs) {
                    // attr returns the src as written, so relative image paths stay relative in
                    // the list.
                    post_images.add(img.attr("src"));
                }
            }

            // post video
            Elements iframes = doc.select("iframe");
            // Only the first iframe is considered. Its src must contain "youtube" in any case,
            // otherwise post_video stays null and the video button stays hidden. A src without a
            // scheme (//www.youtube.com/...) is resolved against the post's link.
            if (iframes.size() > 0 && iframes.get(0).attr("src").toLowerCase().contains("youtube")) {
                post_video = iframes.get(0).absUrl("src");
            }
        } catch (SQLException e) {
            // Database failure ends the screen with an error toast; return skips the listener
            // setup and analytics below.
            e.printStackTrace();

            Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // One listener serves both buttons and branches on the clicked view's id.
        View.OnClickListener favoriteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    switch (v.getId()) {
                        case R.id.btnFavorite:
                            // The buttons swap and a toast shows only when the DAO reports a
                            // created favorite, or more than zero deleted rows; otherwise nothing
                            // visible changes.
                            if (favoriteDao.createFavorite(post) != null) {
                                readyToUnFavorite();
                                Toast.makeText(PostDetailActivity.this, getString(R.string.success_fav_added), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.btnUnFavorite:
                            if (favoriteDao.deleteFavorite(post) > 0) {
                                readyToFavorite();
                                Toast.makeText(PostDetailActivity.this, getString(R.string.success_fav_removed), Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                } catch (SQLException e) {
                }
            }
        };
        btnFavorite.setOnClickListener(favoriteListener);
        btnUnFavorite.setOnClickListener(favoriteListener);
        // The favorite state is checked 100 ms later on the main thread; until then both favorite
        // buttons keep the visibility set in the layout.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (favoriteDao.isFavorited(post)) {
                        readyToUnFavorite();
                    } else {
                        readyToFavorite();
                    }
                } catch (SQLException e) {
                    // If the lookup fails, the unfavorite button is shown.
                    readyToUnFavorite();
                }
            }
        }, 100);

        // ga
        Events.postOpen(this, post_category_title, post_rss_item.getTitle());
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Translate overlay and image
        float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
        int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();
        ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));

        // Change alpha of overlay
        ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat(scrollY / flexibleRange, 0, 1));

        // Translate FAB
        int maxFabTranslationY = mFlexibleSpaceImageHeight - btnOpenInBrowser.getHeight() / 2;
        // Continuing the example: the value is -100 + 240 - 28 = 112, clamped between 28 and 212,
        // so the FABs stay centred on the header's bottom edge until it reaches the action bar.
        float fabTranslationY = ScrollUtils.getFloat(
                -scrollY + mFlexibleSpaceImageHeight - btnOpenInBrowser.getHeight() / 2,
                mActionBarSize - btnOpenInBrowser.getHeight() / 2,
                maxFabTranslationY);
        // Below Honeycomb the FABs are placed by changing their layout margins and asking for a
        // new layout, instead of by translation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // On pre-honeycomb, move the FABs by their margins instead of translation.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnOpenInBrowser.getLayoutParams();
            lp.leftMargin = mOverlayView.getWidth() - mFabMargin - btnOpenInBrowser.getWidth();
            lp.topMargin = (int) fabTranslationY;
            btnOpenInBrowser.requestLayout();

            FrameLayout.LayoutParams lpFav = (FrameLayout.LayoutParams) btnFavorite.getLayoutParams();
            // Favorite buttons sit one FAB width further left than the browser button, x = overlay
            // width - margin - 2 × width.
            lpFav.leftMargin = mOverlayView.getWidth() - mFabMargin - btnFavorite.getWidth() * 2;
            lpFav.topMargin = (int) fabTranslationY;
            btnFavorite.requestLayout();

            FrameLayout.LayoutParams lpUnFav = (FrameLayout.LayoutParams) btnUnFavorite.getLayoutParams();
            lpUnFav.leftMargin = mOverlayView.getWidth() - mFabMargin - btnUnFavorite.getWidth() * 2;
            lpUnFav.topMargin = (int) fabTranslationY;
            btnUnFavorite.requestLayout();

        } else {
            ViewHelper.setTranslationX(btnOpenInBrowser, mOverlayView.getWidth() - mFabMargin - btnOpenInBrowser.getWidth());
            ViewHelper.setTranslationY(btnOpenInBrowser, fabTranslationY);

            // Both favorite buttons get the same position because only one of them is visible at a
            // time.
            ViewHelper.setTranslationX(btnFavorite, mOverlayView.getWidth() - mFabMargin - btnFavorite.getWidth() * 2);
            ViewHelper.setTranslationY(btnFavorite, fabTranslationY);

            ViewHelper.setTranslationX(btnUnFavorite, mOverlayView.getWidth() - mFabMargin - btnUnFavorite.getWidth() * 2);
            ViewHelper.setTranslationY(btnUnFavorite, fabTranslationY);
        }

        // Show/hide FAB
        if (fabTranslationY < mFlexibleSpaceShowFabOffset) {
            hideFab();
        } else {
            showFab();
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }

    private void showFab() {
        if (!mFabIsShown) {
            // Cancelling first stops any running scale animation, so the new one runs from the
            // current scale. The favorite buttons take 400 ms, twice the browser button's time.
            ViewPropertyAnimator.animate(btnOpenInBrowser).cancel();
            ViewPropertyAnimator.animate(btnOpenInBrowser).scaleX(1).scaleY(1).setDuration(200).start();

            ViewPropertyAnimator.animate(btnFavorite).cancel();
            ViewPropertyAnimator.animate(btnFavorite).scaleX(1).scaleY(1).setDuration(400).start();

            ViewPropertyAnimator.animate(btnUnFavorite).cancel();
            ViewPropertyAnimator.animate(btnUnFavorite).scaleX(1).scaleY(1).setDuration(400).start();

            mFabIsShown = true;
        }
    }

    private void hideFab() {
        // Mirrors showFab, scaling the same three buttons to zero with the same durations.
        if (mFabIsShown) {
            ViewPropertyAnimator.animate(btnOpenInBrowser).cancel();
            ViewPropertyAnimator.animate(btnOpenInBrowser).scaleX(0).scaleY(0).setDuration(200).start();

            ViewPropertyAnimator.animate(btnFavorite).cancel();
            ViewPropertyAnimator.animate(btnFavorite).scaleX(0).scaleY(0).setDuration(400).start();

            ViewPropertyAnimator.animate(btnUnFavorite).cancel();
            ViewPropertyAnimator.animate(btnUnFavorite).scaleX(0).scaleY(0).setDuration(400).start();

            mFabIsShown = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // With no post loaded, the screen shows an error toast and closes without touching the
        // views.
        if (post_rss_item == null) {
            Toast.makeText(this, getString(R.string.error_occured), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // set values to ui object
        mAuthorView.setText("Author: " + post_rss_item.getCreator().replace("\"", ""));
        mTitleView.setText(post_rss_item.getTitle());
        // The HTML content is shown as plain text; Jsoup's text() drops the tags and images.
        mContentView.setText(Jsoup.parse(post_rss_item.getContent()).text());
        mDateView.setText(DateTime.getTimeAgo(post_rss_item.getPubDate(), this));

        // categories
        if (post_rss_item.getCategories() != null && post_rss_item.getCategories().size() > 0) {
            mCategoriesView.setText(TextUtils.join(", ", post_rss_item.getCategories()));
        }

        // glide
        Glide.with(mImageView.getContext())
                .load(post_rss_item.getCover())
                .centerCrop()
                .thumbnail(0.1f)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .crossFade()
                .into(mImageView);

        // look for images and video
        if (post_images != null && post_images.size() > 0) {
            btnShowGallery.setVisibility(View.VISIBLE);
        } else {
            btnShowGallery.setVisibility(View.GONE);
        }

        if (post_video != null) {
            btnShowVideo.setVisibility(View.VISIBLE);
        } else {
            btnShowVideo.setVisibility(View.GONE);
        }

        // ga
        Events.postOpen(this, post_category_title, post_rss_item.getTitle());
    }

    /**
     * Shows only the add-favorite button; readyToUnFavorite does the reverse, so exactly one of
     * the pair is visible.
     */
    public void readyToFavorite() {
        btnFavorite.setVisibility(View.VISIBLE);
        btnUnFavorite.setVisibility(View.GONE);
    }

    public void readyToUnFavorite() {
        btnFavorite.setVisibility(View.GONE);
        btnUnFavorite.setVisibility(View.VISIBLE);
    }
}
