/*
 * Turns taps on a RecyclerView into item clicks: every touch event the list offers for
 * interception goes to a gesture detector, and a completed single tap over a row calls the
 * listener with that row's view and adapter position. The touch stream is never claimed, so
 * scrolling and the rows' own handling carry on.
 */
package org.obroren.panda.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a tap on a RecyclerView row with the row's adapter position.
 */
public class MRecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public MRecyclerItemClickListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        // The detector's onTouchEvent returns true only for the event that completes a single tap,
        // so only that event leads to a click.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // A null child means the touch fell outside every row, so no click is reported.
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mGestureDetector.onTouchEvent(e)) {
            // getChildAdapterPosition gives RecyclerView.NO_POSITION (-1) when the row has no
            // current adapter position, and that value is passed on as is.
            mListener.onItemClick(child, view.getChildAdapterPosition(child));
        }
        // Returning false leaves the events with the RecyclerView, so it still scrolls.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
