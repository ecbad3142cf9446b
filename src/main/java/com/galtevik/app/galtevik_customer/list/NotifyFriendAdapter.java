/*
 * Lists Friend entries in rows of the notifyfriend layout and passes delete taps to a Handler
 * supplied by the caller; it does not remove rows itself. addItem and removeItem edit the same
 * list the caller passed in, so caller and adapter share one list. Deletion takes two steps: a tap
 * posts a message holding the row position, and the handler's owner then acts on it.
 */
package com.galtevik.app.galtevik_customer.list;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtevik.android.chungjucall.R;

import java.util.ArrayList;

public class NotifyFriendAdapter extends BaseAdapter {
    ArrayList<Friend> items;
    /**
     * Removing shifts every later element down one index. Neither this method nor addItem notifies
     * the list view, so the rows reflect the change only when they are next rebound.
     */
    public void removeItem(int position) {
        // position must be between 0 and size-1.
        items.remove(position);
    }
    public void addItem(Friend obj) {
        items.add(obj);
    }
    Handler handler;
    public NotifyFriendAdapter(ArrayList<Friend> items, Handler handler) {
        this.items = items;
        this.handler = handler;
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != li) {
                convertView = li.inflate(R.layout.notifyfriend, parent, false);
            }
        }

        if (null != convertView) {
            TextView name = (TextView)convertView.findViewById(R.id.tvNotifyfriendName);
            // The row text is the name followed by the phone number in parentheses, built again on
            // every bind.
            name.setText(items.get(position).getName() + "(" + items.get(position).getPhoneNumber() + ")");
            LinearLayout llNotifyfriendDelete = (LinearLayout)convertView.findViewById(R.id.llNotifyfriendDelete);
            ImageButton btnNotifyfriendDelete = (ImageButton)convertView.findViewById(R.id.btnNotifyfriendDelete);
            // message 12 carries the position of the friend to delete
            llNotifyfriendDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // arg1 holds the position captured in this bind and arg2 is 0. The listeners
                    // are replaced on every getView, so a recycled row reports its current
                    // position.
                    handler.sendMessage(Message.obtain(handler, 12, position, 0));
                }
            });
            // The button sends the identical message, so a tap on the surrounding layout and a tap
            // on the button are handled the same way.
            btnNotifyfriendDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendMessage(Message.obtain(handler, 12, position, 0));
                }
            });
        }
        return convertView;
    }

}
