/*
 * Tests the post screen as reached from the favorites list: open favorites one item, taps its row
 * to capture the list's intent, then builds PostDetailActivity from that intent, while reopen
 * builds a fresh screen from the same intent to check what the database kept. The tests cover the
 * bound text, the media buttons chosen from the HTML content, the favorite toggle, opening in a
 * browser, the gallery's slides and the video link, along with the analytics hit each action
 * sends.
 */
package org.obroren.panda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.obroren.panda.AppTestBase;
import org.obroren.panda.R;
import org.obroren.panda.db.DB;
import org.obroren.panda.db.NewsModel;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PostDetailTest extends AppTestBase {
    /**
     * Adds two categories and replaces the default content with a paragraph, two img tags and a
     * YouTube iframe between them. The host is written "YouTube", and the screen is still expected
     * to show the video button, so the host check must ignore case.
     */
    private static final String MEDIA = ", categories:['Cats','Dogs'], content:'<p>Hello <b>cats</b></p>"
            + "<img src=\"http://example.invalid/a.jpg\"><iframe src=\"https://www.YouTube.com/embed/abc\"></iframe>"
            + "<img src=\"http://example.invalid/b.jpg\">'";

    /**
     * Kept so that reopen can rebuild the screen for the same post.
     */
    private Intent listIntent;

    /** Favorites the post, then opens it from the favorites list as a user does. */
    private PostDetailActivity open(String more) throws Exception {
        favorite("cats", item("http://n/1", 1, more));
        // Taking the intent from a real tap tests the actual hand-off of post_id and the category
        // extras from the list.
        listIntent = tapRow(launch(), 0);
        return reopen();
    }

    private PostDetailActivity reopen() {
        PostDetailActivity activity = Robolectric.buildActivity(PostDetailActivity.class, listIntent).setup().get();
        // idleFor moves the main looper's clock 100 ms ahead, so work posted with a short delay
        // runs too, which plain idle() would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    /**
     * Throws IndexOutOfBoundsException if no hit has been logged yet.
     */
    private static String lastHit() {
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        return hits.get(hits.size() - 1).msg;
    }

    private static String text(PostDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(PostDetailActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int visibility(PostDetailActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void postScreenShowsThePostAndRecordsItsOpening() throws Exception {
        PostDetailActivity activity = open(MEDIA);

        assertEquals("Title http://n/1", text(activity, R.id.title));
        // The label adds the "Author: " prefix and drops the quotes the stored creator carries.
        assertEquals("Author: Jane Doe", text(activity, R.id.author));
        // The HTML is shown as plain text: tags are dropped, and the img and iframe add no text.
        assertEquals("Hello cats", text(activity, R.id.content));
        assertEquals("Cats, Dogs", text(activity, R.id.categories));
        assertEquals("1 hour ago", text(activity, R.id.date));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnShowGallery));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnShowVideo));
        // Event hits carry action (&ea), category (&ec) and label (&el). The comma after "Post
        // open" keeps this from matching the "Post open in browser" action, which begins with the
        // same words.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream()
                .anyMatch(log -> log.msg.contains("&ea=Post open,") && log.msg.contains("&ec=cats")
                        && log.msg.contains("&el=Title http://n/1")));
    }

    @Test
    public void galleryAndVideoButtonsAreGoneWithoutImagesOrAFirstYouTubeIframe() throws Exception {
        // With no img tag, the gallery button is hidden. The first iframe is not YouTube, so the
        // video button is hidden even though the second iframe is, which means only the first
        // iframe counts.
        PostDetailActivity activity = open(", content:'<iframe src=\"https://player.example/1\"></iframe>"
                + "<iframe src=\"https://youtube.com/embed/abc\"></iframe>'");

        assertEquals(View.GONE, visibility(activity, R.id.btnShowGallery));
        assertEquals(View.GONE, visibility(activity, R.id.btnShowVideo));
    }

    @Test
    public void favoriteButtonsFollowTheDatabaseAndToggleIt() throws Exception {
        PostDetailActivity activity = open("");
        // Loads the news row through the id the list passed, so the favorite state can be checked
        // in the database directly.
        NewsModel post = DB.helper().getNewsDao().queryForId(listIntent.getIntExtra("post_id", 0));
        // Opened from favorites, the post starts out favorited: the add button is hidden and the
        // remove button is shown.
        assertEquals(View.GONE, visibility(activity, R.id.btnFavorite));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnUnFavorite));

        click(activity, R.id.btnUnFavorite);
        assertFalse(DB.helper().getFavoriteDao().isFavorited(post));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btnFavorite));
        assertEquals(View.GONE, visibility(activity, R.id.btnUnFavorite));
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());

        // A fresh screen must read the favorite state back from the database instead of keeping
        // what the old screen showed.
        PostDetailActivity again = reopen();
        assertEquals(View.VISIBLE, visibility(again, R.id.btnFavorite));
        click(again, R.id.btnFavorite);
        assertTrue(DB.helper().getFavoriteDao().isFavorited(post));
        assertEquals(View.VISIBLE, visibility(again, R.id.btnUnFavorite));
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openInBrowserStartsABrowsableViewOfTheLink() throws Exception {
        PostDetailActivity activity = open("");

        click(activity, R.id.btnOpenInBrowser);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse("http://n/1"), intent.getData());
        // The open-in-browser event has to be the latest hit sent.
        assertTrue(lastHit().contains("&ea=Post open in browser"));
    }

    @Test
    public void galleryShowsOneSlidePerImageOfTheContent() throws Exception {
        PostDetailActivity activity = open(MEDIA);

        click(activity, R.id.btnShowGallery);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostGalleryActivity.class.getName(), intent.getComponent().getClassName());

        // The gallery is built from the captured intent alone, so that intent must carry what the
        // gallery needs.
        PostGalleryActivity gallery = Robolectric.buildActivity(PostGalleryActivity.class, intent).setup().get();
        SliderLayout slider = (SliderLayout) gallery.findViewById(R.id.slider);
        ViewPagerEx pager = (ViewPagerEx) slider.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
        // SliderLayout wraps its adapter in an InfinitePagerAdapter for looping; getRealAdapter
        // returns the slides themselves.
        SliderAdapter slides = ((InfinitePagerAdapter) pager.getAdapter()).getRealAdapter();
        // The two img tags give two slides in document order, and the iframe between them adds
        // none.
        assertEquals(2, slides.getCount());
        assertEquals(Arrays.asList("http://example.invalid/a.jpg", "http://example.invalid/b.jpg"),
                Arrays.asList(slides.getSliderView(0).getUrl(), slides.getSliderView(1).getUrl()));
        assertTrue(lastHit().contains("&cd=Post gallery"));
    }

    @Test
    public void videoButtonViewsTheIframeSource() throws Exception {
        PostDetailActivity activity = open(MEDIA);

        click(activity, R.id.btnShowVideo);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The button views the iframe's src exactly as written, with its case unchanged.
        assertEquals(Uri.parse("https://www.YouTube.com/embed/abc"), intent.getData());
    }
}
