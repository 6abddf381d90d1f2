/*
 * Loads the program list for one title and shows it in FinanceProgramAdapter. Creating the view
 * sends a query with code 1, and FinanceMain sends it again when its refresh is tapped.
 * handleResponse parses the JSON reply into FmVo and maps each entry to an FmItem. It keeps only
 * entries whose program name equals the title argument, then refreshViews sorts that list and
 * binds or updates the adapter. Replies are matched to requests by object identity against the
 * stored request fields.
 */
package com.pelnotra.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.dazhihui.R;
import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabViewBaseFragment;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.util.NumberUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnotra.FinanceProgramAdapter;
import com.pelnotra.bean.FmItem;
import com.pelnotra.bean.FmVo;
import com.pelnotra.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FinanceProgramFragment extends TradeTabViewBaseFragment {

    private LinearLayout norecord_ll;
    private String title;

    private ListView fp_listview;
    private FinanceProgramAdapter financeProgramAdapter;

    /**
     * On each parsed reply this is replaced with a new list rather than appended to.
     */
    private List<FmItem> fmItemList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fp_layout, null);
        findViews(view);
        initData();
        super.afterCreateView();
        return view;
    }

    private void findViews(View v) {
        norecord_ll = (LinearLayout) v.findViewById(R.id.norecord_ll);
        fp_listview = (ListView) v.findViewById(R.id.fp_listview);
    }

    private void initData(){
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.fm_footer_view, null);
        fp_listview.addFooterView(footView);
        Bundle b = getArguments();
        if (b != null){
            title = b.getString("title", "");
        }
        // The list is shown and the empty-state panel hidden before any data arrives.
        norecord_ll.setVisibility(View.GONE);
        fp_listview.setVisibility(View.VISIBLE);

        // The query is sent as soon as the view exists, so the list fills in when the reply comes
        // back.
        sendQueryFM();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // The adapter is null until the first reply has been shown, so early visibility events are
        // skipped.
        if (financeProgramAdapter != null){
            financeProgramAdapter.initData();
            financeProgramAdapter.notifyDataSetChanged();
        }
    }

    public FinanceProgramAdapter getFinanceAdapter(){
        return financeProgramAdapter;
    }

    /**
     * Each send overwrites its field, so a reply to an earlier send of the same kind no longer
     * matches in handleResponse.
     */
    private SimpleRequest request900103;
    private SimpleRequest request900107;
    private SimpleRequest request900108;

    public void sendPlayFM(Map<String, String> params){
        request900103 = Utils.sendXCFMRequst(0, params, this);
    }

    public void sendQueryFM(){
        request900107 = Utils.sendXCFMRequst(1, null, this);
    }

    public void sendDownloadFM(Map<String, String> params){
        request900108 = Utils.sendXCFMRequst(2, params, this);
    }

    @Override
    public void handleResponse(Request request, Response response) {
        // Replies of any other response type are ignored.
        if(response instanceof ByteResponse){
            if(request == request900103){

            }else if(request == request900107){
                ByteResponse resp = (ByteResponse) response;
                if (resp == null) {
                    for (int i = 0; i < FMMain.columnLists.size(); i++) {
                        if(FMMain.columnLists.keyAt(i).equals(title)){
                            fmItemList = FMMain.columnLists.valueAt(i);
                            break;
                        }
                    }
                    refreshViews();
                    return;
                }
                // The bytes are decoded with the platform default charset.
                String json = new String(resp.data);
                Functions.logError();
                Gson gson = new Gson();
                // Gson returns null for empty input and throws on malformed JSON. The null check
                // below covers only the first case.
                FmVo fmVo = gson.fromJson(json, new TypeToken<FmVo>() {}.getType());
                if(fmVo != null && fmVo.getRs() != null){
                    int rsSize = fmVo.getRs().size();
                    List<FmVo.RsBean> tempList = fmVo.getRs();
                    // 把信息包装到Vo中
                    fmItemList = new ArrayList<>();
                    FmVo.RsBean rsBeanTmp;
                    FmItem item = null;
                    // Every entry is converted, but only matches are kept. For example, with title
                    // "Morning" and three entries of which two are named "Morning", the list ends
                    // with two items.
                    for (int i = 0; i < rsSize; i++) {
                        rsBeanTmp = tempList.get(i);
                        item = new FmItem();
                        item.fm_prog_id = rsBeanTmp.getFm_prog_id();
                        item.fm_audio_id = rsBeanTmp.getFm_audio_id();
                        item.title = Functions.nonNull(rsBeanTmp.getFm_prog_name());
                        item.content = Functions.nonNull(rsBeanTmp.getDraft());
                        item.imgUrl = Functions.nonNull(rsBeanTmp.getFm_img_url());
                        item.progImgUrl = Functions.nonNull(rsBeanTmp.getFm_program_img());
                        item.realDuration = NumberUtils.parseInt(rsBeanTmp.getDuration());
                        item.time = Utils.getFormalTime(rsBeanTmp.getDuration());
                        item.publish_time = rsBeanTmp.getPublish_time();
                        item.upDate = Utils.millisToDate(item.publish_time);
                        item.detail = Functions.nonNull(rsBeanTmp.getFm_audio_title());
                        item.intruduce = Functions.nonNull(rsBeanTmp.getIntruduce());
                        item.listen_num = rsBeanTmp.getPlay_count();

                        item.playUrl = Functions.nonNull(rsBeanTmp.getAudio_play_url());

                        item.lecturer = Functions.nonNull(rsBeanTmp.getLecturer());

                        // Computed last because it receives the whole item, after its title, play
                        // URL and other fields are filled.
                        item.fileName = Utils.getMusicName(item);

                        // An entry with a null program name never matches.
                        if(rsBeanTmp.getFm_prog_name() != null && rsBeanTmp.getFm_prog_name().equals(title)){
                            fmItemList.add(item);
                        }
                    }
                    // This also runs when no entry matched, so the adapter then receives an empty
                    // list.
                    refreshViews();
                }
            }
        }
    }

    private void refreshViews(){
        // Stays null until a reply has been parsed, and then nothing is bound.
        if(fmItemList != null){
            //sorts
            Utils.sortList(fmItemList, 1);
            if (financeProgramAdapter == null){
                // The adapter is created and bound once. Later replies only swap its data and
                // trigger a redraw.
                financeProgramAdapter = new FinanceProgramAdapter(getActivity(), this, fmItemList);
                fp_listview.setAdapter(financeProgramAdapter);
            }else {
                financeProgramAdapter.setDataList(fmItemList);
                financeProgramAdapter.notifyDataSetChanged();
            }
        }
    }
}
