/*
 * Builds the home screen: a region picker and search entry at the top, a grid of round colored
 * buttons for the cached menu entries whose parentId is 1 plus a trailing publish button, and a
 * paged list of recommended messages. onActivityCreated must run first because initView finds
 * every view through the host activity. rnRecommendMessage fetches one page on a worker thread and
 * posts it to handlerMessage. On the UI thread, handlerMessage replaces the contents of
 * recommendMessageList, which the adapter shares, and stretches the ListView to its full content
 * height so it scrolls inside the enclosing ScrollView. pageIndex is shared by the paging and
 * refresh clicks and the loader thread.
 */
package share.popular.activity.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import share.popular.activity.login.LoginActivity;
import share.popular.activity.message.MessageActivity;
import share.popular.activity.message.MessageAddActivity;
import share.popular.activity.message.MessageDetailActivity;
import share.popular.activity.message.MessageSearchActivity;
import share.popular.adapter.MessageListAdapter;
import share.popular.bean.base.Menu;
import share.popular.bean.base.ProRegion;
import share.popular.bean.vo.message.ListMessage;
import share.popular.business.ConvertBllM;
import share.popular.business.LocalService;
import share.popular.business.TwentyService;
import share.popular.cache.BaseCache;
import share.popular.cache.GlobalVariable;
import share.popular.customcontrol.ButtonM;
import share.popular.customcontrol.ImageViewM;
import share.popular.customcontrol.TextViewM;
import share.popular.dataBaseSqlite.base.MenuImpl;
import share.popular.tools.ColorM;
import share.popular.tools.DensityM;
import share.popular.tools.FieldInfo;
import share.popular.tools.ListM;
import share.popular.tools.LogM;
import share.popular.tools.MachineM;
import share.popular.tools.SharePreferencesM;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

/**
 * @说明: 首页
 */
public class MainFragment extends Fragment
{
	private FragmentActivity mActivity;
	
	private LinearLayout llMessagePanel;
	private LinearLayout[] llMessageChildPanel;
	
	private ButtonM[] btnMessage;					//信息类型
	/**
	 * Buttons per grid row; it sets both the number of rows and each button's size.
	 */
	private static int btnCountLine=4;  			//每行按钮个数
	private ButtonM btnInfo;            			//地区消息
	
	private ListView lvRecommend;					// 推荐分享信息
	private ScrollView slRecommend;					// 滚动
	private TextViewM tvPaging;						// 分页	
	private TextViewM tvRefresh;					// 刷新
	
	private  TextViewM tvRegion;					// 城市区域
	private  ImageViewM ivRegionDown;				
	private  TextView tvSearch;						// 搜索

	private List<ListMessage> recommendMessageList = new ArrayList<ListMessage>();
	
	private MessageListAdapter recommendMessageAdapter = null;	
	private List<Menu> menuList;         			//二级菜单的列表
	
	/**
	 * 1-based page passed to the recommend service with a page size of 10; the next-page click
	 * increments it, refresh resets it to 1, and the loader forces it back to 1 while fewer than
	 * 10 items are held.
	 */
	private int pageIndex=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		return inflater.inflate(R.layout.fragment_main, container,false);		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);			
		
		// getActivity is available here, and all later lookups go through the activity's view
		// tree, so this assignment must precede initView.
		mActivity=this.getActivity();
		
		llMessagePanel=(LinearLayout)mActivity.findViewById(R.id.ll_message_panel);
	
		initView();
	}
	
	
    public void initView()
    {
    	    	
    	// Label used when the region cache is not loaded; otherwise the name of the ProRegion
    	// whose id equals GlobalVariable.Region is shown.
    	String regionName="深圳";
    	
    	if(BaseCache.proRegionList!=null)
    	  regionName=((ProRegion)ListM.find(BaseCache.proRegionList, new FieldInfo("id",GlobalVariable.Region))).getName();
    	
    	tvRegion=(TextViewM)mActivity.findViewById(R.id.tvm_region);
    	tvRegion.setText(regionName);
    	tvRegion.setTextColori(Color.WHITE);
    	tvRegion.setTextColorSeleted("#5D6E74");
    	// Text and arrow each pass every touch action to setColor on both views, so they highlight
    	// as one control; returning false lets the click listener still fire.
    	tvRegion.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tvRegion.setColor(event.getAction());	
				ivRegionDown.setColor(event.getAction());
				return false;
			}
		});
    	// Clicking either the text or the arrow calls showListDialog on the host, so the host
    	// activity must be a MainActivity or the cast throws.
    	tvRegion.setOnClickListener(new OnClickListener()
	    {	
			@Override
			public void onClick(View arg0) {					
				 ((MainActivity) mActivity).showListDialog();
				
			}
	    });
    	
    	ivRegionDown=(ImageViewM)mActivity.findViewById(R.id.ivm_region_down);
    	
    	ivRegionDown.setBackImage(R.drawable.icon_region_down);
    	ivRegionDown.setBackImageSeleted(R.drawable.icon_region_down_selected);
    	ivRegionDown.setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				tvRegion.setColor(event.getAction());	
				ivRegionDown.setColor(event.getAction());
				return false;
			}
		});
    	ivRegionDown.setOnClickListener(new OnClickListener()
	    {	
			@Override
			public void onClick(View arg0) {					
				((MainActivity) mActivity).showListDialog();			
			}
	    });
    	
    	tvSearch=(TextView)mActivity.findViewById(R.id.tv_search);
    	tvSearch.setOnClickListener(new OnClickListener()
	    {	
			@Override
			public void onClick(View arg0) 
			{		
				Intent intent=new Intent(mActivity, MessageSearchActivity.class);
				// Search type 0 is passed to the search screen.
				intent.putExtra("type",0);
				startActivity(intent);
			}
	    });
    	
		// 地区信息
		btnInfo = (ButtonM) mActivity.findViewById(R.id.btnm_info);
		btnInfo.setText("");
		btnInfo.setBackGroundImage(R.drawable.icon_message);
		btnInfo.setBackGroundImageSeleted(R.drawable.icon_message_selected);
		btnInfo.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {				
				
			}
		});
		// The region-message button is configured but kept out of the layout.
		btnInfo.setVisibility(View.GONE);
		
    	// 信息类型
    	llMessagePanel.removeAllViews();
    	    	   	
    	// The menu list is read from the local database only once and kept in BaseCache, where
    	// MoreFragment reads the same list.
    	if(BaseCache.funcMenuList==null)
    	{
    		BaseCache.funcMenuList=new MenuImpl(mActivity).serachMenuListByRegionId(GlobalVariable.Region,GlobalVariable.VersionCode);
    	}
    	
    	// Keeps only the top-level message categories, the entries whose parentId is 1.
    	menuList=ListM.findAll(BaseCache.funcMenuList,new FieldInfo("parentId",1),0);
    	
    	// One extra slot for the publish button, always placed last; six categories give btnCount
    	// 7.
    	int btnCount=menuList.size()+1;//信息类型的数量+发布
    	String[] colorList= ColorM.getColorList(btnCount);
    	String[] colorSelectedList= ColorM.getColorSelectedList(btnCount);
    	   	
    	// Ceiling division for the row count: btnCount 7 gives 7/4 = 1 with remainder 3, so 2
    	// rows; btnCount 8 gives exactly 2.
    	llMessageChildPanel=new LinearLayout[btnCount%btnCountLine==0?btnCount/btnCountLine:btnCount/btnCountLine+1];
    	btnMessage=new ButtonM[btnCount];	
		
		// The gap is one sixteenth of the screen width.
		int intervalWidth=MachineM.getWidth(mActivity)/16;//四个图标之间的间距
		// Square side is the width left after five gaps, split four ways: on a 1080 px screen the
		// gap is 67 and the side is (1080 - 335) / 4 = 186; each row's left padding and each
		// button's right margin are one gap, so four buttons span the width.
		int btnHeight=(MachineM.getWidth(mActivity)-(btnCountLine+1)*intervalWidth)/btnCountLine;	//按钮宽度=（屏幕宽度-之间的间距）/4个图标
		
		for(int i=0;i<btnCount;i++){
			
     	// 创建子面板				
		 	if(i%btnCountLine==0)
		 	{
		 		// A row is created at every multiple of 4 (i = 0, 4, 8, ...), and i/btnCountLine
		 		// picks the row, so buttons i to i+3 share one row.
		 		llMessageChildPanel[i/btnCountLine]=new LinearLayout(mActivity);
		 		llMessageChildPanel[i/btnCountLine].setOrientation(LinearLayout.HORIZONTAL);
		 		llMessageChildPanel[i/btnCountLine].setBackgroundColor(Color.WHITE);
		 		
		 		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	 			llMessagePanel.addView(llMessageChildPanel[i/btnCountLine], lp);
		 	}	
		 	    	
			btnMessage[i]=new ButtonM(mActivity);
			btnMessage[i].setTextColori(Color.WHITE);
			btnMessage[i].setTextSize(14);
			btnMessage[i].setShape(GradientDrawable.OVAL);
			btnMessage[i].setFillet(true);
			btnMessage[i].setRadius(15);
			btnMessage[i].setPadding(0, 0, 0, 0);
			
			// ColorM is asked for btnCount colors, one for each button index.
			btnMessage[i].setBackColor(Color.parseColor(colorList[i]));
			btnMessage[i].setBackColorSelected(Color.parseColor(colorSelectedList[i]));
			
			// The slot equal to menuList.size() is the publish button and gets id 0; category
			// buttons take the id parsed from the menu's url, which must be an integer string or
			// parseInt throws and stops initView.
			if(i==menuList.size())
			{
				btnMessage[i].setText("发布");
				btnMessage[i].setId(0);
			}
			else
			{
				btnMessage[i].setText(menuList.get(i).getName());
				btnMessage[i].setId(Integer.parseInt(menuList.get(i).getUrl()));
				btnMessage[i].setTag(menuList.get(i));
			}
			
			btnMessage[i].setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{			
					Intent intent;
					
					// Id 0 is how the shared listener tells the publish button from the category
					// buttons.
					if(v.getId()==0)//发布
					{		
						// isVistor defaults to true, so a user with no stored value counts as a
						// visitor and is sent to login with visitorLoginSuccess 1 instead.
						if((Boolean)SharePreferencesM.get(mActivity,"isVistor",true))
						{	
							ToastM.showShort(mActivity, "请先登录");
							intent=new Intent(mActivity, LoginActivity.class);
				    		intent.putExtra("visitorLoginSuccess",1);
						}
						else
						{
							intent=new Intent(mActivity, MessageAddActivity.class);
					    	intent.putExtra("type",v.getId());
					    	LocalService.CreateLocalService().saveLogTrack(mActivity,"message_add","发布",GlobalVariable.Region);
						}
					}
					else
					{
						// Category buttons open MessageActivity with the category id and the
						// parentId of the Menu held in the tag; the log track, keyed "menu_" plus
						// the menu id, is saved only for logged-in users.
						intent=new Intent(mActivity, MessageActivity.class);
				    	intent.putExtra("type",v.getId());
				    	intent.putExtra("parentId", ((Menu)v.getTag()).getParentId());
				    	if(!(Boolean)SharePreferencesM.get(mActivity,"isVistor",true))
						{
				    		LocalService.CreateLocalService().saveLogTrack(mActivity,"menu_"+((Menu)v.getTag()).getId(),((Menu)v.getTag()).getName(),GlobalVariable.Region);
						}
					}
					// Every branch above assigns intent before it is started here.
					startActivity(intent);
				}
			});					
			
			LayoutParams lp = new LayoutParams(btnHeight,btnHeight);
			lp.setMargins(0, 0, intervalWidth, 0);
			btnMessage[i].setLayoutParams(lp);
			
			// Runs once per button with the same values per row; the 20dp top padding separates
			// rows, and the left padding of one gap offsets the first button.
			llMessageChildPanel[i/btnCountLine].setPadding(intervalWidth, DensityM.dp2px(mActivity,20), 0, 0); 
			llMessageChildPanel[i/btnCountLine].addView(btnMessage[i]);			
		}    	
          	
    	// 推荐信息
    	lvRecommend=(ListView)mActivity.findViewById(R.id.lv_recommend_message);
    	// Keeps the list from taking focus inside the enclosing ScrollView.
    	lvRecommend.setFocusable(false);	
    	
    	// 整体滚动
     	slRecommend=(ScrollView)mActivity.findViewById(R.id.sl_recomend);
    	    	
    	// 分页
    	tvPaging=(TextViewM)mActivity.findViewById(R.id.tv_paging);
    	tvPaging.setTextColori(getResources().getColor(R.color.mainColor));
    	tvPaging.setTextColorSeleted(getResources().getColor(R.color.textSelected));    	
    	tvPaging.setOnClickListener(new OnClickListener()
	    {	
			@Override
			public void onClick(View arg0) {							
				// The handler replaces the list rather than appending, so after this click only
				// the new page is shown.
				pageIndex++;		
				
				new Thread(rnRecommendMessage).start();
			}
	    });
    	 
    	// 刷新
    	tvRefresh=(TextViewM)mActivity.findViewById(R.id.tv_refresh);
    	tvRefresh.setTextColori(getResources().getColor(R.color.mainColor));
    	tvRefresh.setTextColorSeleted(getResources().getColor(R.color.textSelected));    	
    	tvRefresh.setOnClickListener(new OnClickListener()
	    {	
			@Override
			public void onClick(View arg0) {	
				pageIndex=1;
				
				new Thread(rnRecommendMessage).start();
			}
	    });
     
    	// First load, for page 1.
    	new Thread(rnRecommendMessage).start();		//获得推荐信息
    	
    }

    /**
     * Runs on a worker thread and touches only pageIndex and the size of recommendMessageList; the
     * result reaches the UI only through handlerMessage.
     */
    Runnable rnRecommendMessage = new Runnable() 
    {
		@Override
		public void run() {		
			List<ListMessage> page = new ArrayList<ListMessage>();
			try
			{
				// Fewer than 10 held items means the last page was short or empty, so loading
				// restarts at 1; after page 3 returns 4 items, the next paging click sets
				// pageIndex to 4 and this line turns it back into 1.
				if(recommendMessageList.size()<10)
					pageIndex=1;
				
				// The page goes to the handler, which puts it into the adapter's list on the UI
				// thread.
				page.addAll(Arrays.asList((ListMessage[])ConvertBllM.toPagingData(TwentyService.CreateTwentyService().getIndexRecommend(GlobalVariable.Region,pageIndex,10),ListMessage.class).getObjects()));				
			}
			catch(Exception ex)
			{
				// On failure the page stays empty and is still posted below.
				LogM.writeE("GetMessageDetail",ex);
			}
			finally
			{
				// Always posts, even after a failure (then with an empty page), so the UI is
				// refreshed.
				handlerMessage.obtainMessage(0, page).sendToTarget();
			}		
		}    	
    };
    
    /**
     * The handler binds to the thread that constructs the fragment, the UI thread, so
     * handleMessage may update views; only what 0 is handled.
     */
    @SuppressLint("HandlerLeak") 
	Handler handlerMessage = new Handler() {  
    	  
        @SuppressWarnings("deprecation")  
		public void handleMessage(Message msg)
        {  
            try 
            {  
            	switch (msg.what) 
            	{  
                //在handleMessage()方法中执行UI更新  
                case 0:  
                	// The adapter holds this same list instance, so the contents are replaced in
                	// place and the list is never reassigned.
                	recommendMessageList.clear();
                	recommendMessageList.addAll((List<ListMessage>)msg.obj);
                	// The first delivered page creates the adapter around recommendMessageList,
                	// attaches the item listener once and scrolls to the top.
                	if(recommendMessageAdapter==null)
                	{
	            		recommendMessageAdapter=new MessageListAdapter(mActivity, R.layout.item_message,recommendMessageList);              
	            		lvRecommend.setAdapter(recommendMessageAdapter);
	            		
	            		// Must follow setAdapter, because setListViewHeight returns without
	            		// resizing while no adapter is set.
	            		setListViewHeight();
	            		
	            		lvRecommend.setOnItemClickListener(new OnItemClickListener() {
		            		@Override
		            		public void onItemClick(AdapterView<?> arg0, View v, int arg2, long arg3) 
		            		{
		            			Intent intent;
		            			// Same visitor rule as the publish button: visitors go to login
		            			// instead of the detail screen.
		            			if((Boolean)SharePreferencesM.get(mActivity,"isVistor",true))
		            			{	
		            				ToastM.showShort(mActivity, "请先登录");
		            				intent=new Intent(mActivity, LoginActivity.class);
				    				intent.putExtra("visitorLoginSuccess",1);	
		            			}
		            			else
		            			{
			            			// The row view's tag is expected to be a ViewHolder whose own
			            			// tag holds the row's ListMessage.
			            			ViewHolder vh= (ViewHolder)v.getTag();
			            			
			    					ListMessage messageModel=(ListMessage)vh.getTag();
			            					    				
			    			    	intent=new Intent(mActivity, MessageDetailActivity.class);
			    			    	intent.putExtra("messageId",messageModel.getMessageId());
			    			    	
			    			    	LocalService.CreateLocalService().saveLogTrack(mActivity,"message_detail","信息详情",GlobalVariable.Region,Integer.valueOf(messageModel.getMessageId()));
		            			}
		    			    	startActivity(intent);
		            		}
	    				});           
	            		slRecommend.scrollTo(0, 0);
                	}
                	else
                	{                		 
                		//注意使用scrollTo的顺序
                		 setListViewHeight();              	 
                		 // Height is fixed and the scroll reset before the adapter is told of the
                		 // new rows, as the comment above requires.
                		 slRecommend.scrollTo(0, 0);                	
                 		 recommendMessageAdapter.notifyDataSetChanged();    
                	} 
                	
                	break;
            	}
            }
            catch (Exception e)
			{
            	// Any exception in the update, such as a failed cast, is logged and that page is
            	// dropped.
            	LogM.writeE("GetRecommendMessage",e);				
			}
        }  
    };
    
    // 使用ListView去做ScrollView的子项时显示不完全的完美解决方案
	private void setListViewHeight()
	{
		// Gives the ListView the full height of all rows, since inside a ScrollView it would
		// otherwise show only part of them; it does nothing when no adapter is set.
		ListAdapter listAdapter = lvRecommend.getAdapter();
		if (listAdapter == null)
			return;
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, lvRecommend);            
			// Each row is measured at exactly the screen width with a height spec of 0, which is
			// UNSPECIFIED, so the row takes its natural height.
			listItem.measure(MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels,MeasureSpec.EXACTLY),0);
			totalHeight += listItem.getMeasuredHeight(); 
		}
		ViewGroup.LayoutParams params = lvRecommend.getLayoutParams();
		// Sum of row heights plus one divider between each pair: 10 rows of 120 px with a 2 px
		// divider give 1200 + 9 × 2 = 1218.
		params.height = totalHeight + (lvRecommend.getDividerHeight() * (listAdapter.getCount() - 1));
		((MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		lvRecommend.setLayoutParams(params);
	}
    
    @Override
	public void onHiddenChanged(boolean hidden) {			
		super.onHiddenChanged(hidden);		
	}
    
    @Override
	public void onDestroy() {		
		super.onDestroy();
		
	}
    
    @Override
	public void onPause()
	{
		super.onPause();
		// Ends the analytics page view that onResume started.
		MobclickAgent.onPageEnd("MainScreen"); // 统计页面
	}
	

	@Override
	public void onResume()
	{
		super.onResume();
		// Starts the analytics page view that onPause ends.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}
}
