/*
 * Binds each ListMessage to one list row through CommonAdapter's convert callback. It fills in the
 * contact, the HTML content, the time and two badge icons, then tags the row with its model.
 */
package share.popular.adapter;

import android.content.Context;
import android.text.Html;

import com.velberia.share_android_2.activitys.R;

import java.util.List;

import share.popular.bean.vo.message.ListMessage;
import share.popular.business.ConvertBllM;
import share.popular.tools.CommonAdapter;
import share.popular.tools.ViewHolder;

public class MessageListAdapter extends CommonAdapter<ListMessage> {

	String contact = "";
	
	//Constructors
	public MessageListAdapter(Context context, int layoutId, List<ListMessage> messageList){
		super(context, layoutId, messageList);
	}
	
	@Override
	public void convert(ViewHolder holder,ListMessage messageModel) {
		if(messageModel.getPubSource() == 1)
			holder.setText(R.id.tv_contact, messageModel.getContact());
		else
			holder.setText(R.id.tv_contact, messageModel.getContact() + "(" + ConvertBllM.toCompanyShort(messageModel.getCompany()) + ")");
		// Parsed as HTML so that markup in the formatted content renders as styled text instead of
		// raw tags.
		holder.setText(R.id.tv_content, Html.fromHtml(messageModel.getContentFormat()));
		holder.setText(R.id.tv_operate_time, messageModel.getOperateTime());
		// Each badge is visible only when its flag equals 1, and hidden again in a reused row.
		if(messageModel.getCertification() == 1)
			holder.setImageViewVisible(R.id.iv_certification, true);
		else
			holder.setImageViewVisible(R.id.iv_certification, false);
		if(messageModel.getVip() == 1)
			holder.setImageViewVisible(R.id.iv_vip, true);
		else
			holder.setImageViewVisible(R.id.iv_vip, false);
		holder.setTag(messageModel);
	}
}
