/*
 * Builds a dialog holding a title, one text field and one confirm button. Callers set the
 * builder's fields and call create() to inflate the layout and apply them, then read the typed
 * text through getText. Only the confirm button has a click hook, and it passes the dialog to the
 * listener.
 */
package share.popular.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velberia.share_android_2.activitys.R;

import share.popular.customcontrol.ButtonM;

public class InputDialog extends Dialog {

    public InputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public InputDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;

        private String title = "提示";
        private ButtonM btnSure;
        private String text;
        private String alterButtonText = "确定";
        private String alterButtonTextColor = "#17B4EB";
        private String hint = "请输入...";
        private EditText etInput;
        /**
         * TYPE_NULL serves as "not set"; create() then leaves the field's input type as declared
         * in the layout.
         */
        private int inputType = InputType.TYPE_NULL;
        /**
         * Zero means no width was given, and create() then uses a fixed width of 500 pixels.
         */
        private int dialogWidth = 0;

        /**
         * If this is left null, the confirm button gets no click handler at all.
         */
        DialogInterface.OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Applies every stored setting to a freshly inflated layout; setters called after this do
         * not touch the returned dialog.
         */
        public InputDialog create() {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final InputDialog dialog = new InputDialog(context, R.style.PromptDialog);
            View layout = inflater.inflate(R.layout.dialog_input, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            btnSure = (ButtonM) layout.findViewById(R.id.btnm_sure);
            etInput = (EditText) layout.findViewById(R.id.et_input);
            if (inputType != InputType.TYPE_NULL) {
                etInput.setInputType(inputType);
            }
            etInput.setText(text);
            etInput.setHint(hint);
            ((TextView) layout.findViewById(R.id.tv_title)).setText(title);
            btnSure.setText(alterButtonText);
            btnSure.setTextColors(alterButtonTextColor);
            btnSure.setBackColor("#ffffff");
            btnSure.setBackColorSelected("#EFEFEF");
            btnSure.setTextSize(20);
            if (onClickListener != null) {
                btnSure.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Called with which = 0, not one of the DialogInterface button constants;
                        // the dialog is not dismissed here, so the listener dismisses it if it
                        // should close.
                        onClickListener.onClick(dialog, 0);
                    }
                });
            }

            dialog.setContentView(layout);
            if (dialogWidth != 0) {
                // The window gets 70% of the given width; for example, dialogWidth 1080 gives
                // (int) 756.0 = 756 pixels, and the height wraps the content.
                dialog.getWindow().setLayout((int) (dialogWidth * 0.7), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public void setAlterButtonText(String altetText) {
            alterButtonText = altetText;
        }

        public void setAlterButtonTextColor(String alterButtonTextColor) {
            this.alterButtonTextColor = alterButtonTextColor;
        }


        public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public String getText() {
            // Reads etInput, which exists only after create(), and stores the result in text, so a
            // later create() starts from it.
            text = etInput.getText().toString();
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setInputType(int inputType) {
            this.inputType = inputType;
        }

        public void setDialogWidth(int dialogWidth) {
            this.dialogWidth = dialogWidth;
        }
    }
}
