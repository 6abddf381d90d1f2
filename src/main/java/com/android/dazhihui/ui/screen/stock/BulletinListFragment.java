/*
 * Lists bulletins, each showing a title and a time, and opens a tapped bulletin's URL in
 * BrowserActivity. onCreateView reuses HomeFragment's static list when it is non-empty, and
 * otherwise sends a SimpleRequest whose reply handleResponse parses with org.json and Gson. Both
 * routes fill the shared bulletins field, which BulletinAdapter reads on each notifyDataSetChanged
 * and the click listener reads by row position.
 */
package com.android.dazhihui.ui.screen.stock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.dazhihui.network.packet.ByteResponse;
import com.android.dazhihui.network.packet.Request;
import com.android.dazhihui.network.packet.Response;
import com.android.dazhihui.network.packet.SimpleRequest;
import com.android.dazhihui.ui.model.stock.BulletinEntity;
import com.android.dazhihui.ui.screen.AdvertBaseFragment;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.util.AppUtil;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulletinListFragment extends AdvertBaseFragment
{
  private ListView listView;
  /**
   * Can be the same List object as HomeFragment.bulletins, because it is assigned by reference. It
   * stays null until data arrives, and the adapter treats null as empty.
   */
  List<BulletinEntity> bulletins;
  /**
   * Kept so that handleResponse can tell its own reply apart from other requests routed to this
   * fragment.
   */
  private SimpleRequest bulletinRequest;
  private BulletinAdapter adapter;
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View rootView = inflater.inflate(R.layout.bulletin_list_layout, null);
    this.listView = ((ListView)rootView.findViewById(R.id.listView));
    this.adapter = new BulletinAdapter();
    this.listView.setAdapter(this.adapter);
    // A null or empty static list triggers a network fetch. The list stays empty until the reply
    // is parsed.
    if ((HomeFragment.bulletins != null) && (HomeFragment.bulletins.size() > 0))
    {
      this.bulletins = HomeFragment.bulletins;
      this.adapter.notifyDataSetChanged();
    }
    else
    {
      this.bulletinRequest = new SimpleRequest();
      this.bulletinRequest.payload = AppUtil.getPayload();
      // The request is registered before it is sent, so the reply reaches handleResponse.
      registRequestListener(this.bulletinRequest);
      sendRequest(this.bulletinRequest);
    }
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public final void onItemClick(AdapterView<?> parentView, View clickedView, int clickedRow, long rowId)
      {
        // The row position indexes bulletins directly, because the adapter's getItem returns null.
        // Rows with an empty URL ignore the tap.
        String str = ((BulletinEntity)BulletinListFragment.this.bulletins.get(clickedRow)).getUrl();
        if (!TextUtils.isEmpty(str))
        {
          Intent browserIntent = new Intent(BulletinListFragment.this.getActivity(), BrowserActivity.class);
          Bundle extras = new Bundle();
          extras.putString("nexturl", str);
          browserIntent.putExtras(extras);
          BulletinListFragment.this.startActivity(browserIntent);
        }
      }
    });
    return rootView;
  }

  public void handleResponse(Request sentRequest, Response response)
  {
    // The superclass sees every response first; only the bulletin request is parsed here.
    super.handleResponse(sentRequest, response);
    if (sentRequest == this.bulletinRequest)
    {
      ByteResponse byteResponse = (ByteResponse)response;
      if (byteResponse != null)
      {
        try
        {
          byte[] arrayOfByte = byteResponse.data;
          String str = new String(arrayOfByte, "UTF-8");
          // The body holds a JSON array; its first object carries the bulletin list under "data"
          str = str.substring(str.indexOf("["));
          JSONObject bulletinJson = new JSONArray(str).getJSONObject(0);
          try
          {
            // Gson turns the "data" array into BulletinEntity objects. A missing "data" key throws
            // a JSONException, which the inner catch logs, and the old list is kept.
            this.bulletins = ((List)new Gson().fromJson(bulletinJson.getJSONArray("data").toString(), new TypeToken<List<BulletinEntity>>() { }
            .getType()));
            this.adapter.notifyDataSetChanged();
          }
          catch (JSONException jsonException)
          {
            Functions.logError();
          }
        }
        catch (Exception exception)
        {
          Functions.logError();
        }
      }
    }
  }

  private final class BulletinAdapter extends BaseAdapter
  {
    private BulletinAdapter()
    {
    }

    /**
     * A null list counts as zero rows, so getView is never called before data exists.
     */
    public final int getCount()
    {
      if (BulletinListFragment.this.bulletins != null)
        return BulletinListFragment.this.bulletins.size();
      return 0;
    }

    /**
     * Returns no item object; callers use positions into bulletins instead.
     */
    public final Object getItem(int itemPosition)
    {
      return null;
    }

    public final long getItemId(int itemPosition)
    {
      return 0L;
    }

    /**
     * Reuses a recycled row and its ViewHolder tag when there is one, so the row layout is
     * inflated only for new rows.
     */
    public final View getView(int itemPosition, View convertView, ViewGroup parent)
    {
      ViewHolder holder;
      if (convertView == null)
      {
        convertView = LayoutInflater.from(BulletinListFragment.this.getActivity()).inflate(R.layout.bulletin_list_item, null);
        holder = new ViewHolder();
        holder.time = ((TextView)convertView.findViewById(R.id.tv_time));
        holder.title = ((TextView)convertView.findViewById(R.id.tv_title));
        convertView.setTag(holder);
      }
      else
      {
        holder = (ViewHolder)convertView.getTag();
      }
      holder.title.setText(((BulletinEntity)BulletinListFragment.this.bulletins.get(itemPosition)).getTitle());
      holder.time.setText(((BulletinEntity)BulletinListFragment.this.bulletins.get(itemPosition)).getOtime());
      return convertView;
    }

    private final class ViewHolder
    {
      TextView time;
      TextView title;

      private ViewHolder()
      {
      }
    }
  }
}
