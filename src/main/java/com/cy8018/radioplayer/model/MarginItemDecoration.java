package com.cy8018.radioplayer.model;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Margins of a station list, both given in dp. The first row starts firstTopMargin below the top,
 * clear of the panel that covers the top of the list (the search panel, the tab bar); every row
 * gets spaceHeight at its sides and below it.
 */
public class MarginItemDecoration extends RecyclerView.ItemDecoration {

    private final int mFirstTopMargin;
    private final int mSpaceHeight;

    public MarginItemDecoration(Context context, int firstTopMargin, int spaceHeight) {
        float density = context.getResources().getDisplayMetrics().density;
        mFirstTopMargin = Math.round(firstTopMargin * density);
        mSpaceHeight = Math.round(spaceHeight * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mFirstTopMargin;
        }
        outRect.left = mSpaceHeight;
        outRect.right = mSpaceHeight;
        outRect.bottom = mSpaceHeight;
    }
}
