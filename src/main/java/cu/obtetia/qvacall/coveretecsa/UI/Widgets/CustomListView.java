package cu.obtetia.qvacall.coveretecsa.UI.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that keeps one scroll listener of its own attached at all times. It passes every event
 * on to the caller's listener and can also report whether each scroll moved up or down.
 */
public class CustomListView extends ListView {

    private AbsListView.OnScrollListener userScrollListener;
    private OnDetectScrollListener detectScrollListener;

    public CustomListView(final Context context) {
        super(context);
        init(context, null, null);
    }

    public CustomListView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, null);
    }

    public CustomListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(final Context context, final AttributeSet attrs, final Integer defStyle) {
        attachScrollListener();
    }

    /**
     * Attach the scroll listener to the listview so we can detect scroll changes
     */
    private void attachScrollListener() {
        // Must call super, because this class overrides setOnScrollListener to only store the
        // caller's listener. Calling this.setOnScrollListener would attach nothing.
        super.setOnScrollListener(new OnScrollListener() {

            // Both fields start at 0, so the first callback is compared against item 0 with a top
            // offset of 0.
            private int mLastFirstVisibleItem;
            private int mLastTop;

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Pass on the scroll changes to the user's listener, if any
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                // Pass on the scroll changes to the user's listener, if any
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }

                // If we don't have a detect scroll listener, we don't have to do any more work here either
                if (detectScrollListener == null) {
                    return;
                }

                detectScroll(view,firstVisibleItem);
            }

            private void detectScroll(final AbsListView view,final int firstVisibleItem){

                // Keep track of the number of the first visible item and the Y offset, so we can keep checking
                final View topChild = view.getChildAt(0);
                // With no children, such as an empty list, the offset is taken as 0.
                final int firstViewTop = topChild == null ? 0 : topChild.getTop();

                // Offsets are only comparable within the same top item. A larger top means the
                // content moved down, which is a scroll up.
                if (firstVisibleItem == mLastFirstVisibleItem) {
                    // The current item is the same as the first visible - see what the Y offset is
                    if (firstViewTop > mLastTop) {
                        // The new Y offset is greater than last time, so we must be scrolling up
                        detectScrollListener.onScrollUp();
                    } else if (firstViewTop < mLastTop) {
                        // The new Y offset is smaller than last time, we must be scrolling down
                        detectScrollListener.onScrollDown();
                    }

                } else {
                    // The item on top is different from last time
                    if (firstVisibleItem < mLastFirstVisibleItem) {
                        // The first visible item is smaller than last time, we must be scrolling up
                        detectScrollListener.onScrollUp();
                    } else {
                        // The first visible item is bigger than last time, we must be scrolling down
                        detectScrollListener.onScrollDown();
                    }
                }

                // The last position is only updated while a detect listener is set. After the
                // listener is set again, the first comparison uses the values from before.
                mLastFirstVisibleItem = firstVisibleItem;
                mLastTop = firstViewTop;
            }
        });
    }

    /**
     * The listener is only stored and is never attached. Passing null stops forwarding, but
     * direction detection keeps working.
     */
    @Override
    public void setOnScrollListener(final AbsListView.OnScrollListener listener) {
        // Override to allow us to hook on the list scrolling
        userScrollListener = listener;
    }

    /**
     * Sets a listener that is told the direction of each detected scroll movement.
     */
    public void setOnDetectScrollListener(final OnDetectScrollListener listener) {
        detectScrollListener = listener;
    }

    /**
     * Implement this in order to be called with the direction of each detected scroll movement.
     * Generally use the basic OnScrollListener if you want to handle all the scroll events.
     */
    public interface OnDetectScrollListener {
        void onScrollUp();

        void onScrollDown();
    }

}
