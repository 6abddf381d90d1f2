/*
 * Shows a program's introduction from the "intruduce" argument in a text view and hides the
 * layout's header. Each paragraph is prefixed with a two-character marker that is then coloured
 * fully transparent, so the paragraphs appear indented.
 */
package com.pelnotra.ui;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

public class FinanceDetailFragment extends TradeTabViewBaseFragment {  

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.trade_text, null); 
		initViews(view);
		// afterCreateView runs only once the views are set up.
		super.afterCreateView();
         return view;
}

	private void initViews(View view) {
		DzhHeader head = (DzhHeader) view.findViewById(R.id.addTitle);
		head.setVisibility(View.GONE);
		
		TextView tvShow = (TextView) view.findViewById(R.id.show);
		tvShow.setTextSize(18);
		tvShow.setTextColor(getResources().getColor(R.color.list_time));
		String intruduce = "暂无详情介绍";
		Bundle bundle = getArguments();
		if(bundle != null){
		 // Falls back to the placeholder text when the argument is missing.
		 intruduce = bundle.getString("intruduce", "暂无详情介绍");
		}
		// The length is taken again after the markers are added, and any marker found at or past this
		// length ends the loop.
		int introLength = intruduce.length();
		String putaoStr = "【】";
		// For example "A\r\nB" becomes "【】A\r\n【】B", one marker per paragraph after trimming.
		intruduce = putaoStr + intruduce.trim().replace("\r\n", "\r\n" + putaoStr);
		introLength = intruduce.length();
		SpannableStringBuilder ss = new SpannableStringBuilder(intruduce);
		int index = 0;
		// 将每段开头的标记设为透明，起到缩进作用
		while(intruduce.contains("【】")){
			index = intruduce.indexOf("【】");
			if(index >= introLength){
				break;
			}
			ss.setSpan(new ForegroundColorSpan(0), index, index + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			// Swapping the found marker for "==", which has the same length, keeps indices aligned
			// with ss and lets indexOf move on to the next marker.
			intruduce = bufferReplace(intruduce, index, index + 2);
		}
		tvShow.setText(ss);
	}
	
	private String bufferReplace(String str, int startIndex, int endIndex){
		StringBuffer source = new StringBuffer(str);
		return source.replace(startIndex, endIndex, "==").toString();
	}
}
