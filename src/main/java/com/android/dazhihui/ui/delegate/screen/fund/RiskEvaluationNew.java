/*
 * Entry screen of the risk questionnaire. Two radio buttons choose the investor kind, starting
 * from the static accountType. On start, the choice is written back to accountType, and the "type"
 * and "otcinstitutioncode" extras are passed on to ApproriatenessTest as "category" and
 * "otcinstitutioncode". This screen then closes. The header's child tagged 0 also closes it.
 */
package com.android.dazhihui.ui.delegate.screen.fund;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.DelegateBaseActivity;
import com.android.dazhihui.ui.screen.LookFace;
import com.android.dazhihui.ui.widget.DzhHeader;

/**
 * 风险测评 entry: the customer picks the investor kind (accountType, sent as 1350 by the
 * questionnaire: 0 个人, 1 机构) and starts the questionnaire. "type" is the questionnaire
 * category (1 stock, 2 fund, 7 OTC with "otcinstitutioncode").
 */
public class RiskEvaluationNew extends DelegateBaseActivity implements DzhHeader.ChildClickListener,
		DzhHeader.TitleListener {
	/**
	 * Static, so it lasts for the process. It preselects the next visit and carries the choice to
	 * the questionnaire.
	 */
	public static int accountType = 0;
	private DzhHeader header;

	@Override
	protected void init(Bundle savedInstanceState) {
		super.init(savedInstanceState);
		final Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		header = new DzhHeader(this);
		root.addView(header);
		TextView tip = new TextView(this);
		tip.setText("请选择投资者类别后开始风险承受能力测评");
		root.addView(tip);
		final RadioGroup group = new RadioGroup(this);
		String[] kinds = {"个人投资者", "机构投资者"};
		for (int i = 0; i < kinds.length; i++) {
			RadioButton button = new RadioButton(this);
			// Ids are the index plus 1, so 个人 is 1 and 机构 is 2. accountType 1 checks id 2 at the
			// next line.
			button.setId(i + 1);
			button.setText(kinds[i]);
			group.addView(button);
		}
		group.check(accountType + 1);
		root.addView(group);
		Button start = new Button(this);
		start.setText("开始测评");
		start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only id 2 gives 1. Any other id, including no selection (-1), gives 0.
				accountType = group.getCheckedRadioButtonId() == 2 ? 1 : 0;
				Bundle bundle = new Bundle();
				// A missing "type" defaults to 2, the fund questionnaire.
				bundle.putInt("category", extras.getInt("type", 2));
				bundle.putString("otcinstitutioncode", extras.getString("otcinstitutioncode"));
				startActivity(ApproriatenessTest.class, bundle);
				// This screen closes once the questionnaire starts, so Back from the questionnaire
				// does not return here.
				finish();
			}
		});
		root.addView(start);
		setContentView(root);
		header.setListeners(this, this);
	}

	@Override
	public boolean OnChildClick(View v) {
		if ((Integer) v.getTag() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void createTitleObj(Context context, DzhHeader.TitleObject obj) {
		obj.style = DzhHeader.STYLE_BACK | DzhHeader.STYLE_TITLE;
		obj.title = "风险测评";
		obj.listener = this;
	}

	@Override
	public void getTitle(DzhHeader header) {
		this.header = header;
	}

	@Override
	protected void changeLookFace(LookFace lookFace) {
		super.changeLookFace(lookFace);
		header.refreshLookFace();
	}
}
