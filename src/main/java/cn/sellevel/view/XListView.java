/*
 * Adds a pull-down refresh header and a tap-to-load footer to a ListView. Touch moves resize the
 * header at list position 0. Releasing it taller than mHeaderHeight sets mPullRefreshing and calls
 * onRefresh, and the header stays open until stopRefresh collapses it. A footer click sets
 * mPullLoading and calls onLoadMore until stopLoadMore resets it. Both features start disabled and
 * need a listener.
 */
package cn.sellevel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新的 ListView：把头部拉下超过其高度后松开即刷新；底部点击加载更多
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Drag damping: the header grows by the finger's travel divided by this, so a 390-pixel drag
	 * adds 216 pixels after the int cast.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListener;
	private final LinearLayout mHeader;
	private final TextView mHeaderHint;
	private final TextView mHeaderTime;
	private final TextView mFooter;
	private final int mHeaderHeight;
	private float mLastY = -1;
	private boolean mEnablePullRefresh;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeaderHint = new TextView(context);
		mHeaderTime = new TextView(context);
		mHeader.addView(mHeaderHint);
		mHeader.addView(mHeaderTime);
		// The header starts collapsed at height 0; setHeaderHeight later casts these params back
		// to AbsListView.LayoutParams.
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeader);
		mFooter = new TextView(context);
		mFooter.setText("加载更多");
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores clicks while a load is running, so onLoadMore fires once per
				// stopLoadMore.
				if (mEnablePullLoad && !mPullLoading && mListener != null) {
					mPullLoading = true;
					mFooter.setText("正在加载...");
					mListener.onLoadMore();
				}
			}
		});
		addFooterView(mFooter);
		setPullRefreshEnable(false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE, so the header keeps its place at position 0.
		mHeader.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooter.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams params = (AbsListView.LayoutParams) mHeader.getLayoutParams();
		// Clamps at zero so an upward drag never gives a negative height.
		params.height = Math.max(height, 0);
		mHeader.setLayoutParams(params);
		// While refreshing, the hint keeps its loading text; otherwise it flips once the height
		// passes mHeaderHeight.
		if (!mPullRefreshing) {
			mHeaderHint.setText(params.height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only when the header row is on screen and it is already open or the finger
			// moves down, so an upward drag shrinks an open header; returning true stops the list
			// from scrolling meanwhile.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
				mPullRefreshing = true;
				mHeaderHint.setText("正在加载...");
				setHeaderHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
