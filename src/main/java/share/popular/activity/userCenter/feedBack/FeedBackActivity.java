/*
 * Hosts the three feedback pages (submit, mine and all) in a ViewPager, with a sliding tab strip
 * bound to it. init sets up the title bar and builds the fragment list in the same order as
 * titles. It then hands both to the adapter, binds the pager to the tabs and styles the tabs
 * through setTabsValue.
 */
package share.popular.activity.userCenter.feedBack;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.velberia.share_android_2.activitys.R;

import java.util.ArrayList;
import java.util.List;

import share.popular.adapter.TopSlidingMenuAdapter;
import share.popular.customcontrol.TitleBarM;
import share.popular.customcontrol.TopSlidingMenu;

/**
 * 意见反馈
 * 
 */
public class FeedBackActivity extends FragmentActivity {
	private TitleBarM tbTitle;// 标题栏
	private ViewPager vpFeedback;// 视图
	private TopSlidingMenu tabs;// 选项卡
	private List<Fragment> list;// 反馈页Fragment集合
	private TopSlidingMenuAdapter adapter = null;
	private DisplayMetrics dm;// 屏幕显示参数，用于尺寸换算
	/**
	 * Tab titles by position; each must stay in step with the fragment added at the same index in
	 * init.
	 */
	private final String[] titles = { "提交反馈", "我的反馈", "全部反馈" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feed_back);
		
		init();

	}
	
	private void init() {
		// 标题控件
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		// 左边文字和背景
		tbTitle.setLeftText("我的");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);

		// 标题
		tbTitle.setTitleText("意见反馈");
		// 点击
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			@Override
			public void onClick(View view) {
				FeedBackActivity.this.finish();
			}
		});

		// Needed by setTabsValue to convert dp and sp sizes to pixels, so it must be set before
		// that call.
		dm = getResources().getDisplayMetrics();

		vpFeedback = (ViewPager) findViewById(R.id.vp_feedback);

		tabs = (TopSlidingMenu) findViewById(R.id.tabs);

		list = new ArrayList<Fragment>();

		list.add(new FeedBackAddFragment());
		list.add(new FeedBackMyFragment());
		list.add(new FeedBackAllFragment());

		adapter = new TopSlidingMenuAdapter(getSupportFragmentManager(), list, titles);

		vpFeedback.setAdapter(adapter);

		tabs.setViewPager(vpFeedback);

		setTabsValue();
	}

	private void setTabsValue() {

		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);

		tabs.setDividerColor(Color.TRANSPARENT);
		// Sizes are converted to whole pixels: 1 dp is 1 px on a 160 dpi screen and 2 px on a 320
		// dpi one, and the int cast drops any fraction.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// The indicator and the selected tab text share one color.
		tabs.setIndicatorColor(Color.parseColor("#18b4ed"));
		tabs.setSelectedTextColor(Color.parseColor("#18b4ed"));

	}
}
