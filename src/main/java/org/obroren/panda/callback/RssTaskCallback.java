/*
 * Delivers a list of RSS items to the caller that requested them.
 */
package org.obroren.panda.callback;

import java.util.ArrayList;

import org.obroren.panda.rss.RssItem;

public interface RssTaskCallback {

    void onResult(ArrayList<RssItem> rssItems);
}
