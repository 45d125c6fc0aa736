/*
 * Shared Robolectric base for the app tests. Helpers build feed items from JSON, store them as
 * news rows or favorites, launch the launcher, drain the main looper and tap list rows. The usual
 * order is to store or favorite data first, then launch so the favorites list loads it, then tap a
 * row.
 */
package org.obroren.panda;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Date;

import org.junit.After;
import org.junit.runner.RunWith;
import org.obroren.panda.activity.MainActivity;
import org.obroren.panda.db.DB;
import org.obroren.panda.db.NewsModel;
import org.obroren.panda.rss.RssItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app (helper.App) opens the database for each test; DB keeps its helper in a static field
 * that outlives the test, so it is closed and dropped after each one.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void dropDb() throws Exception {
        // Reflection is needed because the field is private. Its name must match DB's field
        // exactly, or getDeclaredField throws NoSuchFieldException and every test fails in
        // teardown.
        DB.helper().close();
        Field instance = DB.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * An RSS item as the feed gives it: link, title "Title " + link, published hoursAgo ago,
     * author "Jane Doe" in quotes; more is further JSON members, which may override these.
     */
    protected static RssItem item(String link, int hoursAgo, String more) {
        // The multiplication is done in long: for 2 hours the date is 7,200,000 ms before now.
        // Serializing it with Gson gives the date format that the parse below expects.
        String date = new Gson().toJson(new Date(System.currentTimeMillis() - hoursAgo * 3600_000L));
        // The JSON is built by concatenation with lenient single quotes, so link must contain no
        // single quote. The creator value carries literal double quotes, which the screens are
        // expected to strip. When more repeats a key, Gson sets the field again, so the later
        // value wins.
        return new Gson().fromJson("{link:'" + link + "', title:'Title " + link + "', pubDate:" + date
                + ", creator:'\"Jane Doe\"', description:'Short', content:'<p>Body</p>'" + more + "}", RssItem.class);
    }

    protected static NewsModel store(String category, RssItem item) throws SQLException {
        // createNews returns the stored row; for a repeated category and link, DataStoreTest shows
        // it returns the existing row.
        return DB.helper().getNewsDao().createNews(new NewsModel(item, category));
    }

    protected static NewsModel favorite(String category, RssItem item) throws SQLException {
        NewsModel news = store(category, item);
        // A favorite refers to a stored news row, which is why the news row is stored first.
        DB.helper().getFavoriteDao().createFavorite(news);
        return news;
    }

    protected static void idle() {
        // Runs the main-thread tasks that are already queued, such as posted view and adapter
        // updates, so the screen shows their results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static MainActivity launch() {
        // setup() creates, starts, resumes and shows the activity, so the fragment's list is laid
        // out before rows are read or tapped.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps the list row at position and returns the intent that the tap started. */
    protected static Intent tapRow(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // getChildAt counts the attached rows, which equals the adapter position only while the
        // list is not scrolled.
        View row = list.getChildAt(position);
        // The point is 10 px inside the row's top-left corner, so findChildViewUnder lands on this
        // row.
        float x = row.getLeft() + 10, y = row.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a single tap for GestureDetector,
        // which MRecyclerItemClickListener turns into an item click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Null if the tap started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }
}
