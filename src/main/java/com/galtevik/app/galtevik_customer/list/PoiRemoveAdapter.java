/*
 * Lists PoiItem places in rows of the poiremove layout, each with a name, a composed address line
 * and a checked or unchecked icon. The check state is read from the item's string field checked on
 * every bind, so changes to that field show once the row is redrawn. No click handling is set up
 * here; rows only display the list, which is held by reference.
 */
package com.galtevik.app.galtevik_customer.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrania.layer.PoiItem;
import com.galtevik.android.chungjucall.R;

import java.util.ArrayList;

public class PoiRemoveAdapter extends BaseAdapter {
    ArrayList<PoiItem> poiItems;
    public PoiRemoveAdapter(ArrayList<PoiItem> poiItems) {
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
                convertView = li.inflate(R.layout.poiremove, parent, false);
            }
        }

        if (null != convertView) {
            TextView tvName = (TextView)convertView.findViewById(R.id.tvRemoveName);
            tvName.setText(poiItems.get(position).getName().toString());
            TextView tvAddr = (TextView)convertView.findViewById(R.id.tvRemoveAddr);
            String addr = "";
            // When upperAddrName is non-empty, the line starts from getAddress() with every
            // literal "null" text removed. Then " firstNo" is added, and "-secondNo" only if
            // firstNo was present; for example, firstNo "12" and secondNo "3" append " 12-3".
            // Otherwise the plain address field is used, and if neither exists the line stays
            // empty.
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

            ImageView iv = convertView.findViewById(R.id.ivRemoveCheck);
            ImageView iv_no = convertView.findViewById(R.id.ivRemoveCheck_No);
            // Only null or "0" counts as unchecked; any other string, including an empty one,
            // shows the checked icon.
            if ( null == poiItems.get(position).checked || "0".equals(poiItems.get(position).checked)) {
                iv.setVisibility(View.INVISIBLE);
                iv_no.setVisibility(View.VISIBLE);
            }
            else {
                iv.setVisibility(View.VISIBLE);
                iv_no.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;

    }
}
