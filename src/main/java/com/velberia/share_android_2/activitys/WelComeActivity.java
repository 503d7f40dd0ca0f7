/*
 * Runs at start-up. It starts a background WelComeLoadThread and copies loginUserId into userTag,
 * then chooses a screen from the "introduced" flag. On first run it fills a ViewPager with four
 * inflated pages and a matching row of indicator images. Otherwise a stored splash picture is
 * shown while its deadline holds, and WelComeRunnable is posted through handler. Without a valid
 * picture, the default home image is shown and CheckTask runs instead.
 */
package com.velberia.share_android_2.activitys;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velberia.control.Console;
import com.velberia.control.util.StringManage;
import com.velberia.share_android_2.backstage.customs.adapter.IntroduceAdapter;
import com.velberia.share_android_2.backstage.customs.check.CheckTask;
import com.velberia.share_android_2.backstage.customs.stacks.AbstractActivity;
import com.velberia.share_android_2.backstage.handler.welcome.WelComeHandler;
import com.velberia.share_android_2.backstage.thread.picture.PictureLoadThread;
import com.velberia.share_android_2.backstage.thread.update.UpdateThread;
import com.velberia.share_android_2.data.model.app.AppSettings;
import com.velberia.share_android_2.data.model.app.DataLoader;
import com.velberia.share_android_2.data.service.account.AccountService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 在应用程序启动时赵显示一个欢迎界面。
 * 如果是初次启动应用程序会先显示介绍。  
 */
public class WelComeActivity extends AbstractActivity {
	protected DataLoader dataLoader;
	public ImageView splashImage;//显示开屏图片的控件。
	public AccountService accountInfo;
	public WelComeHandler handler=new WelComeHandler(this);
	public AppSettings settings;
	public UpdateThread updateTask;
	public CheckTask checkTask;
	public ProgressDialog progressDialog3;//进度条。
	public ViewPager introPager;//应用程序介绍界面。
	public ImageView[] indicatorImages;//指示器。
	public LinearLayout indicatorLayout;
	public List introPages;//介绍页面列表。
	
	/**
	 * 设置当前用户名称标签为当前用户Id。  
	 */
	private void saveUserTag(){
		// prefsEditor is inherited. commit writes synchronously, and userTag becomes empty when no
		// login id is stored.
		prefsEditor=this.sharedPrefs.edit();
		prefsEditor.putString("userTag", this.sharedPrefs.getString("loginUserId", ""));
		prefsEditor.commit();
	}
	/**
	 * 应用程序介绍。
	 */
	public void initIntroduce(){
		this.introPager=(ViewPager)this.findViewById(R.id.vp_funtion_introduce);
		this.indicatorLayout=(LinearLayout)this.findViewById(R.id.ll_funtion_introduce_index);
		
		// introduce_item1 is inflated twice, as the first and the fourth page, giving four pages
		// in all.
		this.introPages=new ArrayList();
		this.introPages.add(this.getLayoutInflater().inflate(R.layout.introduce_item1, null));
		this.introPages.add(this.getLayoutInflater().inflate(R.layout.introduce_item2, null));
		this.introPages.add(this.getLayoutInflater().inflate(R.layout.introduce_item3, null));
		this.introPages.add(this.getLayoutInflater().inflate(R.layout.introduce_item1, null));
	
		// The adapter is given this activity rather than the list.
		this.introPager.setAdapter(new IntroduceAdapter(this));
		
		// The indicator count follows introPages.size(), so adding a page also adds an indicator.
		this.indicatorImages=new ImageView[this.introPages.size()];
		for(int i=0;i<this.introPages.size();i++){
			ImageView imageView=new ImageView(this);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// Only index 0 starts as selected, which matches the pager's first page.
			if(i==0){
				imageView.setBackgroundResource(R.drawable.introduce_selected);
			}else{
				imageView.setBackgroundResource(R.drawable.introduce_unselect);
			}
			this.indicatorImages[i]=imageView;
			this.indicatorLayout.addView(this.indicatorImages[i]);
		}
		this.introPager.setOnPageChangeListener(new IntroducePageChangeListener(this));
	}
	/**
	 * 启动后台加载线程。  
	 */
	public void startLoading(){
	    new WelComeLoadThread(this).start();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading starts before any layout is set, on both branches.
		this.startLoading();
		this.saveUserTag();
		// "introduced" defaults to false, so a fresh install goes to the introduction.
		if(this.activityPrefs.getBoolean("introduced", false)){
			this.setContentView(R.layout.activity_welcome);
			//根据条件获取开屏图片显示参数。
			this.splashImage=(ImageView)this.findViewById(R.id.setup_picture);
	        String picDeadline=this.activityPrefs.getString("picDeadline", "");
	        boolean showFlag=false;
	        // An empty picDeadline leaves showFlag false and goes to the default splash with
	        // CheckTask.
	        if(!StringManage.isEmpty(picDeadline)){
	            // The picture is shown while compareDay(now, picDeadline) is zero or negative. A
	            // positive result clears picLoadDone.
	            if(Console.FS_DATE.compareDay(Console.FS_DATE.getNow(), picDeadline)<=0){
	                showFlag=true;
	            }else{
	            	SharedPreferences.Editor editor=activityPrefs.edit();
	            	editor.putBoolean("picLoadDone", false);
	            	editor.commit();
	            }
	        }
	        //显示开屏图片。
	        if(showFlag){
	            // When external storage is not mounted, WelComeRunnable runs at once, without the
	            // downloaded picture.
	            if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
	                String picName=this.activityPrefs.getString("picName", "");
	                Bitmap bitmap=null;
	                long delay=0;
	                // With an empty picName, no background is set here and the runnable is posted
	                // with a delay of 0.
	                if(!StringManage.isEmpty(picName)){
	                    // If the download is done, the file is decoded and held for 1500 ms.
	                    // Otherwise the home image shows, a PictureLoadThread starts, and the
	                    // runnable runs with a delay of 0.
	                    if(this.activityPrefs.getBoolean("picLoadDone", false)){
	                        // decodeFile returns null when the file is missing or cannot be
	                        // decoded.
	                        bitmap=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/kingsoft/share/download/"+picName);
	                        this.splashImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
	                        delay=1500;
	                    }else{
	                        this.splashImage.setBackgroundResource(R.drawable.home);
	                        new PictureLoadThread(this).start();
	                    }
	                }
	                this.handler.postDelayed(new WelComeRunnable(this) , delay);
	            }else{
	                this.handler.post(new WelComeRunnable(this));
	            }
	        }else{
	        	this.splashImage.setBackgroundResource(R.drawable.home);
	        	// No WelComeRunnable is posted on this branch. Control passes to CheckTask.check.
	        	this.checkTask=new CheckTask(this);
	        	this.checkTask.check();
	        }
		}
		else{
			this.setContentView(R.layout.activity_introduce);
			this.initIntroduce();
		}
		// Runs on both branches after the layout is set, and refreshes the analytics online
		// configuration.
		MobclickAgent.updateOnlineConfig(this);
	}
}
