package com.android.dazhihui.ui.delegate.screen.area2;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.ui.delegate.TradeStub;
import com.android.dazhihui.ui.delegate.model.screen.TradeTableBaseFragment;
import com.android.dazhihui.ui.delegate.screen.otc.OtcInstitutionList;
import com.android.dazhihui.ui.delegate.screen.otc.OtcProductQueryGuoSheng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** B4: the OTC institution list and the product query tabs read the server's lists. */
@RunWith(RobolectricTestRunner.class)
public class OtcTest {

    @Test
    public void institutionsAndProducts() throws Exception {
        Area2.loggedIn();
        OtcInstitutionList list = Area2.open(OtcInstitutionList.class, new Bundle());
        ListView view = (ListView) list.findViewById(R.id.listView);
        TradeStub.await("institutions", () -> view.getAdapter() != null && view.getAdapter().getCount() == 2);
        assertEquals("1.\u56fd\u76db\u8bc1\u5238\u67dc\u53f0\u5e02\u573a", view.getAdapter().getItem(0));

        OtcProductQueryGuoSheng products = Area2.open(OtcProductQueryGuoSheng.class, new Bundle());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        TradeTableBaseFragment onSale = (TradeTableBaseFragment) products.getSupportFragmentManager().getFragments().get(0);
        TradeStub.await("products", () -> onSale.tableLayout != null && onSale.tableLayout.getDataModel().size() == 3);
    }
}
