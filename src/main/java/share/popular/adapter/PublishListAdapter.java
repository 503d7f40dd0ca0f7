package share.popular.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velberia.share_android_2.activitys.R;

import java.util.List;

import org.json.JSONObject;

import share.popular.bean.vo.message.MessageVO;
import share.popular.business.TwentyService;
import share.popular.business.VerifyCode;
import share.popular.customcontrol.ButtonM;
import share.popular.tools.CommonAdapter;
import share.popular.tools.ToastM;
import share.popular.tools.ViewHolder;

/**
 * Lists published messages, each with an arrange button that calls the service off the main
 * thread.
 */
public class PublishListAdapter extends CommonAdapter<MessageVO> {
	
	private int messageId = 0;
	
	private Context context;
	
    public PublishListAdapter(Context context, int layoutId, List<MessageVO> datas){
		super(context, layoutId, datas);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, final MessageVO model){
		holder.setText(R.id.tv_content, model.getContent())
	      .setText(R.id.tv_operate_time, model.getOperateTime());
		
		ButtonM btnArrange = holder.getView(R.id.btnm_arrange);
		// Only state 0 with actflag 1 gets a clickable button (enabled again in a reused row); every
		// other combination shows the disabled "已安排" label.
		if(model.getState() == 0 && model.getActflag() == 1){
			btnArrange.setText(" 安排 ");
			btnArrange.setEnabled(true);
			btnArrange.setFillet(true);
			btnArrange.setBackColor("#17B4EB");
			btnArrange.setTextColors("#ffffff");
			btnArrange.setTextColorSelected("#909090");
			btnArrange.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// The clicked id goes into the shared field that rnMessageArrange reads once
					// the thread runs.
					messageId = model.getId();
					new Thread(rnMessageArrange).start();
				}
			});
		}else{
			btnArrange.setText("已安排");
			btnArrange.setEnabled(false);
		}
	}
	
	//后台线程中安排消息，结束后通知主线程提示
	Runnable rnMessageArrange = new Runnable() {
		public void run() {
			int what = 1;
			try {
				// The service call runs on a worker thread; the toast is posted back through the
				// Handler. No reply ("" when the network fails) is no JSON and throws, so only an
				// answer the server accepted counts as arranged.
				JSONObject jo = new JSONObject(TwentyService.CreateTwentyService().messageArrange(messageId));
				if(jo.getBoolean("state") && VerifyCode.verifyServiceCode(jo.getString("error")).equals(""))
					what = 0;
			} catch (Exception e) {
				
			} finally {
				// Sent from finally, so the handler's toast appears whether or not messageArrange
				// threw: 0 when arranged, 1 when not.
				handle.sendEmptyMessage(what);
			}
		}
	};
	
    @SuppressLint("HandlerLeak")
	Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(msg.what == 0)
        		ToastM.showShort(context, "安排成功！刷新试试！");
        	else
        		ToastM.showShort(context, "安排失败，请稍后重试！");
        }
    };
}
