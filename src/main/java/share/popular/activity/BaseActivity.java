package share.popular.activity;

import android.app.Activity;

/**
 * Base of the app's screens. A subclass sets its layout in onCreate and then calls init() (find
 * and set up the views) and initData() (load the data).
 */
public abstract class BaseActivity extends Activity {

	/** Finds the views and sets them up. */
	protected abstract void init();

	/** Loads the screen's data. */
	protected abstract void initData();
}
