/*
 * Binds NoticeItem entries to rows of the noticelist layout, showing each title and its formatted
 * date. The list is held by reference, so calling markRead on an item changes that row's style the
 * next time getView binds it. Both branches set the title text again on each bind, so a recycled
 * row never keeps a bold span left from an earlier unread notice.
 */
package com.galtevik.app.galtevik_customer.list;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galtevik.android.chungjucall.R;

import java.util.ArrayList;

public class NoticeListAdapter extends BaseAdapter {
    ArrayList<NoticeItem> notices;
    public NoticeListAdapter(ArrayList<NoticeItem> notices) {
        this.notices = notices;
    }

    @Override
    public int getCount() {
        return this.notices.size();
    }

    @Override
    public Object getItem(int position) {
        return this.notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SpannableString sPoiname;

        if (convertView == null) {
            // When no inflater service is available, convertView stays null and null is returned
            // as the row.
            LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != li) {
                convertView = li.inflate(R.layout.noticelist, parent, false);
            }
        }

        if (null != convertView) {
            boolean bRead = notices.get(position).isRead() ;
            TextView tvNCTitle = (TextView)convertView.findViewById(R.id.tvNCTitle);
            CharSequence cstitle = "";
            // unread notices are shown in bold
            if ( false == bRead ) {
                sPoiname = new SpannableString(notices.get(position).getTitle());
                cstitle = sPoiname;
                // The span covers the whole title, from index 0 to its length; an empty title
                // gives an empty range.
                sPoiname.setSpan(new StyleSpan(Typeface.BOLD), 0, notices.get(position).getTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else {
                cstitle = notices.get(position).getTitle();
            }
            tvNCTitle.setText(cstitle);

            TextView tvNCDateTime = (TextView)convertView.findViewById(R.id.tvNCDateTime);
            tvNCDateTime.setText(notices.get(position).getDisplayDate());
        }
        return convertView;
    }
}
