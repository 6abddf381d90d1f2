/*
 * Hosts either a news list fragment or a bulletin list fragment, chosen by the screenType extra,
 * under a header whose buttons close the screen, refresh the news list or open stock search. init
 * reads the intent extras, adds the fragment in one transaction, and then sets the header
 * listeners, which take their title style, text and refresh icon from the same extras.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/***
 * 更多分类页面，分两类：新闻、公告
 * 
 */

public class MoreNewsListScreen extends BaseActivity {
	private String name;// 标题名称
	private int screenType;// 0--新闻; 1--公告
	private int type;
	private String url; // 资讯url
	private DzhHeader header;// 头部信息栏
	private NewsListFragment newsFragment;
	private BulletinListFragment bulletinFragment;

	@Override
	public void init(Bundle icicle) {
		setContentView(R.layout.more_news_list_layout);
		Intent i = getIntent();
		name = i.getStringExtra("name");
		// type defaults to 1 and screenType to 0, so an intent without these extras opens the news
		// list.
		type = i.getIntExtra("type", 1);
		screenType = i.getIntExtra("screenType", 0);
		url = i.getStringExtra("url");
		header = (DzhHeader) findViewById(R.id.customHeader);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A screenType other than 0 or 1 adds no fragment, and the empty transaction is still
		// committed.
		if (screenType == 0) {// 资讯
			newsFragment = NewsListFragment.newInstance(type, url, name,
					false);
			newsFragment.header = header;
			ft.add(R.id.myFragment, newsFragment);
		} else if (screenType == 1) {
			bulletinFragment = new BulletinListFragment();
			ft.add(R.id.myFragment, bulletinFragment);
		}
		ft.commit();

		header.setListeners(this, new DzhHeader.TitleListener() {
			@Override
			public void getTitle(DzhHeader dzhHeader) {
			}

			@Override
			public void createTitleObj(Context context, DzhHeader.TitleObject title) {
				if (screenType == 0) {
					title.style = 8744;
				} else if (screenType == 1) {
					title.style = 8232;
				}
				title.title = name;
				title.rightIcon = context.getResources().getDrawable(
						R.drawable.icon_refresh);
				title.listener = new DzhHeader.ChildClickListener() {

					@Override
					public boolean OnChildClick(View view) {
						// Tag 0 closes the screen, 2 reloads the news fragment and 3 opens stock
						// search; every click reports itself as handled.
						switch ((Integer) view.getTag()) {
						case 0:
							finish();
							break;
						case 2:
							newsFragment.refresh();
							break;
						case 3:
							Intent intent = new Intent(getApplicationContext(),
									SearchStockScreen.class);
							startActivity(intent);
							break;
						}
						return true;
					}
				};

			}
		});
	}

	@Override
	protected void changeLookFace(LookFace id) {
		// The header is redrawn after the base class applies the new look.
		super.changeLookFace(id);
		header.refreshLookFace();
	}
}
