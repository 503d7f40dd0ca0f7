/*
 * Base activity that adds itself to the shared ActivityStack on create and removes itself on back
 * press. It also hides the title bar and opens two preference files: Activitys, whose
 * SharedActivitys entry names the second, account file. It supplies an options menu for switching
 * account, exiting behind a confirm dialog and sharing by SMS. It also offers helpers that delete
 * files and directories on external storage. An account receiver registered from the menu lasts
 * only until the next onPause, and each pause and resume is reported to MobclickAgent.
 */
package com.velberia.share_android_2.backstage.customs.stacks;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.velberia.control.cryptography.DES;
import com.velberia.share_android_2.activitys.R;
import com.velberia.share_android_2.backstage.customs.dialog.ConfirmDialog;
import com.velberia.share_android_2.backstage.customs.dialog.LoadingDialog;
import com.velberia.share_android_2.backstage.customs.notification.NotificationHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 
 *<p/>
 *类描述: 断面类
 */
public abstract class AbstractActivity extends Activity {
	/**
	 * Set in onCreate, so getStackManager returns null before that.
	 */
	private ActivityStack stackManager = null; 
	public SharedPreferences sharedPrefs;
	public SharedPreferences activityPrefs;
	public SharedPreferences.Editor prefsEditor; 
	public DES des;
	public boolean stopped = false;
	
	/**
	 * Built with the activity and reused by every account switch.
	 */
	public LoadingDialog progressDialog = new LoadingDialog();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only works before content is set, so subclasses must call
		// super.onCreate before setContentView.
		super.onCreate(savedInstanceState);
		
		//隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//获取当前activity管理对象
		stackManager = ActivityStack.getInstance();
		stackManager.addActivity(this);
		
		//获得保存账号的SharedPreferences文件名
	    activityPrefs = getSharedPreferences("Activitys", MODE_PRIVATE);	
	    //获得活跃entity对象应关联的SharedPreferences文件
	    sharedPrefs = getSharedPreferences(activityPrefs.getString("SharedActivitys", ""), MODE_PRIVATE);
	    
	    des = new DES();//加密解密
	}
	
	/**
	 * 删除本地文件
	 * @param file
	 */
	public boolean deleteFile(File file){
	    // Returns true when the target is an existing regular file and a delete was issued. It
	    // returns false for directories and missing paths.
	    boolean fRet=true;
	    if(file.isFile() && file.exists()){ //判断文件是否存在
	        file.delete(); //存在即删除
	        fRet=true;
	    }else{
            fRet=false;
        }
        return fRet;
	}
	
	/**
	 * 删除外部存储中指定目录下的内容
	 * @param sDir
	 * @return
	 */
	public boolean clearExternalDir(String sDir){
	    // Empties a directory under the external storage root but keeps the directory itself.
	    // Returns true when storage is mounted and lastModified is above 0, which java.io.File
	    // gives only for an existing path.
	    boolean fRet=false;
	    File file;
	    String sFileSep=System.getProperty("file.separator");
	    
        //如果SDcard存在
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            //要删除的目录
            File dir=new File(Environment.getExternalStorageDirectory(),sDir);
            if(dir.lastModified()>0){
                if(dir.exists() && dir.isDirectory()){//如果存在并且为目录,则删除
                    String sChildren[] = dir.list();
                    // Each child is rebuilt as a path from the storage root. For example, sDir
                    // photos and child a.jpg give root/photos/a.jpg; files are deleted and
                    // subdirectories removed recursively.
                    for (int i = 0; i < sChildren.length; i++) {
                        file = new File(Environment.getExternalStorageDirectory(),sDir+sFileSep+sChildren[i]);
                        if(file.isFile()){
                            deleteFile(file);
                        }
                        if(file.isDirectory()){
                            deleteRecursively(file);
                        }
                    }
                }
                fRet = true;
            }
        }
        return fRet;
    }
	
	/**
	 * 根据目录递归删除文件夹
	 * @param dir
	 * @return
	 */
	public boolean deleteRecursively(File dir){
	    // Deletes depth first and stops at the first child that fails, leaving the rest in place.
	    // It returns true only when the directory itself was deleted, which needs it to be empty,
	    // and false for a missing or non-directory path.
	    boolean fRet=true;
	    
	    if(dir.exists() && dir.isDirectory()){//如果存在并且为目录,则删除
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++){//先删除这个目录的文件
                if (files[i].isFile()){
                    fRet=deleteFile(files[i]);
                    if(!fRet){
                        break;
                    }
                }else{
                    fRet=deleteRecursively(files[i]);
                    if(!fRet){
                        break;
                    }
                }
            }
            if(fRet && dir.delete()){//再删除这个文件夹本身
                fRet=true;
            }else{
                fRet=false;
            }
        }else{
            fRet=false;
        }
	    
        return fRet;
	}

	/**
	 * 获取当前activity管理对象
	 * @return
	 */
	public ActivityStack getStackManager(){
		return stackManager;
	}
	
	
	/**
	 * Non-null only between registerAccountReceiver and the next onPause. The null check keeps it
	 * from being registered twice.
	 */
	AccountReceiver accountReceiver;
	/**
	 * 注册切换账号广播接收对象
	 */
	public void registerAccountReceiver(){
		if(accountReceiver == null){
		//注册广播接收器
		accountReceiver = new AccountReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(getResources().getString(R.string.action_change_acount_success));
		registerReceiver(accountReceiver, filter);
		}
	}
	
	/**
	 * 断面后退键返回实现
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		//返回
		getStackManager().removeActivity(AbstractActivity.this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 加载菜单项文件
		getMenuInflater().inflate(R.menu.menu_share_message, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each branch logs an analytics event first. An account switch shows the loading dialog
		// and registers the receiver before the call that follows. Exit asks for confirmation, and
		// share opens an SMS composer with preset text.
		int id = item.getItemId();
		// 切换账号
		if (id == R.id.action_change_account) {
			MobclickAgent.onEvent(this, "切换账号");
			progressDialog.setMessage("安全退出中...");
			progressDialog.show(this);
			//注册帐号改变广播接收对象
			this.registerAccountReceiver();
			com.baidu.a.a.c.a(mApplication.getInstance());
		}
		// 登出系统
		else if (id == R.id.action_exit) {
			MobclickAgent.onEvent(this, "安全退出");
			//设置退出确认对象
			ConfirmDialog confirmDialog = new ConfirmDialog(this);
			confirmDialog.setMessage(R.string.exit_system_message);
			confirmDialog.setTitle(R.string.exit_system_title);
			confirmDialog.setPositiveButton(R.string.exit_system_positive, new ExitConfirmListener(this));
			confirmDialog.setNegativeButton(R.string.exit_system_negative, new ExitCancelListener(this));
			confirmDialog.create().show();
		}
		// 分享
		else if (id == R.id.action_share) {
			MobclickAgent.onEvent(this, "短信分享");
			// The empty smsto: address leaves the recipient to the user.
			Uri smsToUri = Uri.parse("smsto:");
			Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", getResources().getString(R.string.action_share_sms));
			startActivity(mIntent);
		}
		
		// Every item, handled above or not, is also passed on to Activity.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		System.gc();// 系统自动回收资源
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		//取消切换账号广播的注册
		if(accountReceiver != null){
			unregisterReceiver(accountReceiver);
	    	accountReceiver = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		//更新通知栏信息
    	NotificationHelper notification = new NotificationHelper();
    	notification.refresh();
	}
}
