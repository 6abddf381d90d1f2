/*
 * Lists the distinct vote codes for one account and opens the voting screen for the chosen one.
 * init reads the account number from the "num" extra and sends a single query. handleResponse
 * turns the reply into voteCodes, and both VoteCodeAdapter and the item click read that array by
 * position. A click passes the chosen code and the same account number on to VoteMainScreen.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.RequestPacket;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.ResponsePacket2;
import com.android.dazhihui.ui.delegate.model.PacketData;
import com.android.dazhihui.ui.delegate.model.TradeHelper;
import com.android.dazhihui.ui.delegate.model.TradeResult;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.R;

import java.util.Vector;

/**
 * 投票代码选择
 */
public class VoteCodeChoiceNew extends DelegateBaseActivity implements
		DzhHeader.ChildClickListener,DzhHeader.TitleListener {
	private DzhHeader header;
	private ListView listView;
	private LinearLayout container;
	
	/**
	 * Null until a reply with rows arrives; the adapter is created only after it is filled.
	 */
	private String[] voteCodes;
	private String accountNum;
	
	private LayoutInflater inflater;
	private RequestPacket voteRequest;

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.votestockchoice);
		header = (DzhHeader) findViewById(R.id.mainmenu_upbar);
		listView = (ListView) findViewById(R.id.listview);
		container = (LinearLayout) findViewById(R.id.ll);
		

		header.setListeners(this, this);
		inflater = LayoutInflater.from(this);
		// The intent must carry extras with a "num" entry, since that value goes straight into the
		// query.
		accountNum = this.getIntent().getExtras().getString("num");
		
		TradeResult voteTrade = TradeHelper.newRequest("12882");
		voteTrade.put("6075", accountNum).put("6077", 0).put("1026", "1").put("2315", "0");
		PacketData[] sendData = new PacketData[] {
				new PacketData(voteTrade.build())
		};
		
		voteRequest = new RequestPacket(sendData);
		registRequestListener(voteRequest);
		sendRequest(voteRequest,true);
	}

	@Override
	public void onOptionMenuSelect(int itemId) {
		
	}
	

	@Override
	public void handleResponse(Request request, Response response) {
		super.handleResponse(request, response);
		
		if (request == voteRequest) {
			
			ResponsePacket2 responsePacket2 = (ResponsePacket2)response;
			PacketData packetData = responsePacket2.packetData;
			if (PacketData.isValid(packetData, VoteCodeChoiceNew.this)) {
				
				TradeResult tradeResult = TradeResult.parse(packetData.data);
				// A failed reply shows the server message and leaves the list as it was.
				if (!tradeResult.isSuccess()) {
					promptTrade(tradeResult.getString("21009"));
					return;
				}
				
				final int rows = tradeResult.getRowCount();
				
				// No rows shows the no-record background instead of a list.
				if (rows == 0) {
					container.setBackgroundResource(R.drawable.norecord);
				}else {
					Vector<String> filterVoteCodes = new Vector<String>();
					// Keeps each non-blank value of field 1036 once, trimmed, in first-seen order:
					// rows " A", "A", "" and "B" give A, B.
					for (int i = 0; i < rows; i++) {
						
						String tmpString = tradeResult.getString(i, "1036");
						if (tmpString != null && !tmpString.trim().equals("") && !filterVoteCodes.contains(tmpString.trim())) {
							filterVoteCodes.add(tmpString.trim());
						}
					}
					
					voteCodes = new String[filterVoteCodes.size()];
					for (int i = 0; i < filterVoteCodes.size(); i++) {
						voteCodes[i] = filterVoteCodes.get(i).toString();
					}
					
					VoteCodeAdapter adapter = new VoteCodeAdapter();
					listView.setAdapter(adapter);
					
					// The position indexes voteCodes directly because the adapter shows the array
					// in order.
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							
							Bundle bundle = new Bundle();
							bundle.putString("votecode", voteCodes[position]);
							bundle.putString("num", accountNum);
							startActivity(VoteMainScreen.class, bundle);
						}
					});
				}
			}
			
		}
		
		
	}
	
	/**
	 * ItemHolder caches the label so recycled rows skip findViewById.
	 */
	final class VoteCodeAdapter extends BaseAdapter {
		
		private final class ItemHolder {
			TextView label;
		}
		
		@Override
		public int getCount() {
			
			return voteCodes.length;
		}

		@Override
		public Object getItem(int position) {
			
			return voteCodes[position];
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ItemHolder holder = null;
			
			// A row is inflated only when there is no view to recycle; otherwise the holder stored
			// in its tag is reused.
			if (convertView == null) {
				
				convertView = inflater.inflate(R.layout.vote_stock_choose_item, null);
				holder = new ItemHolder();
				holder.label = (TextView) convertView.findViewById(R.id.tv);

				convertView.setTag(holder);
			}else {
				
				holder = (ItemHolder) convertView.getTag();
			}
			
			holder.label.setText(voteCodes[position]);

			return convertView;
		}
	}
	
	/**
	 * Header tag 0 closes the screen; every path returns false.
	 */
	@Override
	public boolean OnChildClick(View v) {
		int tag = (Integer) v.getTag();
		if (tag == 0) {
			finish();
			return false;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject object) {
		object.style=40;
		object.title="投票代码选择";
		object.listener=this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header=header;
	}
	@Override
	protected void changeLookFace(LookFace lookface) {
		super.changeLookFace(lookface);
		header.refreshLookFace();
	}
}
