/*
 * Shows vehicles in a RecyclerView with the driver's name and number and a round initial badge,
 * and filters them by a search string. addVehicleInfoData points both the shown list and the
 * searchable list at the given data. MyFilter builds a filtered list from the searchable one, and
 * publishResults swaps it in as the shown list. The lower-cased search text is kept in
 * searchingText, which onBindViewHolder reads to paint matching text red and bold. A tap on the
 * call icon hands the shown item at that position to the DriverClickIntegration callback.
 */
package com.taltator.mapmygen.vts.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.model.VehicleListItem;
import com.taltator.mapmygen.vts.widget.ColorGenerator;
import com.taltator.mapmygen.vts.widget.TextDrawable;

import java.util.ArrayList;
import java.util.Locale;

public class VehicleInfoAdapter extends RecyclerView.Adapter<VehicleInfoAdapter.HolderVehicle> implements Filterable {

    private Context mContext;
    /**
     * The list currently shown; after filtering it is the filtered result, so positions from the
     * RecyclerView index into it.
     */
    private ArrayList<VehicleListItem> arrayList;
    /**
     * The full data each filter pass searches; filtering never replaces it.
     */
    private ArrayList<VehicleListItem> alSearch;
    private ColorGenerator generator = ColorGenerator.MATERIAL;
    private DriverClickIntegration clickIntegration;
    private final StyleSpan bold;
    /**
     * The last filter text, lower-cased; empty until the first filter runs.
     */
    private String searchingText = "";

    public VehicleInfoAdapter(Context context, DriverClickIntegration clickIntegration) {
        this.mContext = context;
        arrayList = new ArrayList<>();
        alSearch = new ArrayList<>();
        this.clickIntegration = clickIntegration;
        bold = new StyleSpan(Typeface.BOLD);
    }

    @Override
    public HolderVehicle onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.lay_vehicle_info, parent, false);
        return new HolderVehicle(mView);
    }

    @Override
    public void onBindViewHolder(HolderVehicle holder, int position) {
        VehicleListItem item = arrayList.get(position);

        String vNO = item.getVehicleNumber();
        // Numbers longer than 16 characters are cut and end with "...", e.g. an 18-character
        // number shows its first 16 characters plus "...", 19 in all.
        if (vNO.length() > 16) {
            vNO = vNO.substring(0, 16) + "...";
        }

        holder.tvVehicleNo.setText(vNO);
        holder.tvDriverName.setText(item.getDriverName());
        holder.tvDriverNo.setText(item.getDriverNo());

        // An empty driver name gives a badge without a letter.
        String letter = item.getDriverName().isEmpty() ? "" : String.valueOf(item.getDriverName().charAt(0));
        // A colour is drawn from generator at each bind, so a rebound row may get a different
        // badge colour.
        TextDrawable drawable = TextDrawable.builder().buildRound(letter, generator.getRandomColor());
        holder.imgLatter.setImageDrawable(drawable);

        // Lower-cased with the default locale, as searchingText is, so contains() and indexOf()
        // compare like with like. The number is taken as shown, so a highlight never runs past a
        // shortened one.
        String dTemp = item.getDriverName().toLowerCase(Locale.getDefault());
        String vTemp = vNO.toLowerCase(Locale.getDefault());

        // With an empty searchingText, contains() is true and indexOf() gives 0, so the span
        // covers zero characters and nothing is styled. Example: searching "12" in "mh12ab" gives
        // startPos 2 and endPos 4, styling the two digits.
        if (dTemp.contains(searchingText)) {
            int startPos = dTemp.indexOf(searchingText);
            int endPos = startPos + searchingText.length();

            // Built from the text just set on the view, so the offsets found in dTemp apply to it.
            Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.tvDriverName.getText());
            highlightText(spanText, startPos, endPos, holder.tvDriverName);
        }

        if (vTemp.contains(searchingText)) {
            int startPos = vTemp.indexOf(searchingText);
            int endPos = startPos + searchingText.length();

            Spannable spanText = Spannable.Factory.getInstance().newSpannable(holder.tvVehicleNo.getText());
            highlightText(spanText, startPos, endPos, holder.tvVehicleNo);
        }
    }

    /**
     * Paints startPos to endPos red and bold and sets the text back as spannable; the bold span is
     * the single instance held in bold.
     */
    private void highlightText(Spannable spanText, int startPos, int endPos, TextView textView) {
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Both fields take the same list instance, so later filters search this data and an empty
     * filter shows all of it again.
     */
    public void addVehicleInfoData(ArrayList<VehicleListItem> data) {
        arrayList = data;
        alSearch = data;
        notifyDataSetChanged();
    }

    /**
     * Empties both the shown list and the searchable data, which are the same instance while no
     * filter is applied.
     */
    public void clear() {
        arrayList.clear();
        alSearch.clear();
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new MyFilter();
    }

    private VehicleListItem getItemAtPosition(int pos) {
        return this.arrayList.get(pos);
    }

    public interface DriverClickIntegration {
        void onDriverCallClick(VehicleListItem data);
    }

    public class HolderVehicle extends RecyclerView.ViewHolder {
        private TextView tvVehicleNo;
        private TextView tvDriverName;
        private TextView tvDriverNo;
        private ImageView imgLatter;
        private ImageView imgCall;

        public HolderVehicle(View itemView) {
            super(itemView);

            tvVehicleNo = itemView.findViewById(R.id.tv_vehicle_number);
            tvDriverName = itemView.findViewById(R.id.tv_driver_name);
            tvDriverNo = itemView.findViewById(R.id.tv_driver_no);
            imgLatter = itemView.findViewById(R.id.img_latter);
            imgCall = itemView.findViewById(R.id.img_call);

            imgCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION is skipped, as when the row is being removed or a data change is
                    // not laid out yet; the item comes from the shown list, so a filtered row
                    // reports its own item.
                    if (clickIntegration != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        clickIntegration.onDriverCallClick(getItemAtPosition(getAdapterPosition()));
                    }
                }
            });

        }
    }

    private class MyFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower-cased so highlighting matches the lower-cased item text
            searchingText = constraint.toString().toLowerCase(Locale.getDefault());

            FilterResults results = new FilterResults();
            // An empty constraint returns the searchable list itself, so clearing the search
            // restores every item.
            if (constraint.length() > 0) {
                String filterString = constraint.toString().toLowerCase();
                int iSize = alSearch.size();
                ArrayList<VehicleListItem> al = new ArrayList<>();
                for (int i = 0; i < iSize; i++) {
                    // Matches on the full vehicle number or driver name; toLowerCase() uses the
                    // default locale, the same as searchingText.
                    if (alSearch.get(i).getVehicleNumber().toLowerCase().contains(filterString) || alSearch.get(i).getDriverName().toLowerCase().contains(filterString)) {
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
            // Runs after performFiltering; the shown list is replaced and every row redrawn, which
            // also re-applies highlights for the new searchingText.
            arrayList = (ArrayList<VehicleListItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
