package org.obroren.panda.db;

import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Favorite Data Access Object
 * <p>
 * Favorites are keyed by the id of a stored NewsModel, so the news row must be created first.
 */
public class FavoriteDao extends BaseDaoImpl<FavoriteModel, Integer> {

    private static final String TAG = "BOREDPANDA-" + FavoriteDao.class.getSimpleName();

    public FavoriteDao(ConnectionSource connectionSource, Class<FavoriteModel> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * if the news has favorited before
     *
     * @param newsModel the news
     * @return boolean
     */
    public boolean isFavorited(NewsModel newsModel) throws SQLException {
        // ORMLite names the foreign column after the field plus "_id", which is what COL_NEWS_ID
        // must match.
        List<FavoriteModel> results = queryBuilder()
                .where()
                .eq(FavoriteModel.COL_NEWS_ID, newsModel.getId())
                .query();

        if (results != null && results.size() > 0) {
            // This log line is also written here, so "creation: exist" appears on every positive
            // check.
            Log.i(TAG, "creation: exist");
            return true;
        }

        return false;
    }

    /**
     * add news to favorites list
     *
     * @param newsModel news
     * @return the created FavoriteModel, or null if it exists or was not created
     */
    public FavoriteModel createFavorite(NewsModel newsModel) throws SQLException {
        // Returns null both for a duplicate and for a failed insert, so callers cannot tell the
        // two apart.
        if (isFavorited(newsModel)) {
            Log.i(TAG, "creation: exist");
            return null;
        } else {
            // try to create the object
            FavoriteModel favoriteModel = new FavoriteModel(newsModel);
            favoriteModel.setNews(newsModel);
            // create() returns the number of rows inserted. 1 means the row exists and its
            // generated Id is set.
            if (create(favoriteModel) == 1) {
                Log.i(TAG, "creation: done");
            } else {
                Log.i(TAG, "creation: undefined");
                favoriteModel = null;
            }

            return favoriteModel;
        }

    }

    /**
     * delete from favorites list
     *
     * @param newsModel the news
     * @return number of deletes
     * @throws SQLException
     */
    public int deleteFavorite(NewsModel newsModel) throws SQLException {
        int code = 0;

        if (isFavorited(newsModel)) {
            Log.i(TAG, "deleting: found");

            List<FavoriteModel> results = queryBuilder()
                    .where()
                    .eq(FavoriteModel.COL_NEWS_ID, newsModel.getId())
                    .query();
            // Deletes only the first match and returns 0 when the news was never favorited.
            code = delete(results.get(0));
        } else {
            Log.i(TAG, "deleting: not found");
        }

        return code;
    }
}
