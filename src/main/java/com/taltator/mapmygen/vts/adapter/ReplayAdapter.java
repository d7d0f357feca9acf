/*
 * Lists vehicles for replay in a RecyclerView with live search over vehicle number and location.
 * addDataReplayData installs one list as both the displayed list and the search source. MyFilter
 * builds a matching subset from the source and publishes it as the displayed list, and it also
 * stores the lowercased query that onBindViewHolder uses to highlight the first match in red bold.
 * Each row hides its date-time, shows a play icon, slides in according to scroll direction, and
 * reports clicks by adapter position to the RecyclerViewClickIntegration.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.ImageHelper;
import com.taltator.mapmygen.vts.intarfase.RecyclerViewClickIntegration;
import com.taltator.mapmygen.vts.model.VehicleListItem;

import java.util.ArrayList;
import java.util.Locale;

public class ReplayAdapter extends RecyclerView.Adapter<ReplayAdapter.VehicleListHolder> implements Filterable {

    private Context mContext;
    /**
     * One bold span shared by highlightLocation for every row's location text.
     */
    private final StyleSpan bold;
    /**
     * alSearch is the unfiltered source the filter reads; arrayList is what is displayed and
     * indexed by position.
     */
    private ArrayList<VehicleListItem> alSearch, arrayList;
    private RecyclerViewClickIntegration clickIntegration;
    private final ImageHelper imageHelper;
    /**
     * An empty query occurs at index 0 of any text, so rows bound before a search get a
     * zero-length highlight.
     */
    private String searchingText = "";
    /**
     * Last bound position, compared with the next one to pick the slide direction.
     */
    private int lastPosition = -1;

    public ReplayAdapter(Context context, RecyclerViewClickIntegration integration) {
        this.mContext = context;
        bold = new StyleSpan(Typeface.BOLD);
        alSearch = new ArrayList<>();
        arrayList = new ArrayList<>();
        clickIntegration = integration;
        imageHelper = new ImageHelper(context);
    }

    /**
     * Indexes the displayed, possibly filtered list, which matches the positions given to click
     * callbacks.
     */
    public VehicleListItem getItemAtPosition(int position) {
        return arrayList.get(position);
    }

    @Override
    public VehicleListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.lay_vehicle_list, parent, false);
        return new VehicleListHolder(v);
    }

    @Override
    public void onBindViewHolder(VehicleListHolder holder, int position) {
        holder.tvDateTime.setVisibility(View.GONE);
        holder.imgPlay.setVisibility(View.VISIBLE);
        //Add Animation
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition)
                ? R.anim.up_from_bottom : R.anim.down_from_top);
        // A position past the last bound one rises from the bottom and an earlier one drops from
        // the top; binding 5 after 4 slides up, binding 3 after 4 slides down.
        holder.itemView.startAnimation(animation);
        lastPosition = position;

        VehicleListItem item = arrayList.get(position);
        holder.txtV_No.setText(item.getVehicleNumber());
        holder.txtLocation.setText(item.getLocation());
        // Both texts are lowercased with the default locale, the same way searchingText is, so the
        // search ignores case while the spans go on the original text.
        String vTemp = item.getVehicleNumber().toLowerCase(Locale.getDefault());
        String lTemp = item.getLocation().toLowerCase(Locale.getDefault());

        // Only the first occurrence is highlighted; query "ab" in "AB12AB" marks offsets 0 to 2.
        if (vTemp.contains(searchingText)) {
            int startPos = vTemp.indexOf(searchingText);
            int endPos = startPos + searchingText.length();
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.txtV_No.getText());
            highlightVehicleNo(spanText, startPos, endPos, holder.txtV_No);
        }
        if (lTemp.contains(searchingText)) {
            int startPos = lTemp.indexOf(searchingText);
            int endPos = startPos + searchingText.length();
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.txtLocation.getText());
            highlightLocation(spanText, startPos, endPos, holder.txtLocation);
        }

        holder.imgVehicle.setImageDrawable(ContextCompat.getDrawable(mContext, imageHelper.getDashboardDetailImage(item.getVehicleType(), item.getVehicleStatus())));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * When both fields hold the same object from addDataReplayData, this empties that single list.
     */
    public void clear() {
        alSearch.clear();
        arrayList.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // A new filter is created on each call, but its query and results are stored in the
        // adapter.
        return new MyFilter();
    }

    /**
     * Both fields get the same list, so display and search source start identical with no filter
     * applied.
     */
    public void addDataReplayData(ArrayList<VehicleListItem> alVehicleListItem) {
        arrayList = alVehicleListItem;
        alSearch = alVehicleListItem;
        notifyDataSetChanged();
    }

    private class MyFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Stored first so that rows bound after publishResults highlight the new query; Filter
            // runs this method on a worker thread.
            searchingText = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults results = new FilterResults();
            // A non-empty query keeps items whose vehicle number or location contains it, ignoring
            // case, e.g. "mum" keeps a row located in "Mumbai"; an empty query restores the whole
            // source list.
            if (constraint.length() > 0) {
                String filterString = constraint.toString().toLowerCase();
                int iSize = alSearch.size();
                ArrayList<VehicleListItem> al = new ArrayList<>();
                for (int i = 0; i < iSize; i++) {
                    if (alSearch.get(i).getVehicleNumber().toLowerCase().contains(filterString) || alSearch.get(i).getLocation().toLowerCase().contains(filterString)) {
                        al.add(alSearch.get(i));
                    }
                }
                results.count = al.size();
                results.values = al;
            } else {
                results.count = alSearch.size();
                results.values = alSearch;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // After this, positions refer to the filtered items.
            arrayList = (ArrayList<VehicleListItem>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Red colour and bold cover startPos to endPos, and the text is set back as spannable so the
     * spans show.
     */
    private void highlightLocation(Spannable spanText, int startPos, int endPos, TextView txtLocation) {
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txtLocation.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    private void highlightVehicleNo(Spannable spanText, int startPos, int endPos, TextView txtV_No) {
        // Unlike highlightLocation, a new bold span is created on each call.
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txtV_No.setText(spanText,
                TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onViewDetachedFromWindow(VehicleListHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running slide-in so a detached row is not left mid-animation when it is
        // reused.
        holder.itemView.clearAnimation();
    }

    public class VehicleListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtV_No, txtLocation, tvDateTime;
        private ImageView imgVehicle, imgPlay;


        public VehicleListHolder(View itemView) {
            super(itemView);
            imgVehicle = itemView.findViewById(R.id.imgVehicle);
            txtV_No = itemView.findViewById(R.id.txtV_No);
            txtLocation = itemView.findViewById(R.id.txtLocation);
            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            imgPlay = itemView.findViewById(R.id.img_play);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The listener is optional: when it is null, clicks do nothing. getAdapterPosition
            // refers to the currently displayed list.
            if (clickIntegration != null) {
                clickIntegration.onRecyclerViewItemClick(getAdapterPosition());
            }
        }
    }
}
