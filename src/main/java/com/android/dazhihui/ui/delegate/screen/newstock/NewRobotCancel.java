/*
 * Lists the user's pending orders, fetched with request "18006", and lets the user cancel one with
 * request "18008" after a confirmation dialog. loadedCount, pageSize and totalCount drive paging:
 * the first page asks for 30 rows, and handleResponse keeps asking for pages of 10 until every row
 * is loaded. Both requests share handleResponse, which tells them apart by identity against
 * queryRequest and cancelRequest. A successful cancel clears the list and reloads it from the
 * first row.
 */
package com.android.dazhihui.ui.delegate.screen.newstock;


import com.android.dazhihui.R;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.app.AppState;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.Functions;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class NewRobotCancel extends TradeTabViewBaseFragment {
	private ListView listView;
	private OrderAdapter adapter;
	private List<RobotOrder> orders;
	private View rootView;

	private RequestPacket queryRequest;

	/**
	 * rowCount is the number of rows in the latest page. totalCount is the server total from field
	 * "1289"; handleResponse treats -1 as an unknown total.
	 */
	protected int rowCount = 0;
	protected int totalCount = -1;
	/**
	 * Offset of the next page, sent as "1206", equal to the number of rows appended so far.
	 */
	private int loadedCount = 0;
	private int pageSize;

	/**
	 * The first page is 30 rows; later pages within the same load drop to 10.
	 */
	public NewRobotCancel() {
		AppState.reset();
		pageSize = 30;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getArguments();
		rootView = inflater.inflate(R.layout.trade_new_robot_cancel,null);
		orders  = new Vector<>();
		listView = (ListView)rootView.findViewById(R.id.listview);
		super.afterCreateView();
		return rootView;
	}

	/**
	 * Each time the tab is shown, the list and offset are reset and loading restarts at row 0, so
	 * rows never pile up across visits.
	 */
	@Override
	public void onVisible() {
		orders.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		loadedCount = 0;
		AppState.reset();
		pageSize = 30;
		requestOrders();
	}

	private void requestOrders(){
		// Asks for orders dated from 30 days ago through today, starting at offset loadedCount
		// ("1206") with pageSize rows ("1277").
		TradeResult result = TradeHelper.newRequest("18006").put("1022",TradeHelper.getDate(-30)).put("1023",TradeHelper.getDate(0))
				.put("1214","1").put("1206", "" + this.loadedCount).put("1277", "" + this.pageSize).put("1972","");
		PacketData[] ks = {new PacketData(result.build())};
		this.queryRequest = new RequestPacket(ks);
		this.queryRequest.setListener(this);
		sendRequest(this.queryRequest,true);
	}

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		PacketData data = ((ResponsePacket2)response).packetData;
		if(data != null){
			TradeResult result = TradeResult.parse(data.data);
			if(request == queryRequest){
				if(result.isSuccess()){
					this.rowCount = result.getRowCount();
					this.totalCount = result.getInt("1289");
					// The no-record background appears only when nothing has loaded yet and both
					// the row count and the total are zero or less; any rows still shown are
					// cleared first.
					if(loadedCount == 0 && rowCount <= 0 && totalCount <=0){
						if(adapter != null){
							orders.clear();
							adapter.notifyDataSetChanged();
							listView.scrollTo(0, 0);
						}
						listView.setBackgroundResource(R.drawable.norecord);
						return;
					}
					listView.setBackgroundResource(R.drawable.white_shadow_bg);
					Hashtable[] record = result.rows;
					// Null fields become empty strings, so the adapter never sets null text. index
					// is the row's place within this page, not within the whole list.
					for (int i = 0; i < this.rowCount; i++) {
						RobotOrder ro = new RobotOrder();
						ro.index = i;
						ro.stockName = result.getString(i, "1037") == null ? "" : result.getString(i, "1037").trim();
						ro.stockCode = result.getString(i, "1036") == null ? "" : result.getString(i, "1036").trim();
						ro.billTime = result.getString(i, "1038") == null ? "" : result.getString(i, "1038").trim();
						ro.applyTime = Functions.nonNull(result.getString(i, "6106")) + " " + Functions.nonNull(result.getString(i, "6107"));
						ro.status = Functions.nonNull(result.getString(i, "1043"));
						Hashtable hashtable = record[i];
						// The contract number is read from the raw row table under "1800" and is
						// later sent back to cancel this order.
						ro.contractNo = hashtable.containsKey("1800") && hashtable.get("1800") != null ? (String) hashtable.get("1800") : "";
						orders.add(ro);
					}

					this.loadedCount += this.rowCount;
					// The adapter is created and attached on the first non-empty page; later pages
					// only notify it.
					if (adapter == null) {
						adapter = new OrderAdapter();
						listView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
						listView.scrollTo(0, 0);
					}
					// When the total is unknown, another page is fetched only if this one came
					// back full, for example 30 of 30 rows. When the total is known, fetching goes
					// on while loadedCount is below it. With a total of 45: 30 rows, then 10 (40),
					// then 5 (45), then it stops.
					if (this.totalCount == -1) {
						if (this.rowCount == this.pageSize) {
							this.pageSize =10;
							requestOrders();
						}
					} else if (this.loadedCount < this.totalCount) {
						this.pageSize =10;
						requestOrders();
					}
				}else{
					// On failure, the server's text in "21009" is shown as a centred toast.
					Toast toast = Toast.makeText(getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
			// A successful cancel that returns rows shows the server message "1208", then resets
			// offset and page size and reloads from the first row.
			if(request == cancelRequest){
				if(result.isSuccess()){
					if(result.getRowCount() != 0){
						promptTrade(result.getString(0,"1208"));
						this.loadedCount = 0;
						AppState.reset();
						this.pageSize = 30;
						this.orders.clear();
						adapter.notifyDataSetChanged();
						requestOrders();
					}

				}else{
					Toast toast = Toast.makeText(getActivity(), result.getString("21009"), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		}
	}

	/**
	 * Holds the latest cancel packet so that handleResponse can match its response.
	 */
	RequestPacket cancelRequest;

	/**
	 * There is one listener per row view. getView rewrites its position whenever the view is
	 * recycled, so it always points at the order the row currently shows.
	 */
	final class CancelClickListener implements View.OnClickListener {
		int position;

		@Override
		public final void onClick(View view) {
			// Builds a summary of the order for the dialog. Only the positive button sends the
			// cancel, with that order's contract number.
			if (NewRobotCancel.this.orders != null &&  NewRobotCancel.this.orders.size() != 0) {
				final RobotOrder order = NewRobotCancel.this.orders.get(this.position);
				StringBuilder buf = new StringBuilder();
				buf.append("股票代码:").append(order.stockCode).append("\n");
				buf.append("股票名称:").append(order.stockName).append("\n");
				buf.append("埋单时间:").append(order.billTime).append("\n");
				buf.append("申购时间:").append(order.applyTime).append("\n");
				buf.append("状态:").append(order.status).append("\n");
				ConfirmDialog2 dialog = new ConfirmDialog2();
				dialog.setTitle("撤销");
				dialog.message = buf.toString();
				dialog.setPositiveButton("确定", new ConfirmDialog2.ConfirmListener() {
					@Override
					public final void onListener() {
						NewRobotCancel.this.doCancelOrder(order.contractNo);
					}
				});
				dialog.setNegativeButton(getString(R.string.cancel), 
						new ConfirmDialog2.ConfirmListener() {
							@Override
							public final void onListener() {
							}
						});
				dialog.show(getActivity());
			}
		}
	}

	public final class RobotOrder {
		String contractNo = "";
		int index;
		String stockCode;
		String stockName;
		String billTime;
		String applyTime;
		String status;
	}

	private final class ViewHolder {
		TextView codeView;
		Button cancelButton;
		TextView applyDateView;
		TextView nameView;
		TextView statusView;
		TextView billDateView;
	}

	final class OrderAdapter extends BaseAdapter {
		@Override
		public final int getCount() {
			return NewRobotCancel.this.orders.size();
		}

		@Override
		public final Object getItem(int position) {
			return NewRobotCancel.this.orders.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return (long) position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Uses the ViewHolder pattern. The row's listener is stored under a tag keyed by the
			// cancel button's id, so a recycled row gets back the same listener.
			ViewHolder vh = null;
			CancelClickListener cl = null;
			View rowView = convertView;
			if (rowView == null) {
				rowView = (ViewGroup) NewRobotCancel.this.getActivity().getLayoutInflater()
						.inflate(R.layout.trade_new_robot_cancel_item, null);
				vh = new ViewHolder();
				vh.codeView = (TextView) rowView.findViewById(R.id.code);
				vh.nameView = (TextView) rowView.findViewById(R.id.name);
				vh.billDateView = (TextView) rowView.findViewById(R.id.bill_date);
				vh.applyDateView = (TextView) rowView.findViewById(R.id.apply_date);
				vh.cancelButton = (Button) rowView.findViewById(R.id.cancel);
				vh.statusView = (TextView)rowView.findViewById(R.id.status);
				cl = new CancelClickListener();
				vh.cancelButton.setOnClickListener(cl);
				rowView.setTag(vh);
				rowView.setTag(vh.cancelButton.getId(), cl);
			} else {
				vh = (ViewHolder) rowView.getTag();
				cl = (CancelClickListener) rowView.getTag(vh.cancelButton.getId());
			}
			// Binding is skipped when position is past the end of the list, which leaves the
			// recycled row's old text and listener position in place.
			if (NewRobotCancel.this.orders != null && NewRobotCancel.this.orders.size() > position) {
				vh.nameView.setText(((RobotOrder) NewRobotCancel.this.orders.get(position)).stockName);
				vh.codeView.setText(((RobotOrder) NewRobotCancel.this.orders.get(position)).stockCode);
				vh.billDateView.setText(((RobotOrder) NewRobotCancel.this.orders.get(position)).billTime);
				vh.applyDateView.setText(((RobotOrder) NewRobotCancel.this.orders.get(position)).applyTime);
				vh.statusView.setText(((RobotOrder) NewRobotCancel.this.orders.get(position)).status);
				cl.position = position;
			}
			return rowView;
		}
	}

	/**
	 * Sends "18008" with the contract number under "1800". Keeping the packet in cancelRequest
	 * lets handleResponse pick out its reply.
	 */
	public void doCancelOrder(String no) {
		TradeResult result = TradeHelper.newRequest("18008").put("1800",no);
		PacketData[] ks = {new PacketData(result.build())};
		this.cancelRequest = new RequestPacket(ks);
		this.cancelRequest.setListener(this);
		sendRequest(this.cancelRequest,true);
	}
}
