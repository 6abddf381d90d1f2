/*
 * Menu for shareholder-meeting voting with three entries: joining a vote, querying results and the
 * password service. The password entry is made visible only for a fixed set of broker ids. The
 * query entry opens one of two screens, also chosen by broker id.
 */
package com.android.dazhihui.ui.delegate.screen.vote;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.delegate.screen.trade.TradeQueryActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.R;

/**
 * 投票相关菜单
 */
public class VoteMenu extends DelegateBaseActivity implements View.OnClickListener, DzhHeader.ChildClickListener, DzhHeader.TitleListener{

	private DzhHeader header;
	
	private ImageView voteImage;
	private ImageView queryImage;
	
	//密码服务
	private ImageView passwordImage;
	

	@Override
	public void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		setContentView(R.layout.votemenu_layout);
		
		header = (DzhHeader) findViewById(R.id.addTitle);
		
		voteImage = (ImageView) findViewById(R.id.img_vote);
		queryImage = (ImageView) findViewById(R.id.img_vote_query);
		
		passwordImage = (ImageView) findViewById(R.id.img_password_service);
		
		// Only ever sets VISIBLE; for other brokers the entry keeps the visibility given by the
		// layout.
		if (AppUtil.getBrokerId() == 8662 || AppUtil.getBrokerId() == 8657 || AppUtil.getBrokerId() == 8660 || AppUtil.getBrokerId() == 8628
				|| AppUtil.getBrokerId() == 8646 || AppUtil.getBrokerId() == 8659 || AppUtil.getBrokerId() == 8626 || AppUtil.getBrokerId() == 8617) {
			
			passwordImage.setVisibility(View.VISIBLE);
		}
		
		//点击事件
		voteImage.setOnClickListener(this);
		queryImage.setOnClickListener(this);
		passwordImage.setOnClickListener(this);
		
		header.setListeners(this, this);
		
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.img_vote) {//参加网络投票
			
			startActivity(VoteShareholderMeetingChioceScreen.class);
			
		}else if (v.getId() == R.id.img_vote_query) {//网络投票查询
			
			// Broker 8617 gets the tabbed VoteResultScreen. Every other broker gets the generic
			// TradeQueryActivity for query 12886, the category VoteResultScreen gives its
			// Vote_DRTP tab.
			if (AppUtil.getBrokerId() == 8617) {
				startActivity(VoteResultScreen.class);
			}else {
				Bundle bundle = new Bundle();
				bundle.putInt("id_Mark", 12886);
				bundle.putInt("mark_type", 1);
				bundle.putString("name_Mark", "网络投票结果查询");
				startActivity(TradeQueryActivity.class, bundle);
			}
			
		}else if (v.getId() == R.id.img_password_service) {//密码服务
			
			startActivity(PasswordService.class);
		}
	}

	@Override
	public boolean OnChildClick(View v) {
		// Header tag 0 closes the menu; every path returns false.
		int tag = (Integer) v.getTag();
		if (tag == 0) {
			finish();
			return false;
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject object) {
		
		String title=getResources().getString(R.string.TradeMenu_VoteShareholderMeeting);
		object.style = 40;
		object.title = title;
		object.listener = this;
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
