/*
 * Drives the favorites launcher end to end: data is stored through the AppTestBase helpers before
 * launch, then the tests read the laid-out rows, the adapter, the analytics log and the intents
 * started by taps. Together they pin how rows are bound (title, relative date, unquoted author,
 * description cut to 120 characters plus "...", cover image only when there is a cover and
 * FeedShowImages is on), the separate rate row, duplicate links skipped by the adapter, and a tap
 * opening PostDetailActivity for that row's stored news row.
 */
package org.obroren.panda.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.obroren.panda.AppTestBase;
import org.obroren.panda.R;
import org.obroren.panda.adapter.PostAdapter;
import org.obroren.panda.db.DB;
import org.obroren.panda.db.NewsModel;
import org.obroren.panda.helper.App;
import org.robolectric.shadows.ShadowLog;

public class FavoritesTest extends AppTestBase {
    /**
     * new char[200] holds 200 '\0' characters, and each becomes 'x'; at 200 characters it is
     * longer than the 120-character cut, so truncation shows.
     */
    private static final String LONG = new String(new char[200]).replace('\0', 'x');

    private static RecyclerView list(MainActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheEmptyFavoritesListAndRecordsTheScreen() {
        MainActivity activity = launch();

        assertEquals(0, list(activity).getAdapter().getItemCount());
        // Analytics hits show up in the log under tag GAv4; the first one is the screen view,
        // whose &cd parameter carries the screen name.
        assertTrue(ShadowLog.getLogsForTag("GAv4").get(0).msg.contains("&cd=Favorites"));
    }

    @Test
    public void listShowsOneRowPerFavoriteInTheOrderStored() throws Exception {
        // Stored but never favorited, so it must not appear; the list shows favorites only.
        store("cats", item("http://n/0", 1, ""));
        // Stored two hours back, so its date reads "2 hours ago"; it has a cover and an over-long
        // description.
        favorite("cats", item("http://n/1", 2, ", cover:'http://example.invalid/1.jpg', description:'" + LONG + "'"));
        favorite("cats", item("http://n/2", 3, ""));

        // Launched after storing, so the fragment loads these rows as it starts.
        RecyclerView list = list(launch());

        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Title http://n/1", text(first, R.id.title));
        assertEquals("2 hours ago", text(first, R.id.date));
        assertEquals("Jane Doe", text(first, R.id.author));
        // "Short" has only 5 characters yet still gets "...", so the ellipsis is added whether or
        // not the text was cut.
        assertEquals(LONG.substring(0, 120) + "...", text(first, R.id.description));
        // The first row has a cover and the setting is on by default, so its image shows; the
        // second has no cover, so its image is GONE.
        assertEquals(View.VISIBLE, first.findViewById(R.id.image).getVisibility());
        View second = list.getChildAt(1);
        assertEquals("Title http://n/2", text(second, R.id.title));
        assertEquals("Short...", text(second, R.id.description));
        assertEquals(View.GONE, second.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void imagesAreGoneWhenFeedShowImagesIsOff() throws Exception {
        favorite("cats", item("http://n/1", 1, ", cover:'http://example.invalid/1.jpg'"));
        // commit() writes synchronously, so the setting is already false when the adapter binds
        // rows at launch.
        App.getSettings(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("FeedShowImages", false).commit();

        View row = list(launch()).getChildAt(0);

        assertEquals(View.GONE, row.findViewById(R.id.image).getVisibility());
    }

    @Test
    public void aRateItemGetsTheRateRow() throws Exception {
        favorite("cats", item("http://n/rate", 1, ", rateItem:true"));

        View row = list(launch()).getChildAt(0);

        // The rate layout has no title view; the row is itself a TextView showing the rate_app
        // string.
        assertNull(row.findViewById(R.id.title));
        assertEquals(row.getContext().getString(R.string.rate_app), ((TextView) row).getText().toString());
    }

    @Test
    public void adapterAddSkipsALinkAlreadyListed() {
        // The adapter is built outside any list, so only its data is checked.
        PostAdapter adapter = new PostAdapter(launch());
        adapter.add(item("http://n/1", 1, ""));
        adapter.add(item("http://n/2", 1, ""));
        // Same link as the first item, so it is skipped even though its title and date differ, and
        // the first copy's title is kept.
        adapter.add(item("http://n/1", 2, ", title:'again'"));

        assertEquals(2, adapter.getItemCount());
        assertEquals("Title http://n/1", adapter.mDataset.get(0).getTitle());
    }

    @Test
    public void tappingARowOpensThatPost() throws Exception {
        favorite("cats", item("http://n/1", 1, ""));
        // Stored under "dogs", so the extras checked below come from this row's category, and slug
        // and title are both that category.
        NewsModel second = favorite("dogs", item("http://n/2", 1, ""));

        Intent intent = tapRow(launch(), 1);

        assertEquals(PostDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(second.getId(), intent.getIntExtra("post_id", 0));
        assertEquals("dogs", intent.getStringExtra("category_slug"));
        assertEquals("dogs", intent.getStringExtra("category_title"));
    }

    @Test
    public void aListShownAgainFromTheBackStackOpensTheRowsItNowShows() throws Exception {
        NewsModel first = favorite("cats", item("http://n/1", 1, ""));
        NewsModel second = favorite("dogs", item("http://n/2", 1, ""));
        MainActivity activity = launch();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Replacing the list with an empty fragment on the back stack destroys the list's view but
        // keeps the fragment.
        fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();

        // The favorite is deleted while the list is off screen.
        DB.helper().getFavoriteDao().deleteFavorite(first);
        // Popping the back stack rebuilds the list's view, and idle() lets its reload run.
        fragments.popBackStackImmediate();
        idle();

        // The reload must drop the deleted favorite, and a tap on row 0 must open the favorite
        // that remains, not the one that was removed.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals(second.getId(), tapRow(activity, 0).getIntExtra("post_id", 0));
    }
}
