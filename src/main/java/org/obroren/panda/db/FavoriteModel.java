/*
 * Maps the favorites table, where each row points to one stored NewsModel through a foreign field.
 * ORMLite stores only the news id in the row; the other news fields stay unset until refreshed.
 */
package org.obroren.panda.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "favorites")
public class FavoriteModel {
    /**
     * Matches the column ORMLite derives for the foreign field news, which is the field name plus
     * "_id".
     */
    public static final String COL_NEWS_ID = "news_id";
    public static final String COL_ID = "id";

    /**
     * Filled in by the database when the row is created.
     */
    @DatabaseField(generatedId = true, columnName = COL_ID)
    private int Id;

    /**
     * The row cannot be saved without a news reference.
     */
    @DatabaseField(foreign = true, canBeNull = false)
    private NewsModel news;


    public FavoriteModel() {
    }

    public FavoriteModel(NewsModel news) {
        this.news = news;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public NewsModel getNews() {
        return news;
    }

    public void setNews(NewsModel news) {
        this.news = news;
    }

    @Override
    public String toString() {
        return "FavoriteModel{" +
                "Id=" + Id +
                ", news=" + news.toString() +
                '}';
    }
}
