package com.taltator.mapmygen.vts.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.widget.LinearLayout;

import com.taltator.mapmygen.vts.extra.Utils;

/**
 * One port state icon of a vehicle row: 24dp square with a small gap after it.
 */
public class PortImageView extends AppCompatImageView {

    public PortImageView(Context context) {
        super(context);
        int size = Utils.getMarkerHeightWidth(context, 24);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = Utils.getMarkerHeightWidth(context, 4);
        setLayoutParams(params);
    }
}
