// Stand-in for Google Play services Maps: the map fragment, showing a plain placeholder instead of tiles.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final GoogleMap mMap = new GoogleMap();
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A grey frame with the centred text "Map" stands in for the view, where the real fragment
        // shows a live map with tiles.
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.LTGRAY);
        TextView label = new TextView(inflater.getContext());
        label.setText("Map");
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postReady();
    }

    /** The callback gets the map on the main looper once the fragment's view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mPending.add(callback);
        if (getView() != null) {
            postReady();
        }
    }

    private void postReady() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null) {
                    return;
                }
                List<OnMapReadyCallback> ready = new ArrayList<>(mPending);
                mPending.clear();
                for (OnMapReadyCallback callback : ready) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }
}
