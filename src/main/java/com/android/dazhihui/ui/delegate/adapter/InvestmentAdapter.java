/*
 * Builds one list row per FundModel from scratch: a title of fund name and code, the model's
 * detail lines when it is expanded, and a close button. The expanded state is kept in the models,
 * not in the views, so a tap on the title flips the model's flag and redraws the list. The close
 * button passes its row's model to closeListener.
 */
package com.android.dazhihui.ui.delegate.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.domain.FundModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the auto-investment list: fund name and code, the detail lines when expanded (a tap
 * toggles), and a close button that asks closeListener to end the plan.
 */
public class InvestmentAdapter extends BaseAdapter {

	public interface OnCloseListener {
		void onCloseInvestmentClick(FundModel model);
	}

	public OnCloseListener closeListener;
	public int closeButtonDrawable;
	private List<FundModel> data = new ArrayList<FundModel>();
	private Context context;

	/**
	 * Does not call notifyDataSetChanged, so the caller must do that for the list to redraw; the
	 * context must be set before getView runs, since every row view is built from it.
	 */
	public void setData(List<FundModel> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FundModel model = data.get(position);
		// convertView is ignored and each call builds a new row, so a redraw always shows the
		// model's current state.
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(context);
		title.setText(model.getFundName() + " " + model.getFundCode());
		row.addView(title);
		// A model that is expanded but has a null child shows only its title and button.
		if (model.isExpand() && model.getChild() != null) {
			for (String line : model.getChild()) {
				TextView text = new TextView(context);
				text.setText(line);
				row.addView(text);
			}
		}
		Button close = new Button(context);
		close.setText("终止定投");
		// Zero means no drawable was set, so the button keeps its default background.
		if (closeButtonDrawable != 0) {
			close.setBackgroundResource(closeButtonDrawable);
		}
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeListener != null) {
					closeListener.onCloseInvestmentClick(model);
				}
			}
		});
		row.addView(close);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flipping the flag and then redrawing makes getView rebuild the row, with or
				// without its detail lines.
				model.setExpand(!model.isExpand());
				notifyDataSetChanged();
			}
		});
		return row;
	}
}
