// A stand-in for the handmark PullToRefresh library's PullToRefreshBase (not served from Maven
// Central): a vertical layout around one scrolling view that turns a pull past its start or end
// into a refresh, shows a one-line indicator while refreshing and tells the refresh listeners.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the view may be pulled to start a refresh. */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean allowsStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean allowsEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	static final String TEXT_PULL = "Pull to refresh";
	static final String TEXT_RELEASE = "Release to refresh";
	static final String TEXT_REFRESHING = "Loading…";

	private final T mRefreshableView;
	/** Indicators shown at the start and the end of the view while a pull or refresh runs. */
	protected final TextView mStartIndicator;
	protected final TextView mEndIndicator;

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mScrollingWhileRefreshing = false;
	private boolean mRefreshing = false;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private final int mTouchSlop;
	private final int mPullThreshold;
	private float mDownY;
	/** +1 while pulling down from the start, -1 while pulling up from the end, 0 otherwise. */
	private int mPullDirection = 0;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullThreshold = (int) (64 * context.getResources().getDisplayMetrics().density);
		mStartIndicator = newIndicator(context);
		mEndIndicator = newIndicator(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addRefreshableView(mRefreshableView);
	}

	private static TextView newIndicator(Context context) {
		TextView tv = new TextView(context);
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		tv.setGravity(android.view.Gravity.CENTER);
		tv.setVisibility(View.GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the view shows its first row at the top, so a pull down can start. */
	protected abstract boolean isReadyForPullStart();

	/** True when the view shows its last row at the bottom, so a pull up can start. */
	protected abstract boolean isReadyForPullEnd();

	/** Places the view and the two indicators; the default stacks them in this layout. */
	protected void addRefreshableView(T view) {
		addView(mStartIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mEndIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) {
		mScrollingWhileRefreshing = allowScrollingWhileRefreshing;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	/** Ends the running refresh and hides its indicator. */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mPullDirection = 0;
		mStartIndicator.setVisibility(View.GONE);
		mEndIndicator.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshing && !mScrollingWhileRefreshing) {
			return true;
		}
		if (mRefreshing || mMode == Mode.DISABLED) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mPullDirection = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = event.getY() - mDownY;
				if (dy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
					mPullDirection = 1;
				} else if (dy < -mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
					mPullDirection = -1;
				}
				return mPullDirection != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return !mScrollingWhileRefreshing;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mPullDirection != 0) {
					boolean past = Math.abs(event.getY() - mDownY) >= mPullThreshold;
					TextView indicator = mPullDirection > 0 ? mStartIndicator : mEndIndicator;
					indicator.setText(past ? TEXT_RELEASE : TEXT_PULL);
					indicator.setVisibility(View.VISIBLE);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mPullDirection != 0) {
					boolean past = event.getActionMasked() == MotionEvent.ACTION_UP
							&& Math.abs(event.getY() - mDownY) >= mPullThreshold;
					if (past) {
						startRefreshing(mPullDirection > 0);
					} else {
						onRefreshComplete();
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void startRefreshing(boolean fromStart) {
		mRefreshing = true;
		TextView indicator = fromStart ? mStartIndicator : mEndIndicator;
		indicator.setText(TEXT_REFRESHING);
		indicator.setVisibility(View.VISIBLE);
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
