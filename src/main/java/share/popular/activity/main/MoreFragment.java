/*
 * Builds the more screen as a vertical stack of full-width 50dp menu rows, taken from the cached
 * menu entries whose parentId is 4. Rows are grouped by orderby: a neighbour with the same value
 * is joined by a thin divider, and a new value starts a group after a 20dp gap. Each row holds its
 * Menu as tag, and menuClick dispatches on the menu id to a browser, map, honest or phone-list
 * screen. For logged-in users it then saves a log track.
 */
package share.popular.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.velberia.share_android_2.activitys.R;

import java.util.List;

import share.popular.activity.honest.HonestActivity;
import share.popular.activity.map.MyMapActivity;
import share.popular.activity.search.PilePhoneActivity;
import share.popular.bean.base.Menu;
import share.popular.business.LocalService;
import share.popular.cache.BaseCache;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.MenuTransverseM;
import share.popular.customcontrol.TitleBarM;
import share.popular.dataBaseSqlite.base.MenuImpl;
import share.popular.tools.DensityM;
import share.popular.tools.FieldInfo;
import share.popular.tools.ListM;
import share.popular.tools.ResourceM;
import share.popular.tools.SharePreferencesM;

/**
 * @说明: 更多
 */
public class MoreFragment extends Fragment
{
	private FragmentActivity mActivity;
	
	private LinearLayout llContent;					// 内容面板
	private MenuTransverseM[] menuM;		// 菜单

	private TitleBarM tbTitle; //标题
	private List<Menu> menuList;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{		
		return inflater.inflate(R.layout.fragment_more, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mActivity = this.getActivity();
		
		// Views are found through the activity, so this runs in onActivityCreated, before
		// initView.
		llContent=(LinearLayout)mActivity.findViewById(R.id.ll_content);
		
		tbTitle=(TitleBarM)mActivity.findViewById(R.id.tbm_Title);
		tbTitle.setTitleText("更多");
		tbTitle.setLeftVisible(false);		
		
		initView();
	}
	
	public void initView()
	{
		// Clearing first lets initView rebuild the list without duplicating rows.
		llContent.removeAllViews();
		
		// Same lazily filled cache that MainFragment uses; whichever fragment runs first loads it.
		if(BaseCache.funcMenuList==null)
    	{
    		BaseCache.funcMenuList=new MenuImpl(mActivity).serachMenuListByRegionId(GlobalVariable.Region,GlobalVariable.VersionCode);
    	}
    	
    	menuList= ListM.findAll(BaseCache.funcMenuList, new FieldInfo("parentId",4),0);
    	
    	// With no matching entries the panel is left empty.
    	if(menuList==null)
    		return;    	
    	
		int menuCount=menuList.size();
		menuM = new MenuTransverseM[menuCount];

		for(int i=0;i<menuCount;i++)
		{			
			menuM[i] = new MenuTransverseM(mActivity);

			menuM[i].setTag(menuList.get(i));
			// The menu's icon name is turned into a drawable resource id through ResourceM,
			// searching the R.drawable class.
			menuM[i].setBackground(ResourceM.getReSourceId(menuList.get(i).getIcon(), R.drawable.class));
			menuM[i].setBackColor(Color.WHITE);
			menuM[i].setBackColorSelected(getResources().getColor(R.color.contentSelected));
			menuM[i].setText(menuList.get(i).getName());
			menuM[i].setTextSize(18);
			menuM[i].setNewImage(R.drawable.icon_new);
			// The new badge is assigned but kept hidden.
			menuM[i].setNewVisible(false);

			menuM[i].setOnClickListener(new MenuTransverseM.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					// The Menu stored as the row's tag is what menuClick dispatches on.
					menuClick(v.getTag());
				}
			});

			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,DensityM.dp2px(mActivity, 50));
			
			if(i==0) // 第一项顶部有边距
			{
				lp.setMargins(0, DensityM.dp2px(mActivity, 20), 0, 0); 
				menuM[i].setLayoutParams(lp);
				llContent.addView(menuM[i]);								
			}
			else if(menuList.get(i).getOrderby()==menuList.get(i-1).getOrderby())
			{
				// Same orderby as the previous entry means the same group: a 2 px line inset 20 px
				// on each side, then the row with no top margin; orderby values 1, 1, 2 give row,
				// line, row, 20dp gap, row.
				View vLine=new View(mActivity);
				vLine.setBackgroundColor(getResources().getColor(R.color.line));
				LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT,2);
				lineParams.setMargins(20, 0, 20, 0);
 				vLine.setLayoutParams(lineParams);
 				
				llContent.addView(vLine);
				
				lp= new LayoutParams(LayoutParams.MATCH_PARENT,DensityM.dp2px(mActivity, 50));
				menuM[i].setLayoutParams(lp);
				llContent.addView(menuM[i]);
			}
			else
			{
				// A changed orderby starts a new group with the same 20dp top gap as the first
				// row.
				lp.setMargins(0, DensityM.dp2px(mActivity, 20), 0, 0); 
				menuM[i].setLayoutParams(lp);
				llContent.addView(menuM[i]);				
			}

		}
				
	}	

    private void menuClick(Object tag)
	{
		Menu menu=(Menu)tag;
    	Intent intent;
		// Id 406 opens the menu's url in a browser via ACTION_VIEW; 402 and 403 both open
		// PilePhoneActivity with the url parsed as an integer placeId; any other id opens nothing.
		switch (menu.getId())
		{
			case 406:		
				//网页
				 intent = new Intent(Intent.ACTION_VIEW);
				 intent.setData(Uri.parse(menu.getUrl()));
				 startActivity(intent);
				
				break;

			case 409:			
				// 地图
					
				intent = new Intent(mActivity, MyMapActivity.class);
				startActivity(intent);
				break;

			case 401:
				
				//诚信
				intent = new Intent(mActivity, HonestActivity.class);
				startActivity(intent);
				break;	
			case 402:		
			case 403:		
				intent = new Intent(mActivity, PilePhoneActivity.class);
				intent.putExtra("placeId", Integer.parseInt(menu.getUrl()));
				startActivity(intent);
				break;				
			default:
				break;
		}
		
		// Runs for every id, including those that open nothing; isVistor defaults to true, so only
		// a stored false records the track.
		if(!(Boolean)SharePreferencesM.get(mActivity,"isVistor",true))
		{
			LocalService.CreateLocalService().saveLogTrack(mActivity,"menu_"+menu.getId(),menu.getName(),GlobalVariable.Region);
		}

	}
    
    @Override
	public void onHiddenChanged(boolean hidden) {	
		
		super.onHiddenChanged(hidden);
		
	}
    
    @Override
	public void onDestroy() {
		
		super.onDestroy();
		
	}

}
