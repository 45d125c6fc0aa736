/*
 * Tests NewsDao, FavoriteDao and the database helper directly against the per-test SQLite
 * database. News rows are unique per category and link, pages of ten come newest first within a
 * category, and each insert trims the news table to the newest 50000 rows. Each news row can be a
 * favorite at most once, getData returns the rows plus a status cursor, and onUpgrade empties the
 * schema.
 */
package org.obroren.panda.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.obroren.panda.AppTestBase;

public class DataStoreTest extends AppTestBase {

    @Test
    public void createNewsReturnsTheStoredRowForARepeatOfCategoryAndLink() throws Exception {
        NewsModel cats = store("cats", item("http://n/1", 1, ""));
        NewsModel dogs = store("dogs", item("http://n/1", 1, ""));
        // The same link in two categories gives two separate rows.
        assertNotEquals(cats.getId(), dogs.getId());

        // A third store of the same category and link returns the existing row's id, and the count
        // stays at 2.
        assertEquals(dogs.getId(), store("dogs", item("http://n/1", 1, "")).getId());
        assertEquals(2, DB.helper().getNewsDao().countOf());

        NewsDao dao = DB.helper().getNewsDao();
        // findNews matches on the item's link and the category.
        List<NewsModel> found = dao.findNews(item("http://n/1", 1, ""), "dogs");
        assertEquals(1, found.size());
        assertEquals(dogs.getId(), found.get(0).getId());
        // The stored item JSON is read back into an RssItem whose title matches.
        assertEquals("Title http://n/1", found.get(0).getRssItem().getTitle());
        assertTrue(dao.findNews(item("http://n/2", 1, ""), "dogs").isEmpty());
    }

    @Test
    public void getAllGivesPagesOfTenNewestFirstForTheCategory() throws Exception {
        // Twelve items are stored from 12 hours ago down to 1, so insertion order is oldest first
        // and any newest-first order has to come from the date, not the id.
        for (int hoursAgo = 12; hoursAgo >= 1; hoursAgo--) {
            store("cats", item("http://n/" + hoursAgo, hoursAgo, ""));
        }
        // The newest row of all is in another category and must not show up in the cats pages.
        store("dogs", item("http://n/0", 0, ""));
        NewsDao dao = DB.helper().getNewsDao();

        // Pages start at 1: page 1 holds the ten newest (1 to 10 hours ago), and page 2 holds the
        // 11- and 12-hour items, oldest last.
        List<NewsModel> first = dao.getAll(1, "cats");
        assertEquals(10, first.size());
        assertEquals("http://n/1", first.get(0).getLink());
        assertEquals("http://n/10", first.get(9).getLink());
        List<NewsModel> second = dao.getAll(2, "cats");
        assertEquals(2, second.size());
        assertEquals("http://n/12", second.get(1).getLink());
    }

    @Test
    public void createNewsTrimsTheTableToTheNewest50000Rows() throws Exception {
        NewsDao dao = DB.helper().getNewsDao();
        // A recursive CTE inserts 50000 rows in one statement, with links old1 to old50000, dates
        // 1 to 50000 and empty item JSON, so the ids run 1 to 50000 in that order on the empty
        // table.
        dao.executeRaw("WITH RECURSIVE n(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM n LIMIT 50000) "
                + "INSERT INTO news (link, date, category, rss_item) SELECT 'old' || x, x, 'old', '{}' FROM n");

        // This is the 50001st row, so the insert has to trim one.
        NewsModel newest = store("cats", item("http://n/new", 1, ""));

        // Exactly one row is gone, the one with id 1 and the oldest date, while id 2 and the new
        // row remain.
        assertEquals(50000, dao.countOf());
        assertNull(dao.queryForId(1));
        assertNotNull(dao.queryForId(2));
        assertNotNull(dao.queryForId(newest.getId()));
    }

    @Test
    public void favoritesAreCreatedOnceAndDeleted() throws Exception {
        FavoriteDao favorites = DB.helper().getFavoriteDao();
        NewsModel news = store("cats", item("http://n/1", 1, ""));
        NewsModel other = store("cats", item("http://n/2", 1, ""));

        // The first createFavorite returns a row; a repeat returns null.
        assertNotNull(favorites.createFavorite(news));
        assertNull(favorites.createFavorite(news));
        assertTrue(favorites.isFavorited(news));
        assertFalse(favorites.isFavorited(other));

        // deleteFavorite returns the number of rows deleted: 0 for a news row that is not a
        // favorite, 1 the first time and 0 after that.
        assertEquals(0, favorites.deleteFavorite(other));
        assertEquals(1, favorites.deleteFavorite(news));
        assertFalse(favorites.isFavorited(news));
        assertEquals(0, favorites.deleteFavorite(news));
    }

    @Test
    public void getDataGivesRowsAndSuccessOrTheError() throws Exception {
        store("cats", item("http://n/1", 1, ""));

        // Index 0 is the result cursor, already on its first row; index 1 is a status cursor that
        // has to be moved to its first row and reads "Success".
        ArrayList<Cursor> good = DB.helper().getData("SELECT link FROM news");
        assertEquals("http://n/1", good.get(0).getString(0));
        good.get(1).moveToFirst();
        assertEquals("Success", good.get(1).getString(0));

        ArrayList<Cursor> bad = DB.helper().getData("SELECT * FROM missing");
        // On an SQL error, index 0 is null and the status cursor holds SQLite's error message.
        assertNull(bad.get(0));
        bad.get(1).moveToFirst();
        assertTrue(bad.get(1).getString(0).contains("no such table: missing"));
    }

    @Test
    public void onUpgradeDropsAndRecreatesTheTables() throws Exception {
        DB.Helper helper = DB.helper();
        helper.getFavoriteDao().createFavorite(store("cats", item("http://n/1", 1, "")));

        // Called directly with versions 1 and 2: the tables are dropped and recreated, so both are
        // empty and storing works again.
        helper.onUpgrade(helper.getWritableDatabase(), helper.getConnectionSource(), 1, 2);

        assertEquals(0, helper.getNewsDao().countOf());
        assertEquals(0, helper.getFavoriteDao().countOf());
        assertNotNull(store("cats", item("http://n/1", 1, "")));
    }
}
