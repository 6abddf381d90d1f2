/*
 * Lists the own stocks with a pin button and a delete button on each row. All data is read
 * straight from the SelfSelectedStockManager singleton. Each change goes to the manager first, and
 * the adapter is then told to redraw. Rows hold no data of their own, so each redraw reads the
 * manager again.
 */
package com.android.dazhihui.ui.screen.stock;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.ui.model.stock.SelfSelectedStockManager;
import com.android.dazhihui.ui.model.stock.SelfStock;
import com.android.dazhihui.ui.screen.BaseActivity;

import java.util.Vector;

/**
 * Edits the own-stock list: pin a stock to the top (or unpin it) and delete it.
 */
public class SelfStockEditScreen extends BaseActivity {
	private final SelfSelectedStockManager manager = SelfSelectedStockManager.getInstance();
	private EditAdapter adapter;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		ListView listView = new ListView(this);
		adapter = new EditAdapter();
		listView.setAdapter(adapter);
		setContentView(listView);
	}

	/** Pins moves a stock to the end of the pinned block; unpinning puts it right after it. */
	private void togglePin(int position) {
		// Works on a copy and writes it back whole with setLocalSelfStockVector.
		Vector<SelfStock> list = manager.getSelfStockVectorByShallowCopy();
		SelfStock stock = list.remove(position);
		stock.setPingTop(!stock.getPingTop());
		// j ends at the first unpinned stock in the list without the moved one. Example: in [A*,
		// B*, C, D] (pinned marked *), pinning D gives [A*, B*, D*, C], and unpinning A gives [B*,
		// A, C, D].
		int j = 0;
		while (j < list.size() && list.get(j).getPingTop()) {
			j++;
		}
		list.insertElementAt(stock, j);
		manager.setLocalSelfStockVector(list);
		adapter.notifyDataSetChanged();
	}

	private final class EditAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Count and rows are read from the manager on each call, so they follow any change
			// made elsewhere.
			return manager.getSelfStockVectorSize();
		}

		@Override
		public Object getItem(int position) {
			return manager.getSelfStockVector().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is built on every call; convertView is not reused.
			LinearLayout row = new LinearLayout(SelfStockEditScreen.this);
			row.setPadding(24, 12, 24, 12);
			SelfStock stock = manager.getSelfStockVector().get(position);
			TextView name = new TextView(SelfStockEditScreen.this);
			name.setText(stock.getName() + "\n" + stock.getCode());
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			Button pin = new Button(SelfStockEditScreen.this);
			pin.setText(stock.getPingTop() ? "取消置顶" : "置顶");
			pin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is fixed when the row is built. Every change triggers a redraw, so
					// the buttons get current positions again.
					togglePin(position);
				}
			});
			row.addView(pin);
			Button delete = new Button(SelfStockEditScreen.this);
			delete.setText("删除");
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deleting shifts the later stocks up by one. The redraw rebinds their
					// positions.
					manager.removeSelfStockByIndex(position);
					notifyDataSetChanged();
				}
			});
			row.addView(delete);
			return row;
		}
	}
}
