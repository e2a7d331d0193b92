// Stand-in for SwipeRevealLayout (com.chauthai.swipereveallayout:swipe-reveal-layout), which no
// registry here serves: a small swipe layout. Its first child is the row and its second child,
// the actions, lies under it (placed with layout_gravity, like any FrameLayout child). A
// horizontal drag, or open(), slides the row aside by the actions' width, towards the side away
// from the actions; close() slides it back.
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {
    interface OnStateChangeListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private final int touchSlop;
    private boolean opened;
    private boolean dragging;
    private float downX;
    private float downY;
    private float downTranslation;
    OnStateChangeListener stateChangeListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        // The attributes reach only FrameLayout, so this stub ignores the library's own ones such
        // as dragEdge and mode.
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    public void open(boolean animate) {
        setOpened(true, animate);
    }

    public void close(boolean animate) {
        setOpened(false, animate);
    }

    private void setOpened(boolean open, boolean animate) {
        boolean changed = opened != open;
        opened = open;
        View row = row();
        if (row != null) {
            float target = open ? openOffset() : 0f;
            row.animate().cancel();
            if (animate) row.animate().translationX(target);
            else row.setTranslationX(target);
        }
        if (changed && stateChangeListener != null) stateChangeListener.onStateChanged(this, open);
    }

    private View row() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** The row's translation when open: the actions' width, away from the side they sit on. */
    private float openOffset() {
        View actions = getChildCount() > 1 ? getChildAt(1) : null;
        if (actions == null) return 0f;
        // The side comes from where the actions sit. With a 300 px layout and actions from 200 to
        // 300, 500 > 300, so the row moves -100.
        boolean actionsAtEnd = actions.getLeft() + actions.getRight() > getWidth();
        return actionsAtEnd ? -actions.getWidth() : actions.getWidth();
    }

    /** The actions are drawn, and touched, under the row. */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        return childCount - 1 - drawingPosition;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View row = row();
        if (row != null && !dragging) row.setTranslationX(opened ? openOffset() : 0f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragging;
            default:
                dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View row = row();
        if (row == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                float offset = openOffset();
                float translation = downTranslation + event.getX() - downX;
                row.setTranslationX(Math.max(Math.min(translation, Math.max(offset, 0f)), Math.min(offset, 0f)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Only distance decides here: 60 of 100 px opens. The library also weighs fling
                // speed.
                setOpened(Math.abs(row.getTranslationX()) > Math.abs(openOffset()) / 2, true);
                return true;
            default:
                return true;
        }
    }

    private void startDrag(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        View row = row();
        downTranslation = row != null ? row.getTranslationX() : 0f;
    }
}
