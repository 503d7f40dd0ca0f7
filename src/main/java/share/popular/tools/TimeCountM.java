package share.popular.tools;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * Countdown for the send-code button: while it runs the button is disabled and shows the seconds
 * left; at the end its own text comes back and it is enabled again.
 */
public class TimeCountM extends CountDownTimer {

	private Button button;
	private CharSequence text;

	public TimeCountM(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
