package com.taltator.mapmygen.vts.intarfase;

/**
 * Row taps of a RecyclerView, by adapter position.
 */
public interface RecyclerViewClickIntegration {
    void onRecyclerViewItemClick(int position);
}
