/*
 * Holds one process-wide ORMLite helper for the panda.sqlite database, created by init and reached
 * through helper(). The helper creates the news and favorites tables, builds their DAOs lazily on
 * first use, and on a version change drops both tables and recreates them, which loses all stored
 * data. getData runs an arbitrary SQL query and returns a pair of cursors: slot 0 holds the result
 * rows and slot 1 holds a status message.
 */
package org.obroren.panda.db;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Database Helper
 * <p>
 * Process-wide holder of a single Helper, created by init().
 */
public class DB {
    private static final String TAG = "BOREDPANDA-" + DB.class.getSimpleName();
    private static final String DATABASE_NAME = "panda.sqlite";
    /**
     * Raising this value makes onUpgrade run on existing installs, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 1;

    private static DB instance;
    private Helper helper;


    private DB(Context ctx) {
        this.helper = new Helper(ctx);
    }

    /**
     * Only the first call creates the instance; later calls are ignored, so the first context
     * passed is kept.
     */
    public static void init(Context ctx) {
        if (instance == null) {
            instance = new DB(ctx);
        }
    }

    /**
     * Returns null until init has run.
     */
    public static DB getInstance() {
        return instance;
    }

    /**
     * get current context's helper
     *
     * @return Helper
     */
    public Helper getHelper() {
        return helper;
    }

    /**
     * remove current helper for current context
     */
    public void releaseHelper() {
        // Drops the reference without closing it; helper() returns null afterwards.
        helper = null;
    }

    /**
     * Shortcut that needs init first, otherwise getInstance() is null and this call throws.
     */
    public static Helper helper() {
        return DB.getInstance().getHelper();
    }

    /**
     * Main DB Helper
     */
    public static class Helper extends OrmLiteSqliteOpenHelper {

        private static final String TAG = "BOREDPANDA-" + Helper.class.getSimpleName();
        private NewsDao newsDAO;
        private FavoriteDao favoriteDao;

        /**
         * constructor
         *
         * @param context
         */
        public Helper(Context context) {
            // Passes a null cursor factory, so SQLite uses its default cursors.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                // createTableIfNotExists leaves existing tables in place, which lets onUpgrade
                // call onCreate again.
                TableUtils.createTableIfNotExists(connectionSource, NewsModel.class);
                TableUtils.createTableIfNotExists(connectionSource, FavoriteModel.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "Error creating DB " + DATABASE_NAME);
                // The override cannot throw a checked SQLException, so the error is wrapped as
                // unchecked and database opening fails.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
            try {
                // Favorites are dropped before news because their rows refer to news ids; drop
                // errors are only printed, and the tables are recreated anyway.
                getFavoriteDao().executeRaw("DROP TABLE IF EXISTS favorites");
                getNewsDao().executeRaw("DROP TABLE IF EXISTS news");
            } catch (java.sql.SQLException e) {
                e.printStackTrace();
            }

            // Create the tables again
            onCreate(db, connectionSource);
        }

        /**
         * Created on first call and reused afterwards; returns null if construction threw.
         */
        public NewsDao getNewsDao() {
            if (null == newsDAO) {
                try {
                    newsDAO = new NewsDao(getConnectionSource(), NewsModel.class);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }

            return newsDAO;
        }

        public FavoriteDao getFavoriteDao() {
            if (null == favoriteDao) {
                try {
                    favoriteDao = new FavoriteDao(getConnectionSource(), FavoriteModel.class);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }

            return favoriteDao;
        }

        @Override
        public void close() {
            super.close();
            newsDAO = null;
        }

        /**
         * For example, a query that matches no rows has its cursor closed, so slot 0 stays null
         * and slot 1 holds "Success"; a query that throws leaves slot 0 null and puts the
         * exception message in slot 1.
         */
        public ArrayList<Cursor> getData(String Query) {
            //get writable database
            SQLiteDatabase sqlDB = this.getWritableDatabase();
            String[] columns = new String[]{"mesage"};
            //an array list of cursor to save two cursors one has results from the query
            //other cursor stores error message if any errors are triggered
            ArrayList<Cursor> alc = new ArrayList<>(2);
            MatrixCursor Cursor2 = new MatrixCursor(columns);
            // Both slots are filled first so that set(0) and set(1) refer to valid indices.
            alc.add(null);
            alc.add(null);


            try {
                //execute the query results will be save in Cursor c
                Cursor c = sqlDB.rawQuery(Query, null);


                //add value to cursor2
                Cursor2.addRow(new Object[]{"Success"});


                alc.set(1, Cursor2);

                // A non-empty cursor is moved to its first row and returned open, so the caller
                // must close it.
                if (null != c && c.getCount() > 0) {
                    alc.set(0, c);
                    c.moveToFirst();
                } else if (null != c) {
                    c.close();
                }
            }
            catch (Exception ex) {
                Log.d("printing exception", ex.getMessage());

                //if any exceptions are triggered save the error message to cursor an return
                Cursor2.addRow(new Object[]{"" + ex.getMessage()});
                alc.set(1, Cursor2);
            }
            return alc;
        }
    }
}
