/*
 * Fragment base for post lists: onCreateView inflates post_list, finds the swipe-refresh container
 * and the RecyclerView, and gives the list a vertical linear layout. The view fields are set only
 * inside onCreateView, so subclasses can use them only from then on, and they must fill and attach
 * mAdapter themselves.
 */
package org.obroren.panda.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.obroren.panda.R;
import org.obroren.panda.adapter.PostAdapter;

/**
 * A list of posts: a RecyclerView inside a SwipeRefreshLayout. Subclasses set mAdapter.
 */
public class MPostListFragmentBase extends Fragment {
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * The base class never sets this adapter or attaches it to mRecyclerView.
     */
    protected PostAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.post_list, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Without a layout manager a RecyclerView lays out no rows at all.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }
}
