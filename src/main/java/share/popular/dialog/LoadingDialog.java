/*
 * Shows a loading dialog with a configurable message. The first showDialog call inflates the view,
 * applies the text and color, then creates and shows the AlertDialog. Later calls reuse that
 * dialog and refresh only the text before showing it again; disMissDialog hides it if it is
 * visible.
 */
package share.popular.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

/**
 * app中加载页面对话框
 * 说明: 设置加载文字和文字颜色
 */
public class LoadingDialog {

    private TextView tvLoadingText;
    private String loadingText = "正在努力加载...";
    private AlertDialog dialog = null;
    /**
     * Zero counts as unset; when both colors are set, this int color wins over the string one.
     */
    private int textColori = 0;
    private String textColors = "";
    private Context context;


    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {
        if (dialog == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_page, null);
            tvLoadingText = (TextView) contentView.findViewById(R.id.tv_loading_text);
            tvLoadingText.setText(loadingText);
            // Colors are applied only while the dialog is first built, so setTextColor calls after
            // the first showDialog have no effect.
            if (textColori != 0)
                tvLoadingText.setTextColor(textColori);
            else if (!textColors.equals(""))
                tvLoadingText.setTextColor(Color.parseColor(textColors));
            // The dialog is shown first, and its content is then replaced with the inflated view.
            dialog = new AlertDialog.Builder(context).show();
            dialog.setContentView(contentView);
        } else {
            tvLoadingText.setText(loadingText);
            dialog.show();
        }
    }

    public void disMissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setLoadingText(String loadingText) {
        this.loadingText = loadingText;
    }

    public void setTextColor(int textColor) {
        textColori = textColor;
    }

    public void setTextColor(String textColor) {
        textColors = textColor;
    }

}
