/*
 * Shows a dialog with a column of underlined, clickable text links above two buttons, and reports
 * every tap to one DialogCallback: a link passes its index to onItemClick, and the buttons call
 * onConfirm or onCancel. All views are built in onCreate from the texts given to the constructor.
 * No handler here dismisses the dialog.
 */
package com.android.dazhihui.ui.delegate.screen.trade;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.R;

public final class ConfirmDialog extends Dialog {
    private String[] items;
    private String confirmText;
    private String cancelText;
    /**
     * Read on every tap and has no setter, so it must be assigned before the user can tap
     * anything.
     */
    DialogCallback listener;
    private LinearLayout itemLayout;
    private TextView confirmButton, cancelButton;

    /**
     * @param items       可点击的条目文本
     * @param confirmText 确认按钮
     * @param cancelText  取消按钮
     */
    public ConfirmDialog(Context context, String[] items, String confirmText,
                         String cancelText) {
        super(context);
        this.items = items;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_earning_dialog_layout);
        itemLayout = (LinearLayout) findViewById(R.id.protocol_layout);
        confirmButton = (TextView) findViewById(R.id.confirm_btn);
        cancelButton = (TextView) findViewById(R.id.cancel_btn);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
        confirmButton.setOnClickListener(new ButtonListener());
        cancelButton.setOnClickListener(new ButtonListener());
        // A null items array shows only the two buttons.
        if (items != null) {
            for (int i = 0, size = items.length; i < size; i++) {
                // Copied into a final local so each anonymous listener keeps its own index; the
                // second link reports 1.
                final int position = i;
                TextView textView = new TextView(getContext());
                textView.setTextSize(18);
                textView.setTextColor(getContext().getResources().getColor(R.color.contract_color));
                textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                textView.getPaint().setAntiAlias(true);//抗锯齿
                textView.setText(items[i]);
                textView.setClickable(true);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(position);
                    }
                });
                // Padding is in pixels: 20 at each side and 10 on top.
                textView.setPadding(20, 10, 20, 0);
                itemLayout.addView(textView);
            }
        }
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 90% of the screen width held by the app, truncated; e.g. 1080 gives 972.
        params.width = (int) (Dazhihui.Holder.getInstance().screenWidth * 0.9);
        window.setAttributes(params);
        window.setBackgroundDrawableResource(R.color.white_color);
    }

    /**
     * Shared by both buttons, which it tells apart by view id; any other id is ignored.
     */
    private final class ButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.confirm_btn) {
                listener.onConfirm();
            } else if (id == R.id.cancel_btn) {
                listener.onCancel();
            }
        }
    }

    public interface DialogCallback {
        void onItemClick(int position);

        void onConfirm();

        void onCancel();
    }

}
