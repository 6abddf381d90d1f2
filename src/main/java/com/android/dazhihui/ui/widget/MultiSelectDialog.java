/*
 * Turns "value,label" strings into a column of tappable rows, each with an icon and a label, and
 * tracks which rows are checked. parseOptions fills the parallel values and labels lists, and
 * bindViews later builds one row per label and preselects rows whose label appears in
 * selectedLabels. Taps flip a row's state through itemClickListener. getSelectedText then joins
 * the values of checked rows, so it needs the arrays that bindViews creates.
 */
package com.android.dazhihui.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.app.AppState;
import com.android.dazhihui.R;

import java.util.ArrayList;

/**
 * 多选弹窗
 * @ClassName: MultiSelectDialog
 */
public final class MultiSelectDialog extends ConfirmDialog2 {
	
	private ArrayList<String> values;
	private ArrayList<String> labels;
	private ArrayList<ImageView> points;
	private LinearLayout container;
	/**
	 * Per-row state, sized to the label count in bindViews; selectedValues holds the row's value
	 * when checked and "-1" when not.
	 */
	private boolean[] checked;
	private String[] selectedValues;
	/**
	 * Labels to preselect, set before bindViews runs.
	 */
	public String[] selectedLabels;

	public MultiSelectDialog() {
		values=new ArrayList<>();
		labels=new ArrayList<>();
		points = new ArrayList<>();
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.basedialog_layout3, null);
	}

	@Override
	public void bindViews(View v) {
		container=(LinearLayout) v.findViewById(R.id.checkviewLL);
		Activity ac=AppState.getInstance().currentActivity;
		// Rows are built only for a live current activity and non-empty lists; otherwise the
		// container stays empty and checked stays null.
		if(ac!=null&&!ac.isFinishing()&&values!=null){
			if(values.size()>0&&labels!=null&&labels.size()>0){
				int i,count=labels.size();
				checked = new boolean[count];
				selectedValues = new String[count];
				
				for (i = 0; i < count; i++) {
					checked[i] = false;
					selectedValues[i] = "-1";
					
					LinearLayout ll = new LinearLayout(ac);
					LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					ll.setLayoutParams(llParams);
					ll.setOrientation(LinearLayout.HORIZONTAL);
					ll.setPadding(10, 0, 10, 0);
					
					ImageView point = new ImageView(ac);
					point.setScaleX(0.5f);
					point.setScaleY(0.5f);
					point.setImageDrawable(getResources().getDrawable(
							R.drawable.approriateness_blue_point_multi_shape));
					ll.addView(point);
					points.add(point);
					
					TextView text = new TextView(ac);
					text.setTextAppearance(ac,
							android.R.style.TextAppearance_Small);
					text.setText(labels.get(i));
					text.setTextColor(Color.BLACK);
					text.setPadding(10, 15, 10, 15);
					ll.addView(text);
					
					// The row id is its index, which the click listener uses to reach checked,
					// points and selectedValues.
					ll.setId(i);
					ll.setOnClickListener(itemClickListener);
					container.addView(ll);
				}
				// Preselection is skipped when no labels are given or more are given than there
				// are rows.
				if (selectedLabels == null || selectedLabels.length == 0
						|| selectedLabels.length>count) {
					return;
				}
				// Matching compares label text, so every row whose label equals any selected entry
				// is checked, duplicates included.
				for (i = 0; i < count; i++) {
					for (int j = 0; j < selectedLabels.length; j++) {
						if (labels.get(i).equals(selectedLabels[j])){
							checked[i] = true;
							selectedValues[i] = values.get(i);
							points.get(i).setImageDrawable(getResources().getDrawable(
									R.drawable.approriateness_blue_point_shape_multi_selected));
						}
					}
				}
			}
		}
	}

	/**
	 * Each entry splits on commas into value (part 0) and label (part 1), e.g. "3,Bonds" adds
	 * value 3 and label Bonds; later parts are dropped and repeated calls append.
	 */
	public final void parseOptions(ArrayList<String> capitalList) {
		String[] item;
		for (int i = 0; i < capitalList.size(); i++) {
			item = capitalList.get(i).split(",");
			values.add(item[0]);
			labels.add(item[1]);
		}
	}
	
	/**
	 * Toggles the tapped row and swaps its icon between the selected and unselected drawables,
	 * keeping selectedValues in step.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			checked[id] = !checked[id];
			if (checked[id]) {
				points.get(id).setImageDrawable(getResources().getDrawable(
						R.drawable.approriateness_blue_point_shape_multi_selected));
				selectedValues[id] = values.get(id);
			} else {
				points.get(id).setImageDrawable(getResources().getDrawable(
						R.drawable.approriateness_blue_point_multi_shape));
				selectedValues[id] = "-1";
			}
		}
	};

	/**
	 * Joins checked values in row order with no separator, e.g. rows with values 1 and 3 checked
	 * give "13"; nothing checked gives "".
	 */
	public String getSelectedText(){
		String selectedText = "";
		for(int i=0;i< selectedValues.length;i++){
			if(!selectedValues[i].equals("-1")){
				selectedText+=selectedValues[i];
			}
		}
		return selectedText;
	}
}
