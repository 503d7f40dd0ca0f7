package share.popular.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;

import com.velberia.share_android_2.activitys.R;

import java.util.List;

import share.popular.bean.vo.feedback.ProposeVO;
import share.popular.tools.CommonAdapter;
import share.popular.tools.ViewHolder;

/**
 * Binds each ProposeVO to a feedback row; only the first reply in getResponds() is ever shown.
 */
public class FeedBackListAdapter extends CommonAdapter<ProposeVO> {
	
	public FeedBackListAdapter(Context context, int layoutId, List<ProposeVO> datas){
		super(context, layoutId, datas);
	}

	@Override
	public void convert(ViewHolder holder, ProposeVO model){
		
		holder.setText(R.id.tv_time, model.getOperateTime());
		holder.setText(R.id.tv_remark, model.getUserName() + ":" + model.getRemark());
		// The null and length checks keep getResponds()[0] from throwing; a row with no reply
		// hides the content view, and a reused row with a reply shows it again.
		if(model.getResponds() != null && model.getResponds().length >= 1)
		{
			// Html.fromHtml turns the font tag into a colored label ahead of the reply text.
			String strResponds = "<font color=#18b4ed>互助网产品经理:</font>" + model.getResponds()[0].getContent();
			holder.setText(R.id.tv_content, Html.fromHtml(strResponds));
			holder.getView(R.id.tv_content).setVisibility(View.VISIBLE);
		}else
			holder.getView(R.id.tv_content).setVisibility(View.GONE);
	}
}
