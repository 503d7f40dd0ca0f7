/*
 * Shows a tabbed ranking screen with four fragment pages under a title bar. init wires the title
 * bar buttons, builds the fragment list and hands it with the titles to the adapter on the
 * ViewPager. It then links the tab strip to the pager and styles the tabs with setTabsValue. The
 * right button opens the review form for users who are not visitors and the login screen
 * otherwise.
 */
package share.popular.activity.honest;

import android.content.Intent;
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

import share.popular.activity.login.LoginActivity;
import share.popular.adapter.TopSlidingMenuAdapter;
import share.popular.customcontrol.TitleBarM;
import share.popular.customcontrol.TopSlidingMenu;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;

public class HonestActivity extends FragmentActivity {
	private TitleBarM tbTitle;
	private ViewPager vpHonest;
	private TopSlidingMenu tabs;
	private List<Fragment> list;
	private TopSlidingMenuAdapter adapter=null;
	/**
	 * Tab captions are matched by index to the fragments added in init, so both lists must keep
	 * the same order and length.
	 */
	private final String[] titles = { "被投诉的司机", "被投诉的车队", "骗子公司", "诚信车队" };
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honest);
		init();
	}

	private void init() {
		tbTitle = (TitleBarM) findViewById(R.id.tbm_Title);
		tbTitle.setLeftText("更多");
		tbTitle.setLeftBackImage(R.drawable.btn_back);
		tbTitle.setLeftBackImageSeleted(R.drawable.btn_back_pressed);
		tbTitle.setTitleText("信誉榜");
		tbTitle.setRightText("我要点评");
		tbTitle.setRightVisible(true);
		tbTitle.setOnClickLisenerL(new TitleBarM.OnClickListenerL() {
			
			@Override
			public void onClick(View v) {
				HonestActivity.this.finish();
			}
		});
		tbTitle.setOnClickLisenerR(new TitleBarM.OnClickListenerR() {
			
			@Override
			public void onClick(View v) {
				// The visitor flag defaults to true, so a missing preference is treated as not
				// logged in and leads to the login screen.
				if((Boolean)SharePreferencesM.get(HonestActivity.this, "isVistor", true)){
					ToastM.showShort(HonestActivity.this, "请先登录");
					startActivity(new Intent(HonestActivity.this,LoginActivity.class)); 
				}else{
					startActivity(new Intent(HonestActivity.this,HonestAddActivity.class));
				}
			}
		});
		// Display metrics are read here because setTabsValue, called at the end of init, needs
		// them for its dp and sp conversions.
		dm = getResources().getDisplayMetrics();
		vpHonest = (ViewPager) findViewById(R.id.vp_honest);
		tabs = (TopSlidingMenu) findViewById(R.id.tabs);
		list=new ArrayList<Fragment>();
		list.add(new HonestDriverFragment());
		list.add(new HonestMotorCadeFragment());
		list.add(new HonestCompanyFragment());
		list.add(new HonestIntegrityFragment());
		adapter=new TopSlidingMenuAdapter(getSupportFragmentManager(), list, titles);
		vpHonest.setAdapter(adapter);
		tabs.setViewPager(vpHonest);
		setTabsValue();
	}

	private void setTabsValue() {
		tabs.setShouldExpand(true);
		tabs.setDividerColor(Color.TRANSPARENT);     
		// applyDimension turns 1 dp into pixels for this screen's density, so a density of 2.0
		// gives 2 px; the int cast truncates, so a density of 0.75 gives 0.
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(                TypedValue.COMPLEX_UNIT_DIP, 1, dm));    
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(   TypedValue.COMPLEX_UNIT_DIP, 1, dm));   
		// This uses the scaled density, so 16 sp at a scaledDensity of 1.5 becomes 24 px.
		tabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));  
		tabs.setIndicatorColor(Color.parseColor("#18b4ed"));   
		tabs.setSelectedTextColor(Color.parseColor("#18b4ed"));   
	}

}
