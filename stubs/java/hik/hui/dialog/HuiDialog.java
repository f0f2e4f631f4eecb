// Replacement for the HUI dialog (hik.hui.dialog): a message with two buttons.
package hik.hui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvira.plugin.flutter_vmsphone.R;

/**
 * A dialog with a content text and a left and a right button (ids hui_dialog_layout2_button1/2).
 */
public class HuiDialog extends Dialog {

    private final Button leftButton;
    private final Button rightButton;

    private HuiDialog(Builder builder) {
        super(builder.context);
        int padding = (int) (16 * builder.context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView content = new TextView(builder.context);
        content.setText(builder.content);
        root.addView(content);
        LinearLayout buttons = new LinearLayout(builder.context);
        leftButton = new Button(builder.context);
        leftButton.setId(R.id.hui_dialog_layout2_button1);
        leftButton.setText(builder.leftText);
        rightButton = new Button(builder.context);
        rightButton.setId(R.id.hui_dialog_layout2_button2);
        rightButton.setText(builder.rightText);
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    public void setOnButtonClickListeners(View.OnClickListener left, View.OnClickListener right) {
        leftButton.setOnClickListener(left);
        rightButton.setOnClickListener(right);
    }

    public static class Builder {
        private final Context context;
        private String content;
        private String leftText;
        private String rightText;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setButtonTexts(String leftText, String rightText) {
            this.leftText = leftText;
            this.rightText = rightText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public HuiDialog build() {
            return new HuiDialog(this);
        }
    }
}
