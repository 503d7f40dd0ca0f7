/*
 * Builds a prompt dialog with a title, an optional message, and either a positive/negative button
 * pair or one single button. Callers set text, colors and listeners on the builder; create() then
 * inflates the layout, styles each button whose text was given and hides the rest. The pair's
 * listeners receive the dialog and a DialogInterface button constant, while the single button's
 * listener receives only the clicked view.
 */
package share.popular.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import share.popular.customcontrol.ButtonM;

public class PromptDialog extends Dialog {

    public PromptDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public PromptDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;

        private String title;
        /**
         * Assigned by create() from the inflated layout; they are null until it runs.
         */
        private ButtonM btnPositive, btnNegative, btnSure;
        private String positiveButtonText;
        /**
         * Hex color strings passed to ButtonM.setTextColors; the defaults apply unless they are
         * replaced before create().
         */
        private String positiveButtonColors = "#17B4EB";
        private String negativeButtonColors = "#909090";
        private String alterButtonTextColor = "#17B4EB";
        private String alterButtonText;
        private String negativeButtonText;
        private String content;
        /**
         * Listener for the single button; it receives the view rather than the dialog, so closing
         * the dialog depends on the caller's own reference to it.
         */
        OnClickSureListener onClickListener;

        DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public PromptDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PromptDialog dialog = new PromptDialog(context, R.style.PromptDialog);
            View layout = inflater.inflate(R.layout.dialog_prompt, null);
            btnPositive = (ButtonM) layout.findViewById(R.id.btnm_positive);
            btnNegative = (ButtonM) layout.findViewById(R.id.btnm_negative);
            btnSure = (ButtonM) layout.findViewById(R.id.btnm_sure);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            // Both buttons sit in ll_confirm, and either text being null hides that whole
            // container. For example, a positive text "OK" with no negative text hides the OK
            // button too.
            if (positiveButtonText != null) {
                btnPositive.setText(positiveButtonText);
                btnPositive.setTextColors(positiveButtonColors);
                btnPositive.setBackColor("#ffffff");
                btnPositive.setBackColorSelected("#EFEFEF");
                btnPositive.setTextSize(20);
                if (positiveButtonClickListener != null) {
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Passing BUTTON_POSITIVE lets one listener handle both buttons by
                            // checking which was pressed; the dialog is not dismissed here.
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
//                当所需要的控件没有显示时对其进行隐藏,在这里我们让它内部的所有控件进行消失
                layout.findViewById(R.id.ll_confirm).setVisibility(View.GONE);
            }
            if (negativeButtonText != null) {
                btnNegative.setText(negativeButtonText);
                btnNegative.setTextColors(negativeButtonColors);
                btnNegative.setBackColor("#ffffff");
                btnNegative.setBackColorSelected("#EFEFEF");
                btnNegative.setTextSize(20);
                if (negativeButtonClickListener != null) {
                    btnNegative.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
//                当所需要的控件没有显示时对其进行隐藏,在这里我们让它内部的所有控件进行消失
                layout.findViewById(R.id.ll_confirm).setVisibility(View.GONE);
            }
            // A single-button text overrides the pair: ll_confirm is hidden even if both pair
            // texts were set, so only btnSure shows.
            if (alterButtonText != null) {
                btnSure.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.ll_confirm).setVisibility(View.GONE);
                btnSure.setText(alterButtonText);
                btnSure.setTextColors(alterButtonTextColor);
                btnSure.setBackColor("#ffffff");
                btnSure.setBackColorSelected("#EFEFEF");
                btnSure.setTextSize(20);
                if (onClickListener != null) {
                    btnSure.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onClickListener.OnClick(v);
                        }
                    });
                }
            } else {
                // With neither alterButtonText nor both pair texts set, no button is visible.
                btnSure.setVisibility(View.GONE);
            }
            // Null or empty content leaves the layout's own text in tv_content.
            if (content != null && !content.equals("")) {
                ((TextView) layout.findViewById(R.id.tv_content)).setText(content);
            }
            dialog.setContentView(layout);
            return dialog;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPositiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
        }

        public void setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
        }

        public void setPositiveButtonColors(String positiveButtonColors) {
            this.positiveButtonColors = positiveButtonColors;
        }

        public void setNegativeButtonColors(String negativeButtonColors) {
            this.negativeButtonColors = negativeButtonColors;
        }

        public void setPositiveButtonClickListener(DialogInterface.OnClickListener positiveButtonClickListener) {
            this.positiveButtonClickListener = positiveButtonClickListener;
        }

        public void setNegativeButtonClickListener(DialogInterface.OnClickListener negativeButtonClickListener) {
            this.negativeButtonClickListener = negativeButtonClickListener;
        }

        /**
         * Sets the single-button text; any non-null value switches create() to single-button mode.
         */
        public void setAltetText(String altetText) {
            alterButtonText = altetText;
        }

        public void setAlterButtonTextColor(String alterButtonTextColor) {
            this.alterButtonTextColor = alterButtonTextColor;
        }

        public void setOnClickListener(OnClickSureListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        /**
         * Callback for the single button, passed the clicked view.
         */
        public interface OnClickSureListener {
            void OnClick(View v);
        }
    }
}
