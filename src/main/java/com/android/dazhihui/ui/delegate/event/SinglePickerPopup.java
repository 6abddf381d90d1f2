/*
 * Shows a bottom popup with one non-looping wheel for picking a string from a list, and reports
 * the choice through listener. The constructor only builds the popup. setItems fills the wheel,
 * wires the wheel and button listeners and resets the selection to the first item, so it has to be
 * called before show2. selectedItem follows the wheel and is delivered 500 ms after OK.
 */
package com.android.dazhihui.ui.delegate.event;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.widget.pickerview.LoopView;
import com.android.dazhihui.ui.widget.pickerview.LoopViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一滚轮选择器
 */
public final class SinglePickerPopup {
    private Context context;
    PopupWindow popupWindow;
    private View popupView;
    /** 下拉列表数据 */
    List<String> items;
    /** 当前条目 */
    String selectedItem;
    /** 选择键文本，可选 */
    public String buttonText;
    /** 选择后监听器 */
    public ItemSelectListener listener;

    public SinglePickerPopup(Context context) {
        this.context = context;
        popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.picker_one, null);
        popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Opens only when items holds at least one entry; otherwise a toast asks for the data to be
     * set and nothing is shown.
     */
    public void show2(View view) {
        if (items != null && items.size() > 0) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            Toast.makeText(context, "请初始化您的数据", Toast.LENGTH_LONG).show();
        }
    }

    public void setItems(List<String> items) {
        this.items = items;
        //取消按钮
        final Button cancelButton = (Button) popupView.findViewById(R.id.btnCancel);
        //确认按钮
        final Button okButton = (Button) popupView.findViewById(R.id.btnOK);
        //提示信息显示按钮
        final Button circleButton = (Button) popupView.findViewById(R.id.btnCircle);
        // buttonText is read here, so it has to be set before setItems; a later change has no
        // effect until setItems runs again.
        if (!TextUtils.isEmpty(buttonText)) {
            circleButton.setText(buttonText);
        }
        //设置滚动条中显示的内容
        final LoopView loopView = (LoopView) popupView.findViewById(R.id.loopView);
        // A null list is replaced by an empty one, which leaves selectedItem null and makes show2
        // refuse to open.
        if (this.items == null) {
            this.items = new ArrayList<String>();
        }

        //设置滚轮数据，不循环滚动
        loopView.setList(this.items);
        loopView.isLoop = false;
        // The wheel starts at item 0. selectedItem starts at item 0 and follows the wheel's selection.
        loopView.setCurrentItem(0);
        selectedItem = this.items.isEmpty() ? null : this.items.get(0);

        loopView.setListener(new LoopViewListener() {
            @Override
            public void onItemSelected(int index) {
                // The index comes from the wheel built over this.items, so it points into the list
                // set above.
                selectedItem = SinglePickerPopup.this.items.get(index);
            }
        });

        //设置按钮点击事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //确认选择
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup closes first, and the callback runs 500 ms later on the clicking
                // thread's looper; listener must be set by then.
                popupWindow.dismiss();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listener.onItemSelected(selectedItem);
                    }
                }, 500);
            }
        });
    }

    // 对外接口
    public interface ItemSelectListener {
        /**
         * 单一滚轮选择后回调
         */
        void onItemSelected(String item);
    }
}
