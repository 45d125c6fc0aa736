/*
 * Caches a post row's views so that binding doesn't search the view tree each time; one holder is
 * made per inflated row.
 */
package org.obroren.panda.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.obroren.panda.R;

/**
 * Views of a post_list_row. A post_list_row_rate row has none of them, so they stay null there.
 */
public class PostViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView date;
    public TextView author;
    public TextView description;
    public ImageView image;

    public PostViewHolder(View v) {
        super(v);
        // Each lookup walks the row's view tree once, when the holder is created, and findViewById
        // returns null for an id the layout lacks.
        title = (TextView) v.findViewById(R.id.title);
        date = (TextView) v.findViewById(R.id.date);
        author = (TextView) v.findViewById(R.id.author);
        description = (TextView) v.findViewById(R.id.description);
        image = (ImageView) v.findViewById(R.id.image);
    }
}
