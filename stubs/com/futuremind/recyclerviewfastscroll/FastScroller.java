package com.futuremind.recyclerviewfastscroll;

// A stand-in for the library recyclerviewfastscroll, which no registry here serves. Written from
// this app's calls: menu_fragment_1 declares it with the (Context, AttributeSet) constructor, and
// fragments/menuFragment1 calls setRecyclerView.

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical strip with a handle at its end edge. Dragging along the strip scrolls the bound
 * list to the item at the same fraction of its length and shows that item's section title in a
 * bubble beside the handle. Meant to lie over the list's end edge (width wrap_content, height
 * match_parent): touches beside the handle strip pass through to the list.
 */
public class FastScroller extends FrameLayout {

    private final View handle;
    private final TextView bubble;
    private final int touchWidth;
    private RecyclerView recyclerView;
    private boolean dragging;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        touchWidth = (int) (24 * dp);

        GradientDrawable handleShape = new GradientDrawable();
        handleShape.setColor(Color.GRAY);
        handleShape.setCornerRadius(3 * dp);
        handle = new View(context);
        handle.setBackground(handleShape);
        LayoutParams handleParams = new LayoutParams((int) (6 * dp), (int) (48 * dp), Gravity.END | Gravity.TOP);
        handleParams.setMarginEnd((int) (4 * dp));
        addView(handle, handleParams);

        GradientDrawable bubbleShape = new GradientDrawable();
        bubbleShape.setColor(Color.DKGRAY);
        bubbleShape.setCornerRadius(8 * dp);
        bubble = new TextView(context);
        bubble.setBackground(bubbleShape);
        bubble.setTextColor(Color.WHITE);
        bubble.setTextSize(20);
        bubble.setGravity(Gravity.CENTER);
        bubble.setMinWidth((int) (64 * dp));
        bubble.setPadding((int) (8 * dp), (int) (8 * dp), (int) (8 * dp), (int) (8 * dp));
        // Invisible rather than gone, so the strip keeps its width while the bubble comes and goes.
        bubble.setVisibility(INVISIBLE);
        LayoutParams bubbleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP);
        bubbleParams.setMarginEnd(touchWidth);
        addView(bubble, bubbleParams);
    }

    /**
     * Binds the scroller to the list. Call it after the list has its adapter and layout manager.
     */
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (!dragging) {
                    int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
                    moveHandle(range > 0 ? rv.computeVerticalScrollOffset() / (float) range : 0f);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (recyclerView == null || event.getX() < getWidth() - touchWidth) {
                    return false;
                }
                dragging = true;
                bubble.setVisibility(VISIBLE);
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollListTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    scrollListTo(event.getY());
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Scrolls to the item at fraction y / height of the list, for example the item at index 50
     * of 100 at the middle of the strip, and shows its section title.
     */
    private void scrollListTo(float y) {
        float fraction = Math.max(0f, Math.min(1f, y / getHeight()));
        moveHandle(fraction);
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (count == 0) {
            return;
        }
        int position = Math.min((int) (fraction * count), count - 1);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        if (adapter instanceof SectionTitleProvider) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(position));
        }
    }

    /** Places the handle, and the bubble centred on it, at the fraction of the strip's height. */
    private void moveHandle(float fraction) {
        float handleY = fraction * (getHeight() - handle.getHeight());
        handle.setTranslationY(handleY);
        float bubbleY = handleY + (handle.getHeight() - bubble.getHeight()) / 2f;
        bubble.setTranslationY(Math.max(0f, Math.min(getHeight() - bubble.getHeight(), bubbleY)));
    }
}
