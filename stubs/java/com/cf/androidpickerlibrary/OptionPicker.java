// Replacement for the picker library's option picker (com.cf.androidpickerlibrary): a bottom dialog with one wheel.
package com.cf.androidpickerlibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cf.androidpickerlibrary.wheelview.WheelView;

import java.util.List;

/**
 * Shows the items on a wheel at the bottom of the screen; confirming tells the listener the
 * index in the middle row.
 */
public class OptionPicker {

    private final Context context;
    private final WheelView wheelView;
    private int backgroundColor = 0xFFFFFFFF;
    private OnOptionPickListener listener;

    public OptionPicker(Context context) {
        this.context = context;
        wheelView = new WheelView(context);
        wheelView.setId(android.R.id.list);
    }

    public void setItems(List<String> items) {
        wheelView.setItems(items);
    }

    public void setSelectedIndex(int index) {
        wheelView.setCurrentItem(index);
    }

    public void setPickerBackgroundColor(int color) {
        backgroundColor = color;
    }

    public WheelView getWheelView() {
        return wheelView;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(backgroundColor);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onOptionPicked(wheelView.getCurrentItem());
                }
            }
        });
        root.addView(confirm);
        root.addView(wheelView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (200 * context.getResources().getDisplayMetrics().density)));
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    public interface OnOptionPickListener {
        void onOptionPicked(int index);
    }
}
