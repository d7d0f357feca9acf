/*
 * Shows distance summaries in four tabs, Today, Yesterday, Week and Month, each a DistanceFragment
 * in a ViewPager. Selecting a page computes that tab's range into calFrom and calTo and sends both
 * to that page's fragment through getKMSData in sdfMain's format. It also shows the range in the
 * two date labels. The fragments are found or created in onCreate and handed out by the pager
 * adapter, so the fragment that loads is the one on screen. The first page loads through a posted
 * call once the pager has laid out.
 */
package com.taltator.mapmygen.vts.reports;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.taltator.mapmygen.vts.R;
import com.taltator.mapmygen.vts.extra.Utils;
import com.taltator.mapmygen.vts.widget.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DistanceSummary extends BaseActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tv_from_date)
    TextView tvFromDate;
    @BindView(R.id.tv_to_date)
    TextView tvToDate;
    @BindView(R.id.arrow)
    View arrow;
    /**
     * onPageSelected rewrites both before the fragment is called, so their values only matter for
     * the current tab.
     */
    private Calendar calFrom, calTo;
    private SimpleDateFormat sdfMain, sdfDisplay;
    private DistanceFragment todayFrag, yestFrag, weekFrag, monthFrag;
    /**
     * Its length, 4, is the page count, so the pager only asks getItem for positions 0 to 3.
     */
    private String[] tabTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diatance_summary);
        ButterKnife.bind(this);
        bindToolBar();
        displayHomeButton();
        setToolbarTitle(getString(R.string.KMSSUMMARY));
        tabTitle = new String[]{"Today", "Yestrd.", "Week", "Month"};
        calFrom = Calendar.getInstance(Locale.getDefault());
        calTo = Calendar.getInstance(Locale.getDefault());
        // calFrom starts today at 00:00:00 only for the first label, and onPageSelected sets the
        // real range.
        calFrom.set(Calendar.SECOND, 0);
        calFrom.set(Calendar.MINUTE, 0);
        calFrom.set(Calendar.HOUR_OF_DAY, 0);
        sdfMain = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
        // Labels drop the seconds that sdfMain sends.
        sdfDisplay = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
        tvFromDate.setText(sdfDisplay.format(calFrom.getTime()));
        // Keeps one page on each side of the current one alive, so a neighbour's fragment and its
        // list survive while hidden. Returning to that page still reloads through onPageSelected.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(new DistancePagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // Created here, before the pager first lays out and calls getItem. This makes them the
        // same instances that sendFragmentCall loads. A recreated screen takes the fragments it
        // restored instead, as the pager then shows those without calling getItem.
        todayFrag = tabFragment(0);
        yestFrag = tabFragment(1);
        weekFrag = tabFragment(2);
        monthFrag = tabFragment(3);
        // ViewPager does not report the first page as selected, so the first load is started by
        // hand, for page 0 or the page a recreated screen restores. Posting waits until the pager
        // has laid out and added that page's fragment.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageSelected(viewPager.getCurrentItem());
            }
        });

    }

    private class DistancePagerAdapter extends FragmentPagerAdapter {
        private DistancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitle[position];
        }

        @Override
        public Fragment getItem(int position) {
            DistanceFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = todayFrag;
                    break;
                case 1:
                    fragment = yestFrag;
                    break;
                case 2:
                    fragment = weekFrag;
                    break;
                case 3:
                    fragment = monthFrag;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitle.length;
        }
    }


    /**
     * The page's fragment restored under the tag FragmentPagerAdapter gives it, or a new one.
     */
    private DistanceFragment tabFragment(int position) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
        return restored != null ? (DistanceFragment) restored : DistanceFragment.newInstance();
    }

    private void sendFragmentCall(DistanceFragment fragment) {
        fragment.getKMSData(sdfMain.format(calFrom.getTime()), sdfMain.format(calTo.getTime()));
    }

    /**
     * Today and Yesterday hide the end label and arrow, while Week and Month show them.
     */
    private void displayToDatePanel(boolean isDisplay) {
        if (isDisplay) {
            tvToDate.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
        } else {
            tvToDate.setVisibility(View.INVISIBLE);
            arrow.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        try {
            // A failure to hide the keyboard is printed and ignored, so the range is still
            // computed and loaded.
            Utils.hideKeyboard(getApplicationContext(), tvFromDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        switch (position) {
            //TODAY
            case 0:
                displayToDatePanel(false);
                calFrom.setTime(Utils.getStartOfDay(cal.getTime()));
                // calTo is replaced by the new calendar holding now, so Today ends at the moment
                // of selection. Later cases call setTime on this object.
                calTo = cal;
                sendFragmentCall(todayFrag);
                break;
            //YESTERDAY
            case 1:
                displayToDatePanel(false);
                // Calendar.add rolls over month and year, so on the first of a month this reaches
                // the last day of the previous month.
                cal.add(Calendar.DAY_OF_MONTH, -1);
                calFrom.setTime(Utils.getStartOfDay(cal.getTime()));
                calTo.setTime(Utils.getEndOfDay(cal.getTime()));
                sendFragmentCall(yestFrag);
                break;
            //WEEK
            case 2:
                // The week runs from Monday's start to the end of today. With DAY_OF_WEEK counting
                // Sunday as 1, Sunday steps back (1+5)%7 = 6 days, Monday (2) steps back 0 and
                // Wednesday (4) steps back 2.
                calTo.setTime(Utils.getEndOfDay(cal.getTime()));
                calFrom.setTime(Utils.getStartOfDay(cal.getTime()));
                // Moves back to the Monday on or before today, whatever the locale's first weekday.
                calFrom.add(Calendar.DAY_OF_MONTH, -((calFrom.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                displayToDatePanel(true);
                sendFragmentCall(weekFrag);
                break;
            //MONTH
            case 3:
                displayToDatePanel(true);
                calTo.setTime(Utils.getEndOfDay(cal.getTime()));
                calFrom.setTime(Utils.getStartOfDay(cal.getTime()));
                // Moving to day 1 keeps the time that Utils.getStartOfDay set, so the month runs
                // from the first day's start to the end of today.
                calFrom.set(Calendar.DATE, 1);
                sendFragmentCall(monthFrag);
                break;
        }
        // Labels are updated after the switch, so they show the range that was just sent.
        tvFromDate.setText(sdfDisplay.format(calFrom.getTime()));
        tvToDate.setText(sdfDisplay.format(calTo.getTime()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
