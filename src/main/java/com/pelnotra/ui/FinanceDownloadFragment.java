/*
 * Shows a list for the download tab through FinanceDownloadAdapter, swapping between an
 * empty-state panel and the list. onCreateView binds views, wires a button that switches the host
 * activity to tab index 1, adds a footer, and builds the adapter, in that order. Each time the tab
 * becomes visible again, onVisible has the existing adapter reload its data and redraw. Play and
 * download requests go through Utils with codes 0 and 2, and handleResponse ignores every reply.
 */
package com.pelnotra.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.pelnotra.FinanceDownloadAdapter;
import com.pelnotra.util.Utils;

import java.util.Map;

public class FinanceDownloadFragment extends TradeTabViewBaseFragment {

    private LinearLayout norecord_ll;
    private TextView goto_program_tv;

    private String title;

    private ListView fp_listview;
    private FinanceDownloadAdapter financeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fp_layout, null);
        findViews(view);
        registerListener();
        initData();
        // findViews has to run before registerListener and initData, because both dereference the
        // view fields it assigns.
        super.afterCreateView();
        return view;
    }

    private void findViews(View v) {
        norecord_ll = (LinearLayout) v.findViewById(R.id.norecord_ll);
        goto_program_tv = (TextView) v.findViewById(R.id.goto_program_tv);
        fp_listview = (ListView) v.findViewById(R.id.fp_listview);
    }

    private void registerListener(){
        goto_program_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //gotoProgram
                FinanceMain main = (FinanceMain)getActivity();
                // The cast requires the hosting activity to be FinanceMain; any other host throws
                // ClassCastException here. Index 1 is also the tab FinanceMain opens on first.
                main.gotoTab(1);
            }
        });
    }

    private void initData(){
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.fm_footer_view, null);
        // The footer is added before refreshViews calls setAdapter, which older ListView versions
        // require.
        fp_listview.addFooterView(footView);
        Bundle b = getArguments();
        if (b != null){
            // Falls back to an empty string when the key is absent; with no arguments at all,
            // title stays null.
            title = b.getString("title", "");
        }
        // refreshViews calls showRecord straight after this, so the empty-state panel is hidden
        // again before the first draw.
        showNorecord();
        refreshViews();
    }

    public void showNorecord(){
        norecord_ll.setVisibility(View.VISIBLE);
        fp_listview.setVisibility(View.GONE);
    }

    public void showRecord(){
        norecord_ll.setVisibility(View.GONE);
        fp_listview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The adapter is null until refreshViews has run, so a visibility event before that does
        // nothing.
        if (financeAdapter != null){
            showRecord();
            financeAdapter.initData();
            financeAdapter.notifyDataSetChanged();
        }
    }

    public FinanceDownloadAdapter getFinanceAdapter(){
        return financeAdapter;
    }

    private SimpleRequest request900103;
    private SimpleRequest request900108;

    /**
     * The returned request is kept in a field so a reply could be matched to it by identity.
     */
    public void sendPlayFM(Map<String, String> params){
        request900103 = Utils.sendXCFMRequst(0, params, this);
    }

    public void sendDownloadFM(Map<String, String> params){
        request900108 = Utils.sendXCFMRequst(2, params, this);
    }

    @Override
    public void handleResponse(Request request, Response response) {

    }

    public void refreshViews(){
        showRecord();
        // The adapter is built once and reused; later calls only rebind it and request a redraw.
        if (financeAdapter == null){
            financeAdapter = new FinanceDownloadAdapter(getActivity(), this);
        }
        fp_listview.setAdapter(financeAdapter);
        financeAdapter.notifyDataSetChanged();
    }
}
