/*
 * Binds LicenseItem entries to rows of the stipulationlist layout, setting only the title text on
 * each bind. The list comes from the caller and is held by reference, so the adapter shows
 * whatever that list contains at each getCount and getView call.
 */
package com.galtevik.app.galtevik_customer.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtevik.android.chungjucall.R;

import java.util.ArrayList;

/**
 * Shows each LicenseItem's title as one row.
 */
public class StipulationListAdapter extends BaseAdapter {
    ArrayList<LicenseItem> stipulations;
    public StipulationListAdapter(ArrayList<LicenseItem> stipulations) {
        this.stipulations = stipulations;
    }

    @Override
    public int getCount() {
        return this.stipulations.size();
    }

    @Override
    public Object getItem(int position) {
        return this.stipulations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reuses a recycled row when one is given; if no inflater service is available, the
        // returned row is null.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != li) {
                convertView = li.inflate(R.layout.stipulationlist, parent, false);
            }
        }

        if (null != convertView) {
            TextView tvStipulation = (TextView)convertView.findViewById(R.id.tvStipulation);
            tvStipulation.setText(stipulations.get(position).getTitle());
        }
        return convertView;

    }
}
