/*
 * Adapts a list of RssItems to RecyclerView rows, using one of two layouts per item. Items flagged
 * as rate items get the rate layout and nothing is bound to them. Other items show their title, a
 * relative date, the author, a shortened HTML description and an optional cover image loaded with
 * Glide. The image setting is read once in the constructor, so a changed preference only applies
 * to a new adapter. Items arrive through add, which skips links already present and then refreshes
 * the whole list.
 */
package org.obroren.panda.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.obroren.panda.R;
import org.obroren.panda.helper.App;
import org.obroren.panda.helper.DateTime;
import org.obroren.panda.rss.RssItem;
import org.obroren.panda.viewholder.PostViewHolder;

public class PostAdapter extends RecyclerView.Adapter<PostViewHolder> {
    private static String TAG = "BOREDPANDA-" + PostAdapter.class.getSimpleName();
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; both
     * methods must use the same pair of values.
     */
    private static final int VIEW_RATE = 1;
    private static final int VIEW_NORMAL = 2;
    public Context mContext;
    /**
     * Read by position when binding; within this class only add writes to it, and it is never null
     * after construction.
     */
    public ArrayList<RssItem> mDataset;
    public boolean mShowImages;

    public PostAdapter(Context context) {
        mContext = context;
        // Defaults to showing images when the preference has never been saved.
        mShowImages = getSettings().getBoolean("FeedShowImages", true);
        mDataset = new ArrayList<>();
    }

    public SharedPreferences getSettings() {
        return App.getSettings(mContext);
    }

    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        // viewType always comes from getItemViewType, so only these two codes reach this switch.
        switch (viewType) {
            case VIEW_NORMAL:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.post_list_row, viewGroup, false);
                break;
            case VIEW_RATE:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.post_list_row_rate, viewGroup, false);
                break;
        }
        return new PostViewHolder(v);
    }


    @Override
    public int getItemViewType(int position) {
        // For example, an item whose isRateItem() is true at position 3 yields VIEW_RATE, so
        // onCreateViewHolder inflates the rate layout for it.
        return mDataset.get(position).isRateItem() ? VIEW_RATE : VIEW_NORMAL;
    }


    @Override
    public void onBindViewHolder(PostViewHolder viewHolder, int i) {
        RssItem item = mDataset.get(i);

        // Rate rows are left as inflated; every field below applies only to normal rows.
        if (!item.isRateItem()) {
            viewHolder.title.setText(item.getTitle());
            viewHolder.date.setText(DateTime.getTimeAgo(item.getPubDate(), mContext));
            // Double quotes are stripped from the creator before display.
            viewHolder.author.setText(item.getCreator().replace("\"", ""));

            String description;
            // A 200-character description is cut to its first 120 characters, and a 50-character
            // one is kept whole; in both cases "..." is appended, and the result is rendered as
            // HTML.
            if (item.getDescription().length() > 120) {
                description = item.getDescription().substring(0, 120);
            } else {
                description = item.getDescription();
            }
            viewHolder.description.setText(Html.fromHtml(description + "..."));

            // Rows are recycled, so every branch sets the image visibility explicitly; otherwise a
            // reused row could still show the previous item's picture.
            if (mShowImages) {
                if (item.getCover() != null) {
                    viewHolder.image.setVisibility(View.VISIBLE);
                    // Glide first shows a thumbnail at one tenth of full size and the placeholder,
                    // falls back to the same placeholder on error, and cross-fades into the final
                    // image.
                    Glide.with(viewHolder.image.getContext())
                            .load(item.getCover())
                            .centerCrop()
                            .thumbnail(0.1f)
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .crossFade()
                            .into(viewHolder.image);
                } else {
                    viewHolder.image.setVisibility(View.GONE);
                }
            } else {
                viewHolder.image.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than failing if the list has been set to null from outside.
        return (mDataset != null) ? mDataset.size() : 0;
    }

    /**
     * Scans the list linearly and compares links with equals, so every stored item needs a
     * non-null link; a duplicate is not added, but the list is still refreshed.
     */
    public void add(RssItem rssItem) {
        boolean isContains = false;

        for (RssItem item : mDataset) {
            if (item.getLink().equals(rssItem.getLink())) {
                isContains = true;
            }
        }

        if (!isContains) {
            mDataset.add(rssItem);
        }

        // Redraws all rows on each call, including when nothing was added.
        notifyDataSetChanged();
    }

}
