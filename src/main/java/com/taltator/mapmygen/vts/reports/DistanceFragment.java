/*
 * Loads and lists distance summary rows for a date range that DistanceSummary hands in through
 * getKMSData. It also filters the shown rows from a search field in the options menu. onCreateView
 * binds the views and creates the list, the adapter and the search listener, so getKMSData may run
 * only after it. The request runs through RxJava on a new thread and reports back on the main
 * thread, where the adapter and the no-data view are updated. Its Disposable is kept so
 * onDestroyView can end it together with the view bindings.
 */
package com.taltator.mapmygen.vts.reports;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.adapter.DistanceSummaryAdapter;
import com.taltator.mapmygen.vts.model.DistanceSummaryItem;
import com.taltator.mapmygen.vts.remote.ApiResponse;
import com.taltator.mapmygen.vts.widget.BaseFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class DistanceFragment extends BaseFragment {
    @BindView(R.id.progress_bar)
    ProgressBar progressBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.tv_no_data)
    TextView tvNoData;
    /**
     * Returned by ButterKnife.bind. unbind sets the three bound views to null, which the null
     * checks in the callbacks guard against.
     */
    Unbinder unbinder;
    /**
     * Holds the rows of the last successful load, and getKMSData clears it before a new request.
     */
    private ArrayList<DistanceSummaryItem> arrayList;
    private DistanceSummaryAdapter adapter;
    /**
     * Set in onSubscribe, so only the latest request is kept. onDestroyView disposes it so that it
     * delivers nothing after the view is gone.
     */
    private Disposable disposable;
    private SearchView searchView;
    private MySearchChangeListener mySearchChangeListener;
    private String searchString = "";

    public static DistanceFragment newInstance() {
        return new DistanceFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_diatance_summary, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The fragment instance is kept across configuration changes. onCreateView still builds a
        // new list, adapter and listener each time the view is recreated, so rows must be loaded
        // again.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        arrayList = new ArrayList<>();
        adapter = new DistanceSummaryAdapter(getActivity());
        mySearchChangeListener = new MySearchChangeListener();

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (disposable != null)
            disposable.dispose();
    }

    /**
     * Precondition: onCreateView has run, because progressBar and tvNoData are used here without
     * null checks. Each call replaces the shown rows with the reply for fromDate to toDate, which
     * DistanceSummary sends as dd-MM-yyyy HH:mm:ss.
     */
    public void getKMSData(String fromDate, String toDate) {
        if (isInternetAvailable()) {
            if (arrayList.size() > 0) {
                arrayList.clear();
                adapter.clear();
            }
            progressBar.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.INVISIBLE);
            // subscribeOn starts the call on a new thread, and observeOn brings onNext and onError
            // back to the main thread, where the views may be touched.
            getRemote().getKMSummary("getStopPageSummary",
                    (getHelper().getUserId() + ""),
                    fromDate,
                    toDate,
                    null,
                    null,
                    "KMSummary")
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ApiResponse<ArrayList<DistanceSummaryItem>>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposable = d;
                        }

                        @Override
                        public void onNext(@NonNull ApiResponse<ArrayList<DistanceSummaryItem>> response) {

                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            // The result check ignores case, unlike AlertReport. The field keeps
                            // the rows, so the next load clears them first.
                            if (response.getResult().equalsIgnoreCase("SUCCESS")) {
                                arrayList = response.getData();
                                if (arrayList.size() > 0) {
                                    adapter.addKmsData(arrayList);

                                } else {
                                    // An empty SUCCESS response shows the no-data view over
                                    // the list the load cleared.
                                    if (tvNoData != null){
                                    tvNoData.setVisibility(View.VISIBLE);}
                                }
                            } else
                                makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            if (progressBar != null) {
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                            makeToast(getMyContext().getString(R.string.oops_something_wrong_server));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else openSettingDialog();
    }

    /**
     * Colors msg red and bold from startPos up to but not including endPos, and shows it in
     * tvNoData. Both positions must lie within msg, or setSpan throws.
     */
    private void highlightNoData(String msg, int startPos, int endPos) {
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(msg);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        spanText.setSpan(new ForegroundColorSpan(Color.RED), startPos, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanText.setSpan(bold, startPos, endPos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvNoData.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        searchView = (SearchView) menu.findItem(R.id.menu_search)
                .getActionView();
        searchView.setQueryHint(getMyContext().getString(R.string.enter_vehicle_number));
        searchView.setOnQueryTextListener(mySearchChangeListener);
        SearchView.SearchAutoComplete theTextArea = searchView.findViewById(R.id.search_src_text);
        theTextArea.setTextColor(Color.WHITE);
        theTextArea.setHintTextColor(Color.WHITE);
    }

    /*******
     * MY SEARCH FUNCTION
     ********/
    private class MySearchChangeListener implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(final String s) {
            searchString = s;
            adapter.getFilter().filter(s, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    if (count == 0 && !s.equals("")) {
                        tvNoData.setVisibility(View.VISIBLE);
                    } else tvNoData.setVisibility(View.INVISIBLE);

                }
            });
            searchView.clearFocus();
            return true;
        }

        @Override
        public boolean onQueryTextChange(final String s) {
            searchString = s;
            adapter.getFilter().filter(s, new Filter.FilterListener() {
                @Override
                public void onFilterComplete(int count) {
                    if (count == 0 && !s.equals("")) {
                        tvNoData.setVisibility(View.VISIBLE);
                    } else tvNoData.setVisibility(View.GONE);

                }
            });
            return true;
        }
    }
}
