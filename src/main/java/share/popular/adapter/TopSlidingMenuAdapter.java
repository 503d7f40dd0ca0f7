package share.popular.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages for a ViewPager under a TopSlidingMenu: the fragments in order, titled by the titles of
 * the same index.
 */
public class TopSlidingMenuAdapter extends FragmentPagerAdapter {

	private List<Fragment> list;
	private String[] titles;

	public TopSlidingMenuAdapter(FragmentManager fm, List<Fragment> list, String[] titles) {
		super(fm);
		this.list = list;
		this.titles = titles;
	}

	@Override
	public Fragment getItem(int position) {
		return list.get(position);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	/**
	 * Pages stay attached when the pager moves away: they look up their views once and keep them,
	 * so a page whose view was destroyed would come back without its list.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	}
}
