/*
 * Builds a dialog from the dialog_telfare layout with one round button that spins once when
 * tapped. Only after the one-second spin ends does it pass the dialog to the caller's click
 * listener. The Builder holds the context, the title text and the listener, and create() reads the
 * title and listener at the moment it runs, so both must be set before create() is called.
 */
package share.popular.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import share.popular.customcontrol.ButtonM;

public class TelfareDialog extends Dialog
{

	public TelfareDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public TelfareDialog(Context context)
	{
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder
	{
		private Context context;
		/**
		 * An empty title leaves tv_title with whatever text the layout already gives it.
		 */
		private String title = "";
		/**
		 * Read only inside create(); when it is null there, the button gets no click handler at
		 * all.
		 */
		DialogInterface.OnClickListener listener;
		/**
		 * Kept as a field so the anonymous click handler can start the animation on this same
		 * button.
		 */
		ButtonM btnGet;

		public Builder(Context context)
		{
			this.context = context;
		}

		/**
		 * Create the custom dialog
		 */
		public PromptDialog create()
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final PromptDialog dialog = new PromptDialog(context,
					R.style.PromptDialog);
			// Inflated without a parent, so the layout params passed next decide its size: full
			// width, with height wrapping the content.
			View layout = inflater.inflate(R.layout.dialog_telfare, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			if (!title.equals(""))
			{
				((TextView) layout.findViewById(R.id.tv_title)).setText(title);
			}
			// set the confirm button
			btnGet = ((ButtonM) layout.findViewById(R.id.btnm_get));
			// Styling is set in code on every create() call: white text at size 14, an oval shape
			// with radius 15, #FF9600 as the background and #885000 as the selected background.
			btnGet.setTextColori(Color.WHITE);
			btnGet.setTextSize(14);
			btnGet.setShape(GradientDrawable.OVAL);
			btnGet.setFillet(true);
			btnGet.setRadius(15);
			btnGet.setBackColor("#FF9600");
			btnGet.setBackColorSelected(Color.parseColor("#885000"));
			if (listener != null)
			{
				btnGet.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{

						// 点击按钮后开始播放旋转动画
						AnimationSet animationSet = new AnimationSet(true);
						// Pivot 0.5/0.5 relative to itself makes the button spin about its own
						// centre, turning 0 to 360 degrees once over 1000 ms.
						RotateAnimation rotateAnimation = new RotateAnimation(
								0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f,
								Animation.RELATIVE_TO_SELF, 0.5f);
						rotateAnimation.setDuration(1000);
						animationSet.addAnimation(rotateAnimation);
						btnGet.startAnimation(animationSet);
						// The listener is attached right after startAnimation, which still works
						// because the animation only starts running when the view next draws.
						animationSet
								.setAnimationListener(new Animation.AnimationListener()
								{

									@Override
									public void onAnimationStart(
											Animation animation)
									{
									}

									@Override
									public void onAnimationRepeat(
											Animation animation)
									{
									}

									// 动画播放完毕
									@Override
									public void onAnimationEnd(
											Animation animation)
									{
										// Always passes which = 0 together with the dialog, and
										// the dialog is not dismissed here, so closing it is left
										// to the listener.
										listener.onClick(dialog, 0);
									}
								});
					}
				});
			}
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Must be called before create(); a listener set afterwards is stored but never attached
		 * to the button.
		 */
		public void setOnClickListener(DialogInterface.OnClickListener listener)
		{
			this.listener = listener;
		}
	}
}
