/*
 * Lets the user pick a start and end date for a history query and returns them to the calling
 * screen. init inflates the layout, finds five views and sends all their clicks to one shared
 * listener, which branches on the view id. Each date field opens a picker popup whose callback
 * writes the chosen text back into that field. The swap icon exchanges the two fields. The search
 * button checks both dates and, if they are in order, finishes with them as result extras, while
 * the empty area just finishes.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import com.android.dazhihui.util.NumberUtils;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.event.BirthdayPickerPopup;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;

public class HistoryDateSelecteActivity extends DelegateBaseActivity {
    private EditText endDateEdit;
    private LinearLayout emptyLayout;
    private ImageView changeImage;
    private EditText startDateEdit;
    private TextView  searchView;
    
    
    /**
     * One handler serves every clickable view, and any id that matches no branch is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();

            if (id==R.id.et_startDate) {
                BirthdayPickerPopup startDatePickerPopup = new BirthdayPickerPopup(HistoryDateSelecteActivity.this);
                startDatePickerPopup.showTips("起始时间");
                // The listener is set before show, so a date picked in this popup lands in the
                // start field only.
                startDatePickerPopup.listener = new BirthdayPickerPopup.DateSelectListener() {
                    
                    @Override
                    public void onDateSelected(String selectdate) {
                        startDateEdit.setText(selectdate);
                    }
                };
                startDatePickerPopup.show(startDateEdit);
            }else if (id==R.id.et_endDate) {
                BirthdayPickerPopup endDatePickerPopup = new BirthdayPickerPopup(HistoryDateSelecteActivity.this);
                endDatePickerPopup.showTips("结束时间");
                endDatePickerPopup.listener = new BirthdayPickerPopup.DateSelectListener() {
                    
                    @Override
                    public void onDateSelected(String selectdate) {
                        endDateEdit.setText(selectdate);
                    }
                };
                endDatePickerPopup.show(endDateEdit);
            }else if (id==R.id.img_change) {
                String tempStrStartDate = Functions.nonNull(startDateEdit.getText().toString());
                String tempStrEndDate = Functions.nonNull(endDateEdit.getText().toString());
                // Swaps only when at least one field has text. If just one is filled, its value
                // moves to the other field and the filled one becomes empty.
                if (!TextUtils.isEmpty(tempStrStartDate) || !TextUtils.isEmpty(tempStrEndDate)) {
                    startDateEdit.setText(tempStrEndDate);
                    endDateEdit.setText(tempStrStartDate);
                }
            }else if (id==R.id.tv_search) {
                String tempStrStartDate = Functions.nonNull(startDateEdit.getText().toString());
                String tempStrEndDate = Functions.nonNull(endDateEdit.getText().toString());
                // Both fields must be non-empty before toDateKey runs, since it splits the text
                // and indexes three parts.
                if (TextUtils.isEmpty(tempStrStartDate) || TextUtils.isEmpty(tempStrEndDate)) {
                    promptTrade("起始时间或者结束时间不能为空");
                } else {
                    // The keys are compared as strings, so this order matches date order only
                    // while both keys have the same number of digits. Equal dates pass, which
                    // allows a one-day range.
                    if (toDateKey(tempStrStartDate).compareTo(toDateKey(tempStrEndDate)) > 0) {
                        promptTrade("　　起始日期不能比结束日期晚。");
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("startdate", tempStrStartDate);
                        bundle.putString("enddate", tempStrEndDate);
                        intent.putExtras(bundle);
                        // Returns result code 1 with extras "startdate" and "enddate", which hold
                        // the field text as shown rather than the numeric keys.
                        setResult(1, intent);
                        finish();
                    }
                }

            }else if (id==R.id.linear_empty) {
                // Closes the screen without setting a result in this handler.
                finish();
            }
            
        }
    };

    // Turns a "yyyy-MM-dd" date into a yyyyMMdd number string for comparison
    private static String toDateKey(String date) {
        // Text with fewer than three dash-separated parts throws on the indexing below. For
        // example, parts 1, 2 and 3 give 10000 + 200 + 3, so the key is "10203". A four-digit year
        // gives an eight-digit key when month and day are below 100.
        String[] dateS = date.split("-");
        int y = NumberUtils.parseInt(dateS[0]) * 10000;
        int M = NumberUtils.parseInt(dateS[1]) * 100;
        int d = NumberUtils.parseInt(dateS[2]);
        return String.valueOf(y + M + d);
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        setContentView(R.layout.history_date_select_activity);
        
        startDateEdit = (EditText) findViewById(R.id.et_startDate);
        endDateEdit   = (EditText) findViewById(R.id.et_endDate);
        changeImage   = (ImageView) findViewById(R.id.img_change);
        searchView    = (TextView) findViewById(R.id.tv_search);
        emptyLayout   = (LinearLayout) findViewById(R.id.linear_empty);
        
        
        
        // Clicks on these five views are the only way into clickListener.
        startDateEdit.setOnClickListener(clickListener);
        endDateEdit.setOnClickListener(clickListener);
        changeImage.setOnClickListener(clickListener);
        searchView.setOnClickListener(clickListener);
        emptyLayout.setOnClickListener(clickListener);
        
    }

}
