/*
 * Lists the posts the user saved as favorites and opens one on tap. onCreate gets the favorite and
 * news DAOs and an empty list, and onCreateView builds the adapter and fills it through
 * initDataset. initDataset resolves each favorite to its stored news row and adds the row's RSS
 * item to the adapter and the row to newsDataset in the same order. Because of that pairing, a
 * tap's position indexes newsDataset to find the post. The post's id and category are then sent to
 * PostDetailActivity.
 */
package org.obroren.panda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.obroren.panda.R;
import org.obroren.panda.adapter.PostAdapter;
import org.obroren.panda.base.MPostListFragmentBase;
import org.obroren.panda.base.MRecyclerItemClickListener;
import org.obroren.panda.db.DB;
import org.obroren.panda.db.FavoriteDao;
import org.obroren.panda.db.FavoriteModel;
import org.obroren.panda.db.NewsDao;
import org.obroren.panda.db.NewsModel;
import org.obroren.panda.ga.Events;
import org.obroren.panda.rss.RssItem;

public class FavoritesFragment extends MPostListFragmentBase {
    private static String TAG = "BOREDPANDA-" + FavoritesFragment.class.getSimpleName();

    private FavoriteDao favoriteDao = null;
    private NewsDao newsDao = null;

    /**
     * Holds one NewsModel per adapter row, in adapter order, so a click position maps straight to
     * its post.
     */
    private ArrayList<NewsModel> newsDataset = null;

    /**
     * An empty Bundle is attached so getArguments() returns it rather than null.
     */
    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newsDataset = new ArrayList<>();
        newsDao = DB.helper().getNewsDao();
        favoriteDao = DB.helper().getFavoriteDao();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter must exist before initDataset runs, since initDataset adds items to it.
        mAdapter = new PostAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(__eventItemClick());
        // Pull-to-refresh is off; the list is filled only by initDataset, once per created view.
        mSwipeRefreshLayout.setEnabled(false);
        initDataset();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Events.screenName(getActivity(), getString(R.string.screen_favorites));
    }

    private MRecyclerItemClickListener __eventItemClick() {
        return new MRecyclerItemClickListener(getActivity(), new MRecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap is ignored when no favorites were loaded.
                if (newsDataset.size() > 0) {
                    NewsModel post = newsDataset.get(position);
                    if (post != null) {
                        Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                        intent.putExtra("post_id", post.getId());
                        // The category string goes out as both slug and title; PostDetailActivity
                        // uses the title in its analytics events.
                        intent.putExtra("category_slug", post.getCategory());
                        intent.putExtra("category_title", post.getCategory());

                        getActivity().startActivity(intent);
                    }
                }
            }
        });
    }

    private void initDataset() {
        // The fragment outlives its view, so a view made again starts from an empty list too.
        newsDataset.clear();
        try {
            if (favoriteDao.queryForAll() != null) {
                List<FavoriteModel> favs = favoriteDao.queryForAll();

                if (favs.size() > 0) {
                    List<NewsModel> news = new ArrayList<>();
                    for (FavoriteModel fav : favs) {
                        // Each favorite points at a news row by id; when that row no longer exists
                        // queryForId gives null and the favorite is skipped.
                        NewsModel post = newsDao.queryForId(fav.getNews().getId());
                        if (post != null) {
                            news.add(post);
                        }
                    }

                    // Every resolved post is added to the adapter and to newsDataset in the same
                    // pass, keeping the two indexes aligned.
                    if (news.size() > 0) {
                        for (NewsModel newsSingle : news) {
                            RssItem rssItem = newsSingle.getRssItem();

                            // set dataset
                            mAdapter.add(rssItem);
                            newsDataset.add(newsSingle);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // The database error is only printed; the fragment stays open and shows whatever the
            // adapter already holds.
            e.printStackTrace();
        }
    }
}
