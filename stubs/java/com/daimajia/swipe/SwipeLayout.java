// Stands in for com.daimajia.swipe.SwipeLayout (AndroidSwipeLayout), which no registry here serves.
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The last child is the surface; the other children are bottom views, shown when the surface is
 * dragged sideways. A bottom view belongs to the edge given by addDrag, else to its layout_gravity
 * (left/start for the left edge, anything else for the right edge).
 */
public class SwipeLayout extends FrameLayout {

    public enum ShowMode { LayDown, PullOut }

    public enum DragEdge { Left, Right }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private enum Status { Close, Middle, Open }

    private final ViewDragHelper dragHelper;
    private final Map<DragEdge, View> dragEdges = new EnumMap<>(DragEdge.class);
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private ShowMode showMode = ShowMode.PullOut;
    private Status status = Status.Close;
    private int surfaceOffset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    public void addDrag(DragEdge edge, View child) {
        dragEdges.put(edge, child);
        requestLayout();
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    /** Slides the surface back over the bottom views. */
    public void close() {
        View surface = getSurfaceView();
        if (surface == null) return;
        if (dragHelper.smoothSlideViewTo(surface, getPaddingLeft(), surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView(DragEdge edge) {
        View given = dragEdges.get(edge);
        if (given != null) return given;
        View surface = getSurfaceView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == surface || dragEdges.containsValue(child)) continue;
            int gravity = GravityCompat.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity,
                    ViewCompat.getLayoutDirection(this)) & Gravity.HORIZONTAL_GRAVITY_MASK;
            DragEdge childEdge = gravity == Gravity.LEFT ? DragEdge.Left : DragEdge.Right;
            if (childEdge == edge) return child;
        }
        return null;
    }

    private int edgeWidth(DragEdge edge) {
        View bottom = getBottomView(edge);
        return bottom == null || bottom.getVisibility() == GONE ? 0 : bottom.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface == null) return;
        surfaceOffset = Math.max(-edgeWidth(DragEdge.Right), Math.min(edgeWidth(DragEdge.Left), surfaceOffset));
        surface.offsetLeftAndRight(getPaddingLeft() + surfaceOffset - surface.getLeft());
        layoutBottomViews();
    }

    /** Puts the bottom views beside the surface (PullOut) or at the edges under it (LayDown). */
    private void layoutBottomViews() {
        View surface = getSurfaceView();
        View leftView = getBottomView(DragEdge.Left);
        View rightView = getBottomView(DragEdge.Right);
        if (leftView != null) {
            int x = showMode == ShowMode.PullOut ? surface.getLeft() - leftView.getWidth() : getPaddingLeft();
            leftView.offsetLeftAndRight(x - leftView.getLeft());
        }
        if (rightView != null) {
            int x = showMode == ShowMode.PullOut ? surface.getRight()
                    : getWidth() - getPaddingRight() - rightView.getWidth();
            rightView.offsetLeftAndRight(x - rightView.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        if (intercept && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return edgeWidth(DragEdge.Left) + edgeWidth(DragEdge.Right);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int min = getPaddingLeft() - edgeWidth(DragEdge.Right);
            int max = getPaddingLeft() + edgeWidth(DragEdge.Left);
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            surfaceOffset = left - getPaddingLeft();
            layoutBottomViews();
            if (status != Status.Middle) {
                boolean opening = status == Status.Close;
                status = Status.Middle;
                for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                    if (opening) l.onStartOpen(SwipeLayout.this);
                    else l.onStartClose(SwipeLayout.this);
                }
            }
            for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                l.onUpdate(SwipeLayout.this, surfaceOffset, top - getPaddingTop());
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                l.onHandRelease(SwipeLayout.this, xvel, yvel);
            }
            int leftWidth = edgeWidth(DragEdge.Left);
            int rightWidth = edgeWidth(DragEdge.Right);
            int target = 0;
            if (surfaceOffset > 0 && (xvel > 0 || (xvel == 0 && surfaceOffset > leftWidth / 2))) {
                target = leftWidth;
            } else if (surfaceOffset < 0 && (xvel < 0 || (xvel == 0 && -surfaceOffset > rightWidth / 2))) {
                target = -rightWidth;
            }
            dragHelper.settleCapturedViewAt(getPaddingLeft() + target, releasedChild.getTop());
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state != ViewDragHelper.STATE_IDLE) return;
            Status settled = surfaceOffset == 0 ? Status.Close : Status.Open;
            if (settled == status) return;
            status = settled;
            for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                if (settled == Status.Open) l.onOpen(SwipeLayout.this);
                else l.onClose(SwipeLayout.this);
            }
        }
    }
}
