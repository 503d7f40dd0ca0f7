/*
 * Serves the welcome activity's list of intro page views to a ViewPager. Each page is added to the
 * pager, and later removed, as the same view object from that list.
 */
package com.velberia.share_android_2.backstage.customs.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.velberia.share_android_2.activitys.WelComeActivity;

public class IntroduceAdapter extends PagerAdapter{
	public WelComeActivity activity;
	
	public IntroduceAdapter(WelComeActivity activity) {
		this.activity = activity;
	}
	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
		container.removeView((View)activity.introPages.get(position));
	}
	
	@Override
	public int getCount(){
		return activity.introPages.size();
	}
	
	/**
	 * The page view is also returned as the page key, so isViewFromObject can match pages by
	 * identity. Index 0 inserts it before the pager's other children.
	 */
	@Override
	public Object instantiateItem(View container, int position){
		((ViewPager)container).addView((View)activity.introPages.get(position), 0);
        return activity.introPages.get(position);
	};
	
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
