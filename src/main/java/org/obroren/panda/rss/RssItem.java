/*
 * Holds one feed item behind read-only getters. There is no constructor, so Gson fills the fields
 * by reflection, and any key missing from the JSON leaves its field null, or false for rateItem.
 * The tests build items from JSON with these keys and read them back through the getters.
 */
package org.obroren.panda.rss;

import java.util.ArrayList;
import java.util.Date;

/**
 * One item of an RSS feed. NewsModel stores it as JSON with Gson, so the field names are the JSON
 * keys.
 */
public class RssItem {
    private String title;
    private String link;
    /**
     * Read and written in Gson's default Date format, so JSON must use that format; the tests
     * produce it by serializing a Date with Gson.
     */
    private Date pubDate;
    private String creator;
    private String description;
    private String content;
    private String cover;
    /**
     * Null when the JSON has no categories key, so callers must check before use.
     */
    private ArrayList<String> categories;
    /**
     * A "rate the app" entry mixed into the list, with no post behind it.
     */
    private boolean rateItem;

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public String getCreator() {
        return creator;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getCover() {
        return cover;
    }

    public ArrayList<String> getCategories() {
        return categories;
    }

    public boolean isRateItem() {
        return rateItem;
    }
}
