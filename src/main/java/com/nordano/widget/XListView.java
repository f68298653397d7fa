/*
 * A ListView whose header row grows as the user drags down at the top, and whose footer row counts
 * a drag up at the end of the list. onTouchEvent turns raw finger movement into header height or
 * footer pull. The header and footer state methods swap the arrow, spinner and hint text. On
 * release, startRefresh or startLoadMore sets a busy flag and calls the listener. The busy flags
 * block repeat callbacks until the owner calls stopRefresh or stopLoadMore, and while a refresh
 * runs the header stays open at its full height.
 */
package com.nordano.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordano.fixcar.R;

/**
 * 下拉刷新、上拉加载更多的ListView. Pulling the header down past its height and letting go calls
 * onRefresh; pulling up at the end of the list, or tapping the footer, calls onLoadMore. Each only
 * while enabled, and until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
	/**
	 * Header and footer share these states: NORMAL shows the pull hint, READY shows the release
	 * hint, and LOADING shows the spinner in place of the arrow or hint.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** 手指移动距离与头部增高的比例 **/
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离(dp)松开时加载更多 **/
	private static final int PULL_LOAD_MORE_DELTA = 50;

	/**
	 * Raw Y of the previous touch event, or -1 between gestures; onTouchEvent uses the difference
	 * from the current event as the step.
	 */
	private float mLastY = -1;
	private IXListViewListener mListener;

	// 头部: mHeaderContainer's height is the part shown, mHeaderContent has the fixed full height
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintView;
	private TextView mHeaderTimeView;
	/**
	 * Full header height in pixels. A release above it starts a refresh, and a running refresh
	 * holds the header open at exactly this height.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * True from startRefresh until stopRefresh; it keeps onRefresh from being called again and
	 * keeps the header in its loading state.
	 */
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	/**
	 * True from startLoadMore until stopLoadMore or until pull-load is enabled again; it keeps
	 * onLoadMore from being called again.
	 */
	private boolean mPullLoading = false;
	/** 在列表底部上拉的距离 **/
	private float mFooterPull = 0;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	/**
	 * Builds the header and footer once for all three constructors. Both are added as
	 * non-selectable rows, and the footer starts hidden because pull-load is off by default.
	 */
	private void initWithContext(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The container sits in a wrapper, so a height of 0 hides it: ListView would measure a
		// header row of height 0 at its full size.
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		LinearLayout headerView = new LinearLayout(context);
		headerView.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderContent = mHeaderContainer.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// The content's height is fixed in dp in its layout, so no measuring is needed.
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		addHeaderView(headerView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		addFooterView(mFooterView, null, false);
		// Hides the footer content and clears its click listener, so the footer row does nothing
		// until setPullLoadEnable(true).
		setPullLoadEnable(false);
	}

	/**
	 * 是否允许下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden. With the flag off, onTouchEvent no longer grows the header
		// and a release never starts a refresh.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 是否允许加载更多
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
		} else {
			// Enabling again forgets any load in progress, so a later pull or tap can call
			// onLoadMore even if stopLoadMore was never called.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			// 点击底部加载更多
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * 停止刷新
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			// The flag is cleared before resetHeaderHeight runs, so the header collapses to 0
			// instead of staying open at full height.
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 停止加载更多
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/**
	 * 设置最后刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/**
	 * Tracks the gesture itself and always passes the event on to ListView, so normal scrolling
	 * and row clicks keep working.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A press that began on a row reaches here first as a move, once the list takes the
		// gesture over.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// deltaY is positive when the finger moves down, and the header branch wins when both
			// branches could apply. At the top, with the header open or the finger pulling down,
			// the step divided by 1.8 is added to the header height, so 90 px of finger movement
			// opens it 50 px. The footer branch needs the last adapter row, the footer, to be on
			// screen.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 头部显示出来, 下拉
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 已到最后一项, 上拉
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RADIO);
				// mFooterPull grows by the upward step divided by 1.8 and never drops below 0. At
				// density 2 the ready hint appears once the pull passes 100 px, which is 180 px of
				// finger travel. While a load runs, the footer keeps its spinner.
				if (!mPullLoading) {
					setFooterState(mFooterPull > dp(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 松开
			mLastY = -1;
			// A header opened past its full height starts a refresh first, so resetHeaderHeight
			// then keeps it open at full height; a shorter pull just collapses it. If a refresh is
			// already running, startRefresh does nothing and the header snaps back to full height.
			if (getVisibleHeight() > 0) {
				if (mEnablePullRefresh && getVisibleHeight() > mHeaderViewHeight) {
					startRefresh();
				}
				resetHeaderHeight();
			}
			// The footer has no height to animate, only the counted pull, which is zeroed here and
			// on every ACTION_DOWN.
			if (mEnablePullLoad && mFooterPull > dp(PULL_LOAD_MORE_DELTA)) {
				startLoadMore();
			}
			mFooterPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A second release during a refresh does not call onRefresh again. The listener runs
	 * synchronously inside the touch handling.
	 */
	private void startRefresh() {
		if (!mPullRefreshing) {
			mPullRefreshing = true;
			setHeaderState(STATE_LOADING);
			if (mListener != null) {
				mListener.onRefresh();
			}
		}
	}

	private void startLoadMore() {
		// Reached from a release or from a footer tap; it does nothing while pull-load is disabled
		// or a load is already running.
		if (mEnablePullLoad && !mPullLoading) {
			mPullLoading = true;
			setFooterState(STATE_LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	/**
	 * Converts dp to pixels and drops the fraction; for example, 50 dp at density 1.5 gives 75.
	 */
	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private int getVisibleHeight() {
		// The shown height of the header is the container's layout height, which starts at 0 and
		// changes only through setVisibleHeight.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0, so an upward drag past closed leaves the header closed rather than at a
		// negative height.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setVisibleHeight(getVisibleHeight() + (int) delta);
		// While a refresh runs the header keeps its loading state; otherwise the hint flips to
		// ready once the height exceeds mHeaderViewHeight.
		if (!mPullRefreshing) {
			setHeaderState(getVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list scrolled to the header row so the growing header stays in view.
		setSelection(0);
	}

	/**
	 * 松开后: 刷新时显示整个头部, 否则收起
	 */
	private void resetHeaderHeight() {
		setVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
	}

	private void setHeaderState(int state) {
		// LOADING swaps the arrow for the spinner. INVISIBLE keeps each view's space in the
		// layout.
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// 箭头朝下为下拉, 朝上为松开刷新
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		if (state == STATE_READY) {
			mHeaderHintView.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHintView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHintView.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// While loading, the hint is hidden under the spinner. Only READY sets the ready text, so
		// LOADING leaves the normal text in the hidden view.
		mFooterHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called from touch or click handling. Each call must be ended with stopRefresh or
		 * stopLoadMore, or later pulls are ignored.
		 */
		void onRefresh();

		void onLoadMore();
	}
}
