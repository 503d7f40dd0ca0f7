package share.popular.tools;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Phone calls.
 */
public class CallM {

	/**
	 * Asks in a dialog whether to call the number; on confirm it is called with ACTION_CALL.
	 */
	public static void callToNumberInDialog(final Context context, final String number) {
		new AlertDialog.Builder(context).setTitle("拨打电话").setMessage(number)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
								+ number));
						context.startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}
}
