/*
 * Backs a list view with the given StringPair list: new rows are inflated from the contactlist
 * layout, recycled rows are reused, and each row's two text views receive the pair's first and
 * second strings. Row ids are the positions.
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
 * Shows each customer-support StringPair as a row: the label (first) and the value (second).
 */
public class ContactAdapter extends BaseAdapter {
    /**
     * The caller's list is kept as given, so count and rows follow any changes made to it.
     */
    ArrayList<StringPair> contacts;
    public ContactAdapter(ArrayList<StringPair> contacts) {
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater li = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (null != li) {
                convertView = li.inflate(R.layout.contactlist, parent, false);
            }
        }

        // If no inflater was available, convertView stays null and is returned without text set.
        if (null != convertView) {
            ((TextView)convertView.findViewById(R.id.tvContactLabel)).setText(contacts.get(position).getFirst());
            ((TextView)convertView.findViewById(R.id.tvContactValue)).setText(contacts.get(position).getSecond());
        }
        return convertView;
    }
}
