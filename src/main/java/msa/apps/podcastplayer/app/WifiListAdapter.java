/*
 * List adapter over the activity's ssidList that draws each SSID as a checkable row. On every bind
 * the checked state comes from selectedSsids, and the connected network gets an indicator. Each
 * bind also attaches a new WifiItemClickListener, so clicking a row updates that same selection
 * set.
 */
package msa.apps.podcastplayer.app;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.sydevex.app.R;

import msa.apps.podcastplayer.adapter.ViewHolders;

class WifiListAdapter extends BaseAdapter {

    final WifiListActivity activity;

    WifiListAdapter(WifiListActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.ssidList.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.ssidList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the row, not the SSID, when ssidList
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused; a row is inflated only when none is passed in.
        if (view == null) {
            LayoutInflater vi =
                    LayoutInflater.from(activity);
            view = vi.inflate(R.layout.wifi_list_item, parent, false);
        }
        View layout = ViewHolders.findCachedView(view, R.id.layout_list_item);
        CheckedTextView checkBox = (CheckedTextView) ViewHolders.findCachedView(view, R.id.text1);
        String mediaItem = activity.ssidList.get(position);
        checkBox.setText(mediaItem);

        View indicator = ViewHolders.findCachedView(view, R.id.connected_wifi_indicator);
         // A null SSID never matches. With currentSsid HomeNet, only the HomeNet row shows the
         // indicator.
         if(mediaItem != null && mediaItem.equals(activity.currentSsid)){
            indicator.setVisibility(View.VISIBLE);
         } else{
             indicator.setVisibility(View.GONE);
         }

        // Rebinding from selectedSsids matters for a recycled view, which would otherwise keep the
        // previous row's check state.
        boolean checked = activity.selectedSsids.contains(mediaItem);
        checkBox.setChecked(checked);
        // The ListView's own checked state is set to match the checkbox.
        activity.wifiListView.setItemChecked(position, checked);
        // A new listener on each bind ties the recycled row to the SSID it now shows.
        layout.setOnClickListener(new WifiItemClickListener(this, checkBox, mediaItem));
        return view;
    }
}
