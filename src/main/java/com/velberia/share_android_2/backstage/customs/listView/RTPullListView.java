/*
 * Adds a pull-down refresh header to a ListView. The header is measured once and hidden by a
 * negative top padding equal to its height. Touch events move refreshState, and refreshHeaderView
 * redraws the arrow, spinner and text for each state. Dragging down reveals the header at a third
 * of the finger distance, and releasing past the full header height switches to refreshing and
 * calls the listener. The caller ends a refresh with startUpdating. Pulling works only after
 * setonRefreshListener, and only while the public firstVisibleItem, which this class never sets,
 * is 0.
 */
package com.velberia.share_android_2.backstage.customs.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import java.util.Date;

public class RTPullListView extends ListView{
	private LayoutInflater inflater;
	private LinearLayout headerView;
	
	public boolean headerShown;
	public int pendingOffset;
	public int bottomOffset;

	private TextView tipsTextView;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	
	/**
	 * Measured header height in pixels. Its negative as top padding puts the header fully above
	 * the list.
	 */
	private int headerHeight;
	
	/**
	 * Y position where the current pull began; every move measures its drag from here.
	 */
	private int startY;
	/**
	 * True from the start of a pull at the top of the list until the finger lifts, so a pull
	 * starts once per gesture.
	 */
	private boolean pulling;
	/**
	 * Set when a drag crosses into state 0, so a later step back to state 1 plays the reverse
	 * arrow turn.
	 */
	private boolean flipPending;

	private RotateAnimation rotateUpAnimation;
	private RotateAnimation rotateDownAnimation;
	/**
	 * While false, onTouchEvent passes every event straight to ListView.
	 */
	public boolean refreshEnabled;
	// 0: 松开刷新, 1: 下拉刷新, 2: 刷新中, 3: 完成
	public int refreshState;
	private PullRefreshListener refreshListener;
    /**
     * Index of the top visible row, kept up to date by outside code. Only 0 lets a pull start.
     */
    public int firstVisibleItem;
    
	public RTPullListView(Context context) {
		super(context);
		initView(context);
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	/**
	 * Measures the header before any layout so its height is known. It then hides the header with
	 * negative top padding. Passing false to addHeaderView makes the header row unselectable.
	 */
	private void initView(Context context) {
		inflater = LayoutInflater.from(context);
		
		headerView = (LinearLayout)inflater.inflate(R.layout.pulllist_head, null);
		
		arrowImageView = (ImageView)headerView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar)headerView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView)headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView)headerView.findViewById(R.id.head_lastUpdatedTextView);
		
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerView.invalidate();
		addHeaderView(headerView, null, false);
		
		// The two rotations flip the arrow between 0 and -180 degrees about its center and keep
		// the end pose.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setInterpolator(new LinearInterpolator());
		rotateUpAnimation.setDuration(250);
		rotateUpAnimation.setFillAfter(true);
		
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setInterpolator(new LinearInterpolator());
		rotateDownAnimation.setDuration(200);
		rotateDownAnimation.setFillAfter(true);
		
		refreshState = 3;
		refreshEnabled = false;
		headerShown = true;
	}
	
	/**
	 * Measures a view that has not been laid out. Width comes from its layout params with no
	 * parent size. Height is exact when a positive height is set, otherwise unconstrained, giving
	 * the natural height. FILL_PARENT by WRAP_CONTENT params are used when the view has none.
	 */
	private void measureView(View view) {
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, childHeightSpec);
	}
	
	/**
	 * Redraws the header for refreshState. States 2 and 3 also set its padding to fully shown or
	 * fully hidden; during a drag onTouchEvent sets the padding instead. Values outside 0 to 3
	 * change nothing.
	 */
	public void refreshHeaderView(){
		switch (refreshState) {
		case 0:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(rotateUpAnimation);

			tipsTextView.setText(getResources().getString(R.string.release_to_refresh));
			break;
		case 1:
			progressBar.setVisibility(View.GONE);
			tipsTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// The arrow turns back down only when stepping back from state 0. Otherwise it is
			// simply shown.
			if (flipPending) {
				flipPending = false;
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(rotateDownAnimation);

				tipsTextView.setText(getResources().getString(R.string.pull_to_refresh));
			}else{
				tipsTextView.setText(getResources().getString(R.string.pull_to_refresh));
			}
			break;

		case 2:
			headerView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextView.setText(getResources().getString(R.string.refreshing));
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;

		case 3:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setImageResource(R.drawable.pulltorefresh);
			tipsTextView.setText(getResources().getString(R.string.pull_to_refresh));
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}	
	}
	
	/**
	 * Stamps the update time before passing the adapter to ListView.
	 */
	public void setAdapter(BaseAdapter adapter) {
		lastUpdatedTextView.setText(getResources().getString(R.string.updating) + new Date().toLocaleString());
		super.setAdapter(adapter);
	}

	/**
	 * 恢复状态
	 */
	public void startUpdating() {
		// Going to state 3 hides the header again, which ends a refresh that started on release.
		refreshState = 3;
		lastUpdatedTextView.setText(getResources().getString(R.string.updating) + new Date().toLocaleString());
		refreshHeaderView();
		invalidateViews();
	}
	
	public void notifyRefresh(){
		if(this.refreshListener != null){
			this.refreshListener.onRefresh();
		}
	}
	
	public void setonRefreshListener(PullRefreshListener listener){
		this.refreshListener = listener;
		// A listener is what turns pulling on.
		this.refreshEnabled = true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(this.refreshEnabled){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (this.firstVisibleItem == 0 && !pulling) {
					pulling = true;
					this.headerShown = true;
					startY = (int) event.getY();
				}
				break;

			case MotionEvent.ACTION_UP:
				// A release during a refresh is ignored. A release in state 1 means the pull fell
				// short and snaps back, and a release in state 0 starts the refresh.
				if (refreshState != 2 && refreshState != 4) {
					/***
					 * 下拉距离不足，恢复
					 */
					if (refreshState == 1) {
						refreshState = 3;
						refreshHeaderView();
					}
					
					/***
					 * 松开刷新
					 */
					if (refreshState == 0) {
						refreshState = 2;
						refreshHeaderView();
						notifyRefresh();
					}
				}
				
				// Both flags reset on every release, so the next gesture starts a new pull.
				pulling = false;
				this.flipPending = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int currentY = (int) event.getY();
				
				// A pull can also begin mid-gesture, when the list reaches its top after the
				// finger went down.
				if (!pulling && this.firstVisibleItem == 0) {
					pulling = true;
					startY = currentY;
				}

				// The checks run in order on the same event, so one move can change state and set
				// padding together. For example, from state 3 a move 20 px below startY goes to 1
				// and then sets the padding.
				if (refreshState != 2 && pulling && refreshState != 4) {
					if (refreshState == 0) {
						this.setSelection(0);
						// setSelection(0) keeps the list pinned at its top while the header grows.
						// Dragging back under the threshold returns to state 1, and moving to or
						// above startY hides the header.
						if ((currentY - startY)/3 < headerHeight && (currentY - startY) > 0) {
							refreshState = 1;
							refreshHeaderView();
						} else if (currentY - startY <= 0) {
							refreshState = 3;
							refreshHeaderView();
						}
					}

					if (refreshState == 1) {
						this.setSelection(0);

						// The drag is divided by 3 so the header moves slower than the finger.
						// With a 60 px header, state 0 is reached once the finger is 180 px below
						// startY.
						if (((currentY - startY)/3) >= headerHeight) {
							refreshState = 0;
							this.flipPending = true;
							refreshHeaderView();
						} else if (currentY - startY <= 0) {
							refreshState = 3;
							refreshHeaderView(); 
							headerShown = false;
						}
					}

					if (refreshState == 3) {
						if (currentY - startY > 0) {
							refreshState = 1;
							refreshHeaderView();
						}
					}

					if (refreshState == 1) {
						// Padding climbs from -headerHeight toward 0. With a 60 px header and a 90
						// px drag it is -60 + 30 = -30, so half the header shows.
						headerView.setPadding(0, -1 * headerHeight + (currentY - startY)/3, 0, 0);
					}

					if (refreshState == 0) {
						// Past the threshold the padding turns positive and pushes the header
						// below its natural place. For example, a 240 px drag gives 80 - 60 = 20.
						headerView.setPadding(0, (currentY - startY)/3 - headerHeight, 0, 0);
					}
				}
				break;
			}
		}
		
		// Every event still reaches ListView, so normal scrolling runs alongside the pull.
		return super.onTouchEvent(event);
	}
}
