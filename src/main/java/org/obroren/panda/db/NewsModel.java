/*
 * Maps the news table, caching one RssItem per link and category. The link, the publication time
 * in milliseconds and the category are stored in their own columns so they can be queried and
 * sorted. The full item is stored as a JSON string made with Gson, and a new RssItem is rebuilt
 * from it on each read.
 */
package org.obroren.panda.db;

import com.google.gson.Gson;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.obroren.panda.rss.RssItem;

/**
 * Model of News
 */
@DatabaseTable(tableName = "news")
public class NewsModel {
    public static final String COL_LINK = "link";
    public static final String COL_CATEGORY = "category";
    public static final String COL_DATE = "date";
    public static final String COL_RSS_ITEM = "rss_item";
    public static final String COL_ID = "id";

    /**
     * Generated by the database on insert.
     */
    @DatabaseField(generatedId = true, columnName = COL_ID)
    private int Id;

    @DatabaseField(canBeNull = false, columnName = COL_LINK, dataType = DataType.STRING)
    private String link;

    /**
     * Epoch milliseconds, taken from the item's publication Date.
     */
    @DatabaseField(canBeNull = false, columnName = COL_DATE, dataType = DataType.LONG)
    private long date;

    @DatabaseField(canBeNull = false, columnName = COL_CATEGORY, dataType = DataType.STRING)
    private String category;

    /**
     * JSON text of the whole RssItem; it cannot be null, so setRssItem must be called before
     * saving.
     */
    @DatabaseField(canBeNull = false, columnName = COL_RSS_ITEM, dataType = DataType.STRING)
    private String rssItem;

    public NewsModel() {
    }

    public NewsModel(RssItem rssItem, String category_slug) {
        this.setLink(rssItem.getLink());
        // Requires a non-null publication date, or the constructor throws.
        this.setDate(rssItem.getPubDate().getTime());
        this.setCategory(category_slug);
        this.setRssItem(rssItem);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public RssItem getRssItem() {
        // Each call returns a new object, so changes to it are not saved unless it is passed back
        // to setRssItem.
        return new Gson().fromJson(this.rssItem, RssItem.class);
    }

    public void setRssItem(RssItem rssItem) {
        this.rssItem = new Gson().toJson(rssItem);
    }

    @Override
    public String toString() {
        return "NewsModel{" +
                "Id=" + Id +
                ", link='" + link + '\'' +
                ", date=" + date +
                ", category='" + category + '\'' +
                ", rssItem='" + rssItem + '\'' +
                '}';
    }
}
