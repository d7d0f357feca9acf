/*
 * A marker renderer for the map clustering library that draws vehicles either as single markers or
 * as coloured cluster circles. Groups of more than SIZEMAIN vehicles become a circle showing the
 * count, and its hue runs from blue for small counts to red for large ones. A single vehicle gets
 * an icon for its type and status, either alone and rotated to its heading or, when markerCount is
 * not 1, drawn with its number label. When the session has over 100 markers, vehicles are only
 * styled inside the visible map region, and rendered markers that lie outside it are removed.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.google.maps.android.ui.SquareTextView;
import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.extra.MapHelper;
import com.taltator.mapmygen.vts.extra.SessionHelper;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.model.LiveTrackingModel;

public class MyClusterRender extends DefaultClusterRenderer<LiveTrackingModel> {
    private final IconGenerator mIconGenerator;
    private final ClusterManager<LiveTrackingModel> clusterManager;
    /**
     * Screen density, used to turn dp sizes into pixels; it is set before makeSquareTextView so
     * the padding is not zero.
     */
    private final float mDensity;
    private Context mContext;
    private GoogleMap mGooglemap;
    private int markerCount;
    /**
     * Cluster icons cached by bucket.
     */
    private SparseArray<BitmapDescriptor> mIcons = new SparseArray<>();
    private ShapeDrawable mColoredCircleBackground;
    private MapHelper mapHelper;
    private boolean isCluster = true;
    /**
     * Type of the last vehicle drawn while markerCount was 1; isDefaultMarker reads it.
     */
    private String sVehicleType = "";
    /**
     * Clusters need more than this many items; the default 2 means three vehicles cluster and two
     * are drawn apart.
     */
    private int SIZEMAIN = 2;

    public MyClusterRender(Context context, GoogleMap map, ClusterManager<LiveTrackingModel> clusterManager) {
        super(context, map, clusterManager);
        this.mGooglemap = map;
        mContext = context;

        mDensity = context.getResources().getDisplayMetrics().density;
        mIconGenerator = new IconGenerator(context);
        mIconGenerator.setContentView(makeSquareTextView(context));

        // For cluster icon
        mIconGenerator.setTextAppearance(R.style.amu_ClusterIcon_TextAppearance);
        // makeClusterBackground also sets mColoredCircleBackground, which onBeforeClusterRendered
        // colours, so it must run before any cluster is drawn.
        mIconGenerator.setBackground(makeClusterBackground());

        mapHelper = new MapHelper(context);
        this.clusterManager = clusterManager;
    }

    @Override
    protected void onBeforeClusterItemRendered(LiveTrackingModel vehicle, MarkerOptions markerOptions) {
        // Above 100 markers, only markers inside the visible region are added
        if (SessionHelper.getInstance(mContext).getMarkerCount() > 100) {
            // Only items whose marker or position is in the visible region get a vehicle icon;
            // others keep default options.
            onBeforeClusterOrClusterItemRendered(null, vehicle, markerOptions);
        } else {
            addMarker(vehicle, markerOptions);
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<LiveTrackingModel> cluster, MarkerOptions markerOptions) {
        try {
            // getBucket, from the library base class, groups cluster sizes so colour and icon
            // caching work per bucket, while the icon text shows the exact count.
            int bucket = getBucket(cluster);

            mColoredCircleBackground.getPaint().setColor(getColor(bucket));
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(mIconGenerator.makeIcon("" + cluster.getItems().size()));
            mIcons.put(bucket, descriptor);

            markerOptions.icon(descriptor); // For cluster icon
        } catch (Exception e) {
            Log.e("Error cluster", "Error cluster" + e);
        }
    }

    // For cluster icon View generator
    private SquareTextView makeSquareTextView(Context context) {
        SquareTextView squareTextView = new SquareTextView(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        squareTextView.setLayoutParams(layoutParams);
        squareTextView.setId(R.id.amu_text);
        // Padding of 12 dp on all sides; at density 2 that is 24 px.
        int twelveDpi = (int) (12 * mDensity);
        squareTextView.setPadding(twelveDpi, twelveDpi, twelveDpi, twelveDpi);
        return squareTextView;
    }

    // For cluster icon background
    @Override
    protected int getColor(int clusterSize) {
        final float hueRange = 220;
        final float sizeRange = 300;
        final float size = Math.min(clusterSize, sizeRange);
        // The hue falls with the square of the size, capped at 300: size 0 gives hue 220 (blue),
        // 150 gives 55, 300 and above give 0 (red).
        final float hue = (sizeRange - size) * (sizeRange - size) / (sizeRange * sizeRange) * hueRange;
        return Color.HSVToColor(new float[]{
                hue, 1f, .6f
        });
    }

    // For cluster icon background
    private LayerDrawable makeClusterBackground() {
        mColoredCircleBackground = new ShapeDrawable(new OvalShape());
        ShapeDrawable outline = new ShapeDrawable(new OvalShape());
        outline.getPaint().setColor(ContextCompat.getColor(mContext, android.R.color.white));
        LayerDrawable background = new LayerDrawable(new Drawable[]{
                outline,
                mColoredCircleBackground
        });
        int strokeWidth = (int) (mDensity * 3);
        // Layer 1, the coloured circle, is inset 3 dp on each side, so the white outline shows as
        // a ring around it.
        background.setLayerInset(1, strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        return background;
    }

    public Marker getMarker(Cluster<LiveTrackingModel> cluster) {
        return super.getMarker(cluster);
    }

    /**
     * Uses the item's existing marker position when one is drawn, otherwise the item's own
     * position; the only caller passes a null cluster.
     */
    private void onBeforeClusterOrClusterItemRendered(Cluster<LiveTrackingModel> cluster, LiveTrackingModel item, MarkerOptions markerOptions) {
        Marker marker = null;
        if (cluster == null)
            marker = getMarker(item);
        else
            marker = getMarker(cluster);

        Boolean isInBounds = isInBounds((marker != null) ? marker.getPosition() : item.getPosition(), null);
        if (isInBounds) {
            addMarker(item, markerOptions);
        }
    }

    private Boolean isInBounds(LatLng latLng, LatLngBounds latLngBounds) {
        // A null bounds means the map's current visible region.
        if (latLngBounds == null) {
            return mGooglemap.getProjection().getVisibleRegion().latLngBounds.contains(latLng);
        }
        return latLngBounds.contains(latLng);
    }

    public void addMarker(LiveTrackingModel vehicle, MarkerOptions markerOptions) {

        ImageHelper imgHelper = new ImageHelper(mContext);
        // This local value shadows the field, which is only updated in the single-marker branch
        // below.
        String sVehicleType = vehicle.getVehicleType();
        String sVehicleStatus = vehicle.getVehicleStatus();
        String sVehicleNo = vehicle.getVehicleNumber();
        float angle = vehicle.getAngle();

        try {
            if (markerCount == 1) {
                this.sVehicleType = vehicle.getVehicleType();

                // Heading is dropped when no image exists for this type and status, or for "Male"
                // and "Female" types, so those icons are never rotated.
                if (!Utils.isVehicelImageExist(mContext, sVehicleType, sVehicleStatus)
                        || vehicle.getVehicleType().equalsIgnoreCase("Male")
                        || vehicle.getVehicleType().equalsIgnoreCase("Female")) {
                    angle = 0;
                }

                // With markerCount 1, the plain icon is rotated to the heading and centred on the
                // position.
                markerOptions.icon(BitmapDescriptorFactory.fromResource(imgHelper.getMapVehicleImage(sVehicleType, sVehicleStatus)))
                        .rotation(angle)
                        .anchor(0.5f, 0.5f);
            } else {
                if (!Utils.isVehicelImageExist(mContext, sVehicleType, sVehicleStatus)
                        || vehicle.getVehicleType().equalsIgnoreCase("Male")
                        || vehicle.getVehicleType().equalsIgnoreCase("Female")) {
                    angle = 0;
                }

                // Otherwise the icon is drawn into a bitmap with the vehicle number and angle, and
                // anchored at 0.3 so the icon sits on the point.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(mapHelper.getMarkerWithLabel(imgHelper.getMapVehicleImage(sVehicleType, sVehicleStatus), sVehicleNo, angle)))
                        .anchor(0.3f, 0.3f);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int getMarkerCount() {
        return markerCount;
    }

    public void setMarkerCount(int markerCount) {
        this.markerCount = markerCount;
    }

    public boolean isDefaultMarker() {
        return Utils.isDefaultVehicleType(sVehicleType);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<LiveTrackingModel> cluster) {
        // setCluster(false) turns clustering off, so every vehicle is drawn on its own.
        return (isCluster && cluster.getSize() > SIZEMAIN); // Render as cluster when more than SIZEMAIN items
    }

    public void setCluster(boolean isCluster) {
        this.isCluster = isCluster;
    }

    public void setSizeCluster(int SIZEMAIN) {
        this.SIZEMAIN = SIZEMAIN;
    }

    @Override
    protected void onClusterItemRendered(final LiveTrackingModel clusterItem, final Marker marker) {
        super.onClusterItemRendered(clusterItem, marker);

        // After the base class adds the marker, those outside the view are taken off again when
        // the session holds more than 100 markers.
        Boolean isInBounds = isInBounds((marker != null) ? marker.getPosition() : clusterItem.getPosition(), null);
        if (SessionHelper.getInstance(mContext).getMarkerCount() > 100 && !isInBounds && marker != null) {
            marker.remove();
        }
    }
}
