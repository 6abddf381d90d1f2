/*
 * Hosts the finance screen's tabs, which are a detail tab, a program list and a downloads tab, all
 * configured from the launching intent's title, url and intruduce extras. findViews puts a header
 * image loaded from url above the tabs and scales it to the screen width. A broadcast receiver
 * listens for a music action from init until onDestroy. On each broadcast it updates the play
 * layout and redraws the adapter of whichever program or download tab is current. The title bar
 * shows a refresh icon only on the program tab, and a click with tag 3 makes that tab query again.
 */
package com.pelnotra.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.dazhihui.R;
import com.android.dazhihui.Dazhihui;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.ui.delegate.model.screen.TradeTabBaseActivity;
import com.android.dazhihui.ui.screen.BaseFragment;
import com.android.dazhihui.ui.widget.DzhHeader;
import com.android.dazhihui.ui.widget.image.ImageLoader;
import com.pelnotra.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

/**
 * 财经
 */
public class FinanceMain extends TradeTabBaseActivity {

    private String mTitle;
    private String url;
    private String intruduce;

    private ImageView topIv;

    /**
     * Only the fragment shown at broadcast time is redrawn. The other tab picks up changes through
     * its own onVisible when it is shown.
     */
    private BroadcastReceiver mFMReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("com.android.dazhihui.MUSIC")){
                Bundle bd = intent.getExtras();
                bd.getInt("status");
                BaseFragment currentFragment = getCurrentFragment();
                FinanceProgramFragment programFragment = null;
                FinanceDownloadFragment downloadFragment = null;
                if (currentFragment instanceof FinanceProgramFragment){
                    programFragment = (FinanceProgramFragment)currentFragment;
                }else if(currentFragment instanceof FinanceDownloadFragment){
                    downloadFragment = (FinanceDownloadFragment)currentFragment;
                }
                // Runs on every matching broadcast, whichever tab is current.
                getFm_play_layout().updatePlayState();
                if (programFragment != null && programFragment.getFinanceAdapter() != null){
                    programFragment.getFinanceAdapter().notifyDataSetChanged();
                }

                if (downloadFragment != null && downloadFragment.getFinanceAdapter() != null){
                    downloadFragment.getFinanceAdapter().notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void init(Bundle savedInstanceState) {
        // The extras are read before super.init, so mTitle, url and intruduce are already set for
        // any override the base class calls during init.
        initData();
        super.init(savedInstanceState);
        setIsShowUnderline(true);
        // 显示底部悬浮球
        setIsShowFMBottom(true);

        //register receiver
        IntentFilter f = new IntentFilter();
        f.addAction("com.android.dazhihui.MUSIC");
        // The permission name is the application id followed by a string resource. Passing a
        // permission this way limits delivery to senders that hold it.
        Functions.registerReceiver(this, mFMReceiver, f, Utils.getApplicationId(FinanceMain.this)
                + getResources().getString(R.string.dzh_permission_fm_br));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in init; leaving it out would keep the receiver bound to a
        // destroyed activity.
        unregisterReceiver(mFMReceiver);
        super.onDestroy();
    }

    private void initData(){
        Intent intent = getIntent();
        if(intent != null){
            Bundle extras = intent.getExtras();
            if(extras != null){
                // Each key defaults to an empty string. If the intent or its extras are missing,
                // the fields stay null.
                mTitle = extras.getString("title", "");
                url = extras.getString("url", "");
                intruduce = extras.getString("intruduce", "");
            }
        }
    }

    @Override
    public int getFirstShowPosition() {
        // The tab at index 1 is opened first, which is also the index the download tab's button
        // jumps to.
        return 1;
    }

    @Override
    public void findViews() {
        super.findViews();
        RelativeLayout topLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.finance_top_layout, null);
        // This replaces whatever content the base findViews set with the inflated top layout.
        this.setContentView(topLayout);
        topIv = (ImageView)topLayout.findViewById(R.id.top_iv);
        if (!TextUtils.isEmpty(url)){
            topIv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(this).loadImage(url, new ImageLoader.ImageLoadCallback() {
                @Override
                public void loadOver(String url, byte[] bytes) {
                    Bitmap mBitmap = decodeBitmap(bytes);
                    // The bitmap is null when the bytes are missing or cannot be decoded, and the
                    // image view is then left as it is.
                    if (mBitmap != null){
                        int h = mBitmap.getHeight();
                        int w = mBitmap.getWidth();
                        // Keeps the image's aspect ratio at full screen width. For example, a
                        // 400×200 bitmap on a 1080-pixel-wide screen gives 200 × 1080 / 400 = 540.
                        // Multiplying before dividing keeps the integer result exact here.
                        int hmax = h * Dazhihui.Holder.getInstance().screenWidth / w;
                        topIv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hmax));
                        topIv.setImageBitmap(mBitmap);
                    }
                }
            });
        }else{
            // With no url, the image view takes no space.
            topIv.setVisibility(View.GONE);
        }
    }

    private Bitmap decodeBitmap(byte[] data){
        Bitmap bitmap = null;
        // decodeStream returns null for data it cannot decode, so callers must check the result.
        if(data!=null){
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            bitmap = BitmapFactory.decodeStream(bais);
        }
        return bitmap;
    }

    @Override
    public String getPageTitle() {
        return mTitle;
    }

    @Override
    public int getTabNamesArrayID() {
        return R.array.finance_details;
    }

    @Override
    public void addFragments(ArrayList<Fragment> fragments) {
        Resources res = getResources();
        Bundle b = new Bundle();
        // Fragments are added in the order of the tab-name array. A name that matches none of the
        // three strings adds no fragment, which would shift the tab positions.
        for (String title : getTabNames()) {

            if(title.equals(res.getString(R.string.finance_detail))){
                Fragment fragment = new FinanceDetailFragment();
                b.putString("intruduce", intruduce);
                fragment.setArguments(b);
                fragments.add(fragment);

            }else if(title.equals(res.getString(R.string.finance_program))){
                Fragment fragment = new FinanceProgramFragment();
                b.putString("title", mTitle);
                fragment.setArguments(b);
                fragments.add(fragment);

            }else if(title.equals(res.getString(R.string.finance_download))){
                Fragment fragment = new FinanceDownloadFragment();
                b.putString("title", mTitle);
                fragment.setArguments(b);
                fragments.add(fragment);
            }
        }
    }

    @Override
    public boolean OnChildClick(View v) {
        super.OnChildClick(v);
        // The tag must be an Integer, or this throws. Tag 0 closes the activity, tag 3 re-queries
        // only when the program tab is current, and the method returns false in every case.
        int v_tag = (Integer) v.getTag();
        if (v_tag == 0) {
            this.finish();
        }else if(v_tag == 3){
            BaseFragment currentFragment = getCurrentFragment();
            if (currentFragment != null && currentFragment instanceof FinanceProgramFragment){
                FinanceProgramFragment programFragment = (FinanceProgramFragment) currentFragment;
                programFragment.sendQueryFM();
            }
        }
        return false;
    }

    @Override
    public void createTitleObj(Context instance, DzhHeader.TitleObject titleObject) {
        super.createTitleObj(instance, titleObject);
        BaseFragment currentFragment = getCurrentFragment();
        // Only the program tab gets this header style and the refresh icon. Every other tab gets
        // the plain style with no right icon.
        if (currentFragment != null && currentFragment instanceof FinanceProgramFragment) {
            titleObject.style = 8232;
            titleObject.rightIcon = getResources().getDrawable(R.drawable.icon_refresh);
        } else {
            titleObject.style = 40;
        }
        titleObject.title = getPageTitle();
        titleObject.listener = this;
    }
}
