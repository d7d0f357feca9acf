/*
 * A fixed four-row adapter listing map type names, each row on its own background colour (blue,
 * red, green, yellow by position).
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltator.mapmygen.vts.R;

public class MapTypeAdapter extends BaseAdapter {
    /**
     * Order matters: getView picks the background colour by index, so "Normal" is blue and
     * "Hybrid" is yellow.
     */
    String[] mapType = {"Normal", "Terrain", "Satellite", "Hybrid"};
    Context mContext;

    public MapTypeAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return mapType.length;
    }

    /**
     * Items carry no data object or id; callers can only act on the clicked position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.lay_map_type, parent, false);

        TextView tvMapType = view.findViewById(R.id.mapName);
        tvMapType.setText(mapType[position]);
        if (position == 0) {
            tvMapType.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.blue));
        }
        if (position == 1) {
            tvMapType.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.red));
        }
        if (position == 2) {
            tvMapType.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.green));
        }
        if (position == 3) {
            tvMapType.setBackgroundColor(ActivityCompat.getColor(mContext, R.color.yellow));
        }

        return view;
    }
}
