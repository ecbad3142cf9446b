/*
 * Binds a list of HistoryItem records to rows of the historylist layout. The adapter keeps the
 * caller's list by reference, so added items or changed checked flags appear whenever getView runs
 * again for a row. Each call sets every text and visibility on the row, so a recycled view does
 * not carry over another item's state.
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

import com.galtevik.android.chungjucall.R;

import java.util.ArrayList;

public class HistoryListAdapter extends BaseAdapter {
    ArrayList<HistoryItem> items;
    public HistoryListAdapter(ArrayList<HistoryItem> items) {
        this.items = items;
    }
    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; if the inflater service is unavailable,
        // null is returned as the row.
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != li) {
                convertView = li.inflate(R.layout.historylist, parent, false);
            }
        }

        if (null != convertView) {
            TextView tvDate = (TextView)convertView.findViewById(R.id.tvHLStartDate);
            // Appends the weekday label directly after the yyyy-MM-dd date with no space. Both
            // parts are empty when neither date field is long enough.
            tvDate.setText(items.get(position).getDatePart() + items.get(position).getDayOfWeekLabel());

            TextView tvCarNo = (TextView)convertView.findViewById(R.id.tvHLCarNo);
            tvCarNo.setText(items.get(position).getCarNo());

            TextView tvStartName = (TextView)convertView.findViewById(R.id.tvHLStartName);
            tvStartName.setText(items.get(position).getStartName());

            TextView tvStartTime = (TextView)convertView.findViewById(R.id.tvHLStartTime);
            tvStartTime.setText(items.get(position).getStartTime());

            TextView tvArriveName = (TextView)convertView.findViewById(R.id.tvHLArriveName);
            tvArriveName.setText(items.get(position).getArriveName());

            TextView tvArriveTime = (TextView)convertView.findViewById(R.id.tvHLArriveTime);
            tvArriveTime.setText(items.get(position).getArriveTime());

            FrameLayout flChkBtn = convertView.findViewById(R.id.flHLRemove);
            ImageView iv = convertView.findViewById(R.id.ivHLRemoveCheck);
            ImageView iv_no = convertView.findViewById(R.id.ivHLRemoveCheck_No);
            // Non-removable rows hide the whole check frame and leave its two icons as they were.
            // Removable rows show exactly one of the checked or unchecked icons, based on
            // isChecked.
            if ( false == items.get(position).isRemovable() ) {
                flChkBtn.setVisibility(View.INVISIBLE);
            }
            else {
                flChkBtn.setVisibility(View.VISIBLE);
                if ( true == items.get(position).isChecked()) {
                    iv.setVisibility(View.VISIBLE);
                    iv_no.setVisibility(View.INVISIBLE);
                }
                else {
                    iv.setVisibility(View.INVISIBLE);
                    iv_no.setVisibility(View.VISIBLE);
                }
            }
        }
        return convertView;


    }
}
