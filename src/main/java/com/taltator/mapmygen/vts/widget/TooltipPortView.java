/*
 * Builds, in code, a vertical column of a fixed-size image over a small label, both centred
 * horizontally, with equal side padding. setTooltipPortData fills both children and can be called
 * again to reuse the view.
 */
package com.taltator.mapmygen.vts.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltator.mapmygen.vts.extra.Utils;

/**
 * One port of the map tooltip: its state icon over its name.
 */
public class TooltipPortView extends LinearLayout {
    private ImageView imgPort;
    private TextView tvPort;

    public TooltipPortView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Utils.getMarkerHeightWidth(context, 4);
        setPadding(pad, 0, pad, 0);
        int size = Utils.getMarkerHeightWidth(context, 24);
        imgPort = new ImageView(context);
        addView(imgPort, new LayoutParams(size, size));
        tvPort = new TextView(context);
        // The single-argument setTextSize takes scaled pixels (sp).
        tvPort.setTextSize(10);
        addView(tvPort);
    }

    public void setTooltipPortData(String portName, int portImage) {
        // portImage is a drawable resource id, not a bitmap.
        imgPort.setImageResource(portImage);
        tvPort.setText(portName);
    }
}
