/*
 * Backs a list of downloaded FM audio items, read from and written back to the file cache under
 * FM_DOWNLOAD_MUSIC as a LinkedHashMap keyed by play URL. Loading drops entries whose audio file
 * no longer exists and saves the pruned map. It then either sorts the remaining items or asks the
 * fragment to show its empty state. Each row shows item details, a new badge and a playing
 * animation. Tapping a row plays or pauses it through FMAudioManager, while the delete icon asks
 * for confirmation before removing the file, the cache entry and the row. The context is cast to
 * BaseActivity throughout, and to FinanceMain when the last item is deleted.
 */
package com.pelnotra;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.ui.screen.BaseActivity;
import com.android.dazhihui.ui.widget.MusicTitleView;
import com.android.dazhihui.ui.widget.ConfirmDialog2;
import com.android.dazhihui.util.FileCache;
import com.android.dazhihui.R;
import com.pelnotra.bean.FmItem;
import com.pelnotra.ui.FinanceDownloadFragment;
import com.pelnotra.ui.FinanceMain;
import com.pelnotra.ui.music.FMAudioManager;
import com.pelnotra.ui.widget.AudioColumnView;
import com.pelnotra.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FinanceDownloadAdapter extends BaseAdapter {
    private Context context;
    private FinanceDownloadFragment fragment;
    /**
     * Rows shown by the list; refreshData rebuilds it from downMusicMap, and deleteMusic keeps the
     * two in step.
     */
    private List<FmItem> downloadList;
    /**
     * 保存已下载的文件
     */
    private Map<String, FmItem> downMusicMap = new LinkedHashMap<String, FmItem>();

    /**
     * 两个小时
     */
    private static final long TWO_HOURS_MILLIS = 1000 * 60 * 60 * 2;

    /**
     * Message code sent to delSucHandler after a successful delete.
     */
    private static final int DELLOAD_SUC = 0;

    public FinanceDownloadAdapter(Context context, FinanceDownloadFragment financeDownloadFragment) {
        this.context = context;
        this.fragment = financeDownloadFragment;
        // Loading in the constructor ensures downloadList is set before the list first asks for
        // getCount.
        initData();
    }

    public void initData() {
        readMusicData();
    }

    /**
     * 读取本地缓存的文件
     */
    @SuppressWarnings("unchecked")
    private void readMusicData() {
        // A null cache leaves the current map in place (empty on first use), and refreshData still
        // runs, so the list and the empty state are always built.
        LinkedHashMap<String, FmItem> tMap = (LinkedHashMap<String, FmItem>) FileCache.readCache((BaseActivity) context, "FM_DOWNLOAD_MUSIC");
        if (tMap != null) {
            downMusicMap.clear();
            downMusicMap.putAll(tMap);
        }
        refreshData();
    }

    /**
     * 刷新显示文件列表数据
     */
    private void refreshData() {
        downloadList = new ArrayList<FmItem>();
        FmItem tMusic;
        // 遍历副本，以便在循环中移除不存在的文件
        for (Map.Entry<String, FmItem> entry : new ArrayList<Map.Entry<String, FmItem>>(downMusicMap.entrySet())) {
            String key = entry.getKey();
            tMusic = entry.getValue();
            if (key != null) {
                if (Utils.isMusicExsit(tMusic)) {
                    downloadList.add(tMusic);
                } else {
                    // A missing file drops the entry stored under the item's playUrl, the same key
                    // deleteMusic removes by.
                    downMusicMap.remove(tMusic.playUrl);
                }
            }
        }
        // Writes the pruned map back, so later reads skip the missing files.
        saveMusicData();
        if (downloadList.size() <= 0) {
            fragment.showNorecord();
        } else {
            //排序
            Utils.sortList(downloadList, 2);
        }
    }


    private void saveMusicData() {
        FileCache.writeCache((BaseActivity) context, "FM_DOWNLOAD_MUSIC", (LinkedHashMap<String, FmItem>) downMusicMap);
    }

    public int getCount() {
        return downloadList.size();
    }

    public Object getItem(int position) {
        return downloadList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fp_item, null);
            holder.title_tv = (MusicTitleView) convertView.findViewById(R.id.title_tv);
            holder.acv = (AudioColumnView) convertView.findViewById(R.id.acv);
            holder.date_tv = (TextView) convertView.findViewById(R.id.date_tv);
            holder.listen_tv = (TextView) convertView.findViewById(R.id.listen_tv);
            holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
            holder.new_iv = (ImageView) convertView.findViewById(R.id.new_iv);
            holder.download_state_iv = (ImageView) convertView.findViewById(R.id.download_state_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 需要显示的音频
        final FmItem fmItem = downloadList.get(position);

        // 设置数据
        holder.title_tv.setText(fmItem.detail);
        holder.date_tv.setText(fmItem.upDate);
        holder.listen_tv.setText(fmItem.listen_num + "人");
        holder.time_tv.setText(fmItem.time);
        // TWO_HOURS_MILLIS is 1000*60*60*2 = 7,200,000. An item published 90 minutes ago differs
        // by 5,400,000 and gets the badge. Because publish_time is compared with
        // System.currentTimeMillis, it must be in epoch milliseconds.
        if ((System.currentTimeMillis() - fmItem.publish_time) <= TWO_HOURS_MILLIS) {
            holder.new_iv.setVisibility(View.VISIBLE);
        } else {
            holder.new_iv.setVisibility(View.GONE);
        }

        // Rows are recycled, so both branches set colour, animation state and visibility;
        // otherwise a row would keep the previous item's look.
        if (Utils.isPlaying(fmItem)) {
            holder.title_tv.setTextColor(context.getResources().getColor(R.color.nodebar_textcolor_blue));
            setAudioView(holder.title_tv, holder.acv);
            holder.acv.start();
            holder.acv.setVisibility(View.VISIBLE);
        } else {
            holder.title_tv.setTextColor(context.getResources().getColor(R.color.indexColor));
            holder.acv.stop();
            holder.acv.setVisibility(View.GONE);
        }
        // 显示删除按钮
        holder.download_state_iv.setImageResource(R.drawable.program_delete);
        holder.download_state_iv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isConfirmDel(fmItem);
            }
        });

        // item点击事件
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Tapping the playing item toggles pause. Any other item becomes current, with the
                // whole downloaded list installed as the play queue before it starts.
                if (Utils.isPlaying(fmItem)) {
                    FMAudioManager.getInstance().playOrPauseFM();
                } else {
                    FmItem curFm = FMAudioManager.getInstance().getCurrentFm();
                    // The request is sent only when switching to a different item, compared by
                    // equals with the manager's current item.
                    if (!fmItem.equals(curFm)) {
                        Utils.sendXCFMRequst(0, Utils.getIdMap(fmItem.fm_prog_id, fmItem.fm_audio_id),
                                (BaseActivity) context);
                    }
                    FMAudioManager.getInstance().setMusicList(downloadList);
                    FMAudioManager.getInstance().playFmItem(fmItem);
                }
            }
        });

        return convertView;
    }

    /**
     * 设置跳动的音频View到Title的后面
     */
    private void setAudioView(final MusicTitleView titile, final AudioColumnView audioView) {
        // Posting delays the placement until the title has been laid out, so getX, getBottom and
        // the animation's height hold real values. The animation sits 10 px after the title's
        // getLastX offset and 4 px above its bottom.
        titile.post(new Runnable() {
            public void run() {
                audioView.setX(titile.getX() + titile.getLastX() + 10);
                audioView.setY(titile.getBottom() - audioView.getHeight() - 4);
            }
        });
    }

    class ViewHolder {
        MusicTitleView title_tv;
        AudioColumnView acv;
        TextView date_tv, listen_tv, time_tv;
        ImageView new_iv, download_state_iv;

    }

    /**
     * 是否删除已下载的音频文件
     */
    private void isConfirmDel(final FmItem downloadFm) {
        // The delete runs only on confirm; the cancel button has no listener and just closes the
        // dialog.
        ConfirmDialog2 dialog = new ConfirmDialog2();
        dialog.setTitle(context.getResources().getString(R.string.warn));
        dialog.message = "是否删除" + downloadFm.detail + "？";
        dialog.setPositiveButton(context.getResources().getString(R.string.confirm), new ConfirmDialog2.ConfirmListener() {
            @Override
            public void onListener() {
                deleteMusic(downloadFm);
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.cancel), null);
        dialog.show((BaseActivity) context);
    }

    /**
     * 删除已下载的音频
     */
    private void deleteMusic(FmItem fMusic) {
        // Nothing changes when the file deletion reports failure. On success, the map entry, the
        // row and the saved cache are updated before the message is posted.
        if (Utils.deleteMusic(fMusic)) {
            downMusicMap.remove(fMusic.playUrl);
            downloadList.remove(fMusic);
            saveMusicData();
            // Routing through delSucHandler runs the toast and the list refresh on that handler's
            // looper.
            delSucHandler.sendEmptyMessage(DELLOAD_SUC);
        }
    }

    /**
     * 删除成功后提示并刷新列表
     */
    private Handler delSucHandler = new Handler() {
        // The Handler is built with the no-argument constructor, so it uses the looper of the
        // thread that created the adapter.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DELLOAD_SUC:
                    Toast.makeText(context, "已删除", Toast.LENGTH_SHORT).show();
                    // With rows left, the list is redrawn; when the last one is gone, the current
                    // fragment of FinanceMain is asked to show its empty state instead.
                    if (downloadList.size() > 0) {
                        notifyDataSetChanged();
                    } else {
                        ((FinanceDownloadFragment) ((FinanceMain) context).getCurrentFragment()).showNorecord();
                    }
                    break;
            }
        }

    };
}
