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

/**
 * Lists bulletins and opens a bulletin's URL in BrowserActivity when its row is tapped.
 */
public class BulletinListFragment extends AdvertBaseFragment
{
  private ListView listView;
  List<BulletinEntity> bulletins;
  private SimpleRequest bulletinRequest;
  private BulletinAdapter adapter;
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    View localView = paramLayoutInflater.inflate(R.layout.bulletin_list_layout, null);
    this.listView = ((ListView)localView.findViewById(R.id.listView));
    this.adapter = new BulletinAdapter();
    this.listView.setAdapter(this.adapter);
    // A non-empty list already held by HomeFragment is reused by reference instead of refetched. A
    // null or empty list triggers a request.
    if ((HomeFragment.bulletins != null) && (HomeFragment.bulletins.size() > 0))
    {
      this.bulletins = HomeFragment.bulletins;
      this.adapter.notifyDataSetChanged();
    }
    else
    {
      this.bulletinRequest = new SimpleRequest();
      this.bulletinRequest.payload = AppUtil.getPayload();
      // Registration comes before sending so the reply is routed to handleResponse.
      registRequestListener(this.bulletinRequest);
      sendRequest(this.bulletinRequest);
    }
    this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
      {
        // The row position is used directly as the list index, since no headers are added. Rows
        // with an empty URL ignore the tap.
        String str = ((BulletinEntity)BulletinListFragment.this.bulletins.get(paramInt)).getUrl();
        if (!TextUtils.isEmpty(str))
        {
          Intent localIntent = new Intent(BulletinListFragment.this.getActivity(), BrowserActivity.class);
          Bundle localBundle = new Bundle();
          localBundle.putString("nexturl", str);
          localIntent.putExtras(localBundle);
          BulletinListFragment.this.startActivity(localIntent);
        }
      }
    });
    return localView;
  }

  /**
   * Parses the bulletin reply into the list. Any parse failure is reported, and the previous list
   * stays as it was.
   */
  public void handleResponse(Request paramRequest, Response paramResponse)
  {
    super.handleResponse(paramRequest, paramResponse);
    // Replies to other requests only reach the superclass.
    if (paramRequest == this.bulletinRequest)
    {
      ByteResponse localByteResponse = (ByteResponse)paramResponse;
      if (localByteResponse != null)
      {
        try
        {
          byte[] arrayOfByte = localByteResponse.data;
          String str = new String(arrayOfByte, "UTF-8");
          // The body holds a JSON array; its first object carries the bulletin list under "data"
          str = str.substring(str.indexOf("["));
          // A body with no "[" makes substring get -1 and throw. An empty array makes
          // getJSONObject(0) throw. The outer catch handles both.
          JSONObject localJSONObject = new JSONArray(str).getJSONObject(0);
          try
          {
            // On success the whole list is replaced rather than merged, and the adapter is
            // refreshed.
            this.bulletins = ((List)new Gson().fromJson(localJSONObject.getJSONArray("data").toString(), new TypeToken<List<BulletinEntity>>() { }
            .getType()));
            this.adapter.notifyDataSetChanged();
          }
          catch (JSONException localJSONException)
          {
            Functions.logError();
          }
        }
        catch (Exception localException)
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
     * A null list shows zero rows, which covers the time before the reply arrives.
     */
    public final int getCount()
    {
      if (BulletinListFragment.this.bulletins != null)
        return BulletinListFragment.this.bulletins.size();
      return 0;
    }

    /**
     * getItem and getItemId are placeholders; the click handler and getView read the list
     * directly.
     */
    public final Object getItem(int paramInt)
    {
      return null;
    }

    public final long getItemId(int paramInt)
    {
      return 0L;
    }

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      ViewHolder localViewHolder;
      // Recycled rows reuse the ViewHolder kept in the view tag, so the lookups happen only on
      // inflate.
      if (paramView == null)
      {
        paramView = LayoutInflater.from(BulletinListFragment.this.getActivity()).inflate(R.layout.bulletin_list_item, null);
        localViewHolder = new ViewHolder();
        localViewHolder.time = ((TextView)paramView.findViewById(R.id.tv_time));
        localViewHolder.title = ((TextView)paramView.findViewById(R.id.tv_title));
        paramView.setTag(localViewHolder);
      }
      else
      {
        localViewHolder = (ViewHolder)paramView.getTag();
      }
      localViewHolder.title.setText(((BulletinEntity)BulletinListFragment.this.bulletins.get(paramInt)).getTitle());
      localViewHolder.time.setText(((BulletinEntity)BulletinListFragment.this.bulletins.get(paramInt)).getOtime());
      return paramView;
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
