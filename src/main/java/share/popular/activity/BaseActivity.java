package share.popular.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Base of the app's screens. A subclass sets its layout in onCreate and then calls init() (find
 * and set up the views) and initData() (load the data). Resume and pause are counted by the
 * analytics agent.
 */
public abstract class BaseActivity extends Activity {

	/** Finds the views and sets them up. */
	protected abstract void init();

	/** Loads the screen's data. */
	protected abstract void initData();

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
