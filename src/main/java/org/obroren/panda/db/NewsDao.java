package org.obroren.panda.db;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import org.obroren.panda.rss.RssItem;

/**
 * News Data Access Object
 * <p>
 * Caches RSS items per category, with the item itself kept as JSON.
 */
public class NewsDao extends BaseDaoImpl<NewsModel, Integer> {

    private static final String TAG = "BOREDPANDA-" + NewsDao.class.getSimpleName();
    public NewsDao(ConnectionSource connectionSource, Class<NewsModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * create a news item
     *
     * @param newsItem the news item
     * @return NewsModel
     */
    public NewsModel createNews(NewsModel newsItem) throws SQLException {
        // first we need to query the object that might already exist
        QueryBuilder<NewsModel, Integer> queryBuilder = queryBuilder();
        // where the category and the link
        queryBuilder.where()
                .eq(NewsModel.COL_CATEGORY, newsItem.getCategory())
                .and()
                .eq(NewsModel.COL_LINK, newsItem.getLink());
        PreparedQuery<NewsModel> preparedQuery = queryBuilder.prepare();
        // Duplicates are detected by category and link together.
        List<NewsModel> newsList = query(preparedQuery);

        if (null != newsList && newsList.size() > 0) {
            // if it's already in the database then return the stored one
            Log.i(TAG, "creation: exist");
            // Returns the stored row rather than newsItem, so the caller gets a populated Id.
            return newsList.get(0);
        } else {
            // if there was no matching object then we try to create the new object
            if (create(newsItem) == 1) {
                // if this gets called, the object was created
                Log.i(TAG, "creation: done");
                // Trimming runs only after a successful insert.
                __cleanTable();
                return newsItem;
            } else {
                // assume 0 things created then we were unable to create it
                Log.i(TAG, "creation: undefined");
            }
            return null;
        }
    }

    /**
     * clean table and remove old items. keep last 50000 rows
     */
    private void __cleanTable() {
        // Keeps the 50000 highest ids. With ids 1 to 50010 the subquery yields 11, and ids 1 to 10
        // are removed. With fewer rows nothing is deleted. Age is judged by id, not by date, and
        // errors are ignored.
        String sql = "DELETE FROM `news` WHERE `id` < (SELECT min(`id`) FROM (SELECT * FROM `news` ORDER BY `id` DESC LIMIT 0, 50000))";
        try {
            executeRaw(sql);
        } catch (SQLException e) {
        }
    }

    /**
     * find news from list
     *
     * @param post the rss item
     * @param category_slug the category
     * @return List<NewsModel>
     */
    public List<NewsModel> findNews(RssItem post, String category_slug) {
        // Returns null on a query error and an empty list when nothing matches.
        List<NewsModel> list = null;
        try {
            // first we need to query the object that might already exist
            QueryBuilder<NewsModel, Integer> queryBuilder = queryBuilder();
            // where the category and the link
            queryBuilder.where()
                    .eq(NewsModel.COL_CATEGORY, category_slug)
                    .and() // and
                    .eq(NewsModel.COL_LINK, post.getLink()); // where link

            PreparedQuery<NewsModel> preparedQuery = queryBuilder.prepare();
            list = query(preparedQuery);
        } catch (SQLException e) {
        }

        return list;
    }

    /**
     * get all news for specific category
     *
     * @param page the page number
     * @param category_slug the category
     * @return a list of news
     */
    public List<NewsModel> getAll(int page, String category_slug) {
        // list of items
        List<NewsModel> list = null;
        try {
            QueryBuilder<NewsModel, Integer> qb = queryBuilder();
            // Pages start at 1 with 10 rows each, newest date first. Page 3 gives offset 20, rows
            // 21 to 30. The result is null on a query error.
            qb.offset((long) (page * 10 - 10)).limit((long) 10).orderBy(NewsModel.COL_DATE, false)
                    .where()
                    .eq(NewsModel.COL_CATEGORY, category_slug);

            PreparedQuery<NewsModel> preparedQuery = qb.prepare();
            list = query(preparedQuery);
        } catch (SQLException e) {
        }

        return list;
    }

}
