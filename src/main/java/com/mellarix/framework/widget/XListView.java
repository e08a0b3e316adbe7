/*
 * Extends ListView with a header whose height follows a downward pull and a footer that counts an
 * upward pull at the end of the list. onTouchEvent divides vertical finger motion by OFFSET_RATIO
 * and turns it into header height or footer pull. On release, it compares these with thresholds
 * converted from dp to pixels and calls startRefresh or startLoadMore. The refreshing and
 * loadingMore flags block a new gesture of the same kind until stopRefresh or stopLoadMore clears
 * them. Header height lives only in headerContent's layout params, read and written through
 * getHeaderHeight and setHeaderHeight.
 */
package com.mellarix.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mellarix.framework.R;

/**
 * 可下拉刷新、上拉（或点击底部）加载更多的ListView<br>
 * The header counts as position 0 and the footer as the last position. Pulling the list down
 * beyond {@link #REFRESH_HEIGHT} dp and letting go calls onRefresh; pulling it up at the end
 * beyond {@link #LOAD_MORE_DISTANCE} dp, or tapping the footer, calls onLoadMore. Each stays busy
 * until stopRefresh()/stopLoadMore().
 */
public class XListView extends ListView {

    /**
     * 手指移动距离与拉出距离之比
     */
    private static final float OFFSET_RATIO = 1.8f;

    private static final int REFRESH_HEIGHT = 60;

    private static final int LOAD_MORE_DISTANCE = 50;

    /**
     * 刷新和加载更多的监听
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Declares no members of its own, so any implementation of it is also an IXListViewListener.
     */
    public interface XListViewListener extends IXListViewListener {
    }

    private IXListViewListener listener;

    private View headerContent;
    private TextView headerHint;
    private TextView headerTime;

    private View footerContent;
    private View footerProgress;
    private TextView footerHint;

    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;

    /**
     * -1 means no earlier sample. The value is a raw screen Y, which the list's own scrolling does
     * not change.
     */
    private float lastY = -1;
    /**
     * The upward pull at the list end, in pixels after dividing by OFFSET_RATIO. It is only
     * counted and never drawn.
     */
    private float footerPull;

    private int refreshHeight;
    private int loadMoreDistance;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, at density 3.0, refreshHeight is 180 px and loadMoreDistance is 150 px. The
        // int cast truncates.
        refreshHeight = (int) (REFRESH_HEIGHT * density);
        loadMoreDistance = (int) (LOAD_MORE_DISTANCE * density);

        LayoutInflater inflater = LayoutInflater.from(context);
        View header = inflater.inflate(R.layout.widget_xlistview_header, this, false);
        headerContent = header.findViewById(R.id.xlistview_header_content);
        headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
        headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
        // The header is not selectable and takes position 0, so adapter rows start at list
        // position 1.
        addHeaderView(header, null, false);

        View footer = inflater.inflate(R.layout.widget_xlistview_footer, this, false);
        footerContent = footer.findViewById(R.id.xlistview_footer_content);
        footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        // A tap on the footer goes through startLoadMore, which ignores it when loading is
        // disabled or already running.
        footerContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Loading more starts off, with the footer content hidden, until the caller enables it.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable) {
            // Collapses any open header, so a partly pulled header does not stay visible.
            setHeaderHeight(0);
        }
    }

    /**
     * 打开时显示底部的“查看更多”
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setRefreshTime(String time) {
        // The given time fills the format argument of xlistview_header_last_time.
        headerTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
        headerTime.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新结束，收起头部
     */
    public void stopRefresh() {
        refreshing = false;
        headerHint.setText(R.string.xlistview_header_hint_normal);
        setHeaderHeight(0);
    }

    /**
     * 加载更多结束
     */
    public void stopLoadMore() {
        loadingMore = false;
        footerProgress.setVisibility(View.GONE);
        footerHint.setText(R.string.xlistview_footer_hint_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a MOVE that arrives without a DOWN seen here: the first sample becomes
                // the baseline, giving a delta of 0.
                if (lastY < 0) {
                    lastY = event.getRawY();
                }
                float deltaY = event.getRawY() - lastY;
                lastY = event.getRawY();
                // The header takes the gesture when at the top and pulling down, or when the
                // header is already open, so moving up shrinks it. Returning true skips super, so
                // the list does not scroll at the same time.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // For example, a finger moving 90 px down grows the header by 50 px.
                    pullHeader(deltaY / OFFSET_RATIO);
                    return true;
                }
                // The footer counts the gesture when its position is visible and the finger moves
                // up, or once a pull has begun. super still runs, so the list keeps scrolling.
                if (pullLoadEnabled && !loadingMore && getLastVisiblePosition() == getCount() - 1
                        && (footerPull > 0 || deltaY < 0)) {
                    // Moving up gives a negative delta, so subtracting grows the pull, and the max
                    // keeps it at 0 or above when the finger comes back down. For example, at
                    // density 3, a 270 px upward move gives 150 px, which reaches loadMoreDistance
                    // and shows the ready hint.
                    footerPull = Math.max(0, footerPull - deltaY / OFFSET_RATIO);
                    footerHint.setText(footerPull >= loadMoreDistance
                            ? R.string.xlistview_footer_hint_ready
                            : R.string.xlistview_footer_hint_normal);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Resets the baseline, so the next gesture's first MOVE cannot jump by the
                // distance from the previous gesture.
                lastY = -1;
                // A header at or past refreshHeight starts a refresh. A shorter one snaps closed.
                if (!refreshing && getHeaderHeight() > 0) {
                    if (getHeaderHeight() >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                // footerPull is cleared before startLoadMore runs, so the next gesture starts
                // counting from 0.
                if (footerPull > 0) {
                    boolean load = footerPull >= loadMoreDistance;
                    footerPull = 0;
                    if (load) {
                        startLoadMore();
                    } else {
                        footerHint.setText(R.string.xlistview_footer_hint_normal);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void pullHeader(float delta) {
        setHeaderHeight((int) (getHeaderHeight() + delta));
        headerHint.setText(getHeaderHeight() >= refreshHeight
                ? R.string.xlistview_header_hint_ready
                : R.string.xlistview_header_hint_normal);
        // setSelection(0) keeps the growing header in view at the top.
        setSelection(0);
    }

    private void startRefresh() {
        refreshing = true;
        headerHint.setText(R.string.xlistview_header_hint_loading);
        // Holds the header open at exactly refreshHeight until stopRefresh collapses it.
        setHeaderHeight(refreshHeight);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    private void startLoadMore() {
        // This guard covers both the release path and the footer tap.
        if (!pullLoadEnabled || loadingMore) {
            return;
        }
        loadingMore = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerHint.setText(R.string.xlistview_header_hint_loading);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        // Returns the last height set through setHeaderHeight rather than a measured height.
        return headerContent.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerContent.getLayoutParams();
        // Clamps negative heights to 0, so a pull that shrinks past closed just stays closed.
        params.height = Math.max(0, height);
        headerContent.setLayoutParams(params);
    }
}
