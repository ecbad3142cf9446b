/*
 * Lists PoiItem search results in rows of the poiresult layout and turns a tap in the icon area
 * into a map action. Each row shows the name, an address built by the same rule as
 * PoiRemoveAdapter, and either a start or an arrive icon chosen from CallStateManager's call
 * status. All three tap targets run the same steps: log an analytics event, ask the TmapHelper
 * instance to show the tapped item, then send event 11 through the CallStateManager instance. Both
 * are reached through getInstance(), so this adapter acts on objects shared with the rest of the
 * app.
 */
package com.galtevik.app.galtevik_customer.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrania.layer.PoiItem;
import com.galtevik.android.chungjucall.R;
import com.galtevik.app.galtevik_customer.AnalyticsLogger;
import com.galtevik.app.galtevik_customer.CallStateManager;
import com.galtevik.app.galtevik_customer.tmap.TmapHelper;

import java.util.ArrayList;

public class PoiResultAdapter extends BaseAdapter {
    ArrayList<PoiItem> poiItems;
    public PoiResultAdapter(ArrayList<PoiItem> poiItems) {
        this.poiItems = poiItems;
    }

    @Override
    public int getCount() {
        return this.poiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.poiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != li) {
                convertView = li.inflate(R.layout.poiresult, parent, false);
            }
        }

        if (null != convertView) {
            TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
            tvName.setText(poiItems.get(position).getName().toString());
            TextView tvAddr = (TextView)convertView.findViewById(R.id.tvAddr);
            String addr = "";
            // When upperAddrName is non-empty, the line is getAddress() with literal "null"
            // removed. " firstNo" and then "-secondNo" are appended, each only while it is
            // non-null. Otherwise the raw address field is used, or an empty line if that is null
            // too.
            if (poiItems.get(position).upperAddrName != null && poiItems.get(position).upperAddrName.length() != 0) {
                addr = poiItems.get(position).getAddress().replace("null", "");
                if (poiItems.get(position).firstNo != null) {
                    addr += (" " + poiItems.get(position).firstNo);
                    if (poiItems.get(position).secondNo != null) {
                        addr += ("-" + poiItems.get(position).secondNo);
                    }
                }
            }
            else if (poiItems.get(position).address != null) {
                addr = poiItems.get(position).address;
            }
            tvAddr.setText(addr);

            FrameLayout flIcon = (FrameLayout)convertView.findViewById(R.id.flIcon);
            ImageView ivStart = (ImageView)convertView.findViewById(R.id.ivStart);
            ImageView ivArrive = (ImageView)convertView.findViewById(R.id.ivArrive);
            // The three listeners differ only in the event name they log. Each one logs first,
            // then shows the item, then sends the event. The captured position is reset on every
            // bind, so a recycled row acts on its current item.
            flIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent("flIcon onClick");
                    TmapHelper.getInstance().showPoiResult(poiItems.get(position));
                    CallStateManager.getInstance().sendEventMessage(11);
                }
            });
            ivStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent("ivStart onClick");
                    TmapHelper.getInstance().showPoiResult(poiItems.get(position));
                    CallStateManager.getInstance().sendEventMessage(11);
                }
            });
            ivArrive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.logEvent("ivArrive onClick");
                    TmapHelper.getInstance().showPoiResult(poiItems.get(position));
                    CallStateManager.getInstance().sendEventMessage(11);
                }
            });
            // call status 1 shows the start icon, any other the arrive icon
            if ( 1 == CallStateManager.getInstance().getCallStatus() ) {
                ivStart.setVisibility(View.VISIBLE);
                ivArrive.setVisibility(View.INVISIBLE);
            }
            else {
                ivStart.setVisibility(View.INVISIBLE);
                ivArrive.setVisibility(View.VISIBLE);
            }
        }
        return convertView;

    }
}
