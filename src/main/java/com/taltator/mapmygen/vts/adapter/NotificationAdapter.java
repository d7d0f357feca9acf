/*
 * Holds notifications in memory for a ListView, which fills a title and a message view from each
 * one. Rows are added one at a time with addData and removed together with clear, and each change
 * refreshes the whole list.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.model.NotificationItems;

import java.util.ArrayList;

/**
 * Notification list: each row shows a notification's title and message, in the order added.
 */
public class NotificationAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NotificationItems> arrayList;

    public NotificationAdapter(Context context) {
        this.mContext = context;
        arrayList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when rows change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and a new one is inflated only when the list has none
        // to give.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_notification, parent, false);
        }
        NotificationItems item = arrayList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_notification_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_notification_data)).setText(item.getData());
        return convertView;
    }

    /**
     * Appends one row.
     */
    public void addData(NotificationItems item) {
        arrayList.add(item);
        // Each append refreshes the whole list, so adding many rows one by one rebinds each time.
        notifyDataSetChanged();
    }

    public void clear() {
        arrayList.clear();
        notifyDataSetChanged();
    }
}
