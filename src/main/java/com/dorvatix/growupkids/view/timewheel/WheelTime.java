/*
 * Drives five wheels (year, month, day, hour and minute) found by id inside a supplied view. Each
 * wheel is filled with number labels that carry a one-character suffix, and each starts on the
 * label that matches its default. The day list is built from the year and month wheels' current
 * selections, so a year or month change rebuilds it, and a day change rebuilds the hour list.
 * Getters turn each wheel's selected label back into an int by dropping its suffix.
 */
package com.dorvatix.growupkids.view.timewheel;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.client.growupkids.R;

import java.util.Arrays;
import java.util.Calendar;

public class WheelTime {
    /**
     * Base of the year labels; initYearData sizes the list from the literal 1970, so changing only
     * this field shifts the labels without resizing the list.
     */
    private int firstYear = 1970;
    private View view;
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_mins;
    /**
     * A default of 0 matches no date label, so those wheels then start on their first item; hour
     * and minute 0 are their first items.
     */
    private int default_year = 0;
    private int default_month = 0;
    private int default_day = 0;
    private int default_hour = 0;
    private int default_min = 0;
    private Context mContext;

    /**
     * Uses 0 for every default, so the year wheel opens on 1970 and the other wheels on their
     * first labels.
     */
    public WheelTime(Context context, View view) {
        this(context, view, 0, 0, 0);
    }

    public WheelTime(Context context, View view, int default_year,
                     int default_month, int default_day) {
        this(context, view, default_year, default_month, default_day, 0, 0);
    }

    /**
     * Stores the defaults before initDateTimePicker runs, since each init method reads them to
     * pick its starting item.
     */
    public WheelTime(Context context, View view, int default_year,
                     int default_month, int default_day, int default_hour, int default_min) {
        this.mContext = context;
        this.view = view;
        this.default_year = default_year;
        this.default_month = default_month;
        this.default_day = default_day;
        this.default_hour = default_hour;
        this.default_min = default_min;
        initDateTimePicker();
    }

    /**
     * Fill order matters: initDayData reads getYear and getMonth, so the year and month wheels
     * must hold adapters before it runs.
     */
    private void initDateTimePicker() {
        wv_year = (WheelView) view.findViewById(R.id.year);
        wv_month = (WheelView) view.findViewById(R.id.month);
        wv_day = (WheelView) view.findViewById(R.id.day);
        wv_hours = (WheelView) view.findViewById(R.id.hour);
        wv_mins = (WheelView) view.findViewById(R.id.min);

        initYearData();
        initMonthData();
        initDayData();
        initHourData();
        initMinData();

        // A year or month change rebuilds the day list, which puts the day wheel back on
        // default_day or its first item.
        OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                initDayData();
            }
        };

        // A day change rebuilds the hour list, which puts the hour wheel back on default_hour; the
        // minute wheel keeps its position.
        OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                initHourData();
            }
        };

        // Listeners are attached only after all five wheels are filled, so the initial
        // setCurrentItem calls happen before any listener is registered.
        wv_year.addChangingListener(wheelListener_month);
        wv_month.addChangingListener(wheelListener_month);
        wv_day.addChangingListener(wheelListener_day);
        initStyle();

    }

    /**
     * Gives all five wheels one text size from a dimension resource and makes each wheel wrap
     * around from its last item to its first.
     */
    private void initStyle() {
        int size = mContext.getResources().getDimensionPixelOffset(R.dimen.px2sp44);
        wv_year.TEXT_SIZE = size;
        wv_month.TEXT_SIZE = size;
        wv_day.TEXT_SIZE = size;
        wv_hours.TEXT_SIZE = size;
        wv_mins.TEXT_SIZE = size;
        wv_year.setCyclic(true);
        wv_month.setCyclic(true);
        wv_day.setCyclic(true);
        wv_hours.setCyclic(true);
        wv_mins.setCyclic(true);
    }

    /**
     * Builds one label per year from 1970 through the current year inclusive; in 2024 that is 2024
     * - 1970 + 1 = 55 items. A default_year outside that range, including the 0 default, finds no
     * label and selects the first item, 1970.
     */
    private void initYearData() {
        Calendar cal = Calendar.getInstance();
        String[] year = new String[cal.get(Calendar.YEAR) - 1970 + 1];
        for (int i = 0; i < year.length; i++) {
            year[i] = firstYear + i + "年";
        }
        int index = Arrays.asList(year).indexOf(default_year + "年");
        wv_year.setAdapter(new ArrayWheelAdapter<>(year));
        wv_year.setCurrentItem(-1 == index ? 0 : index);
    }

    /**
     * Labels run from 1 to 12, so default_month is matched as a one-based month.
     */
    private void initMonthData() {
        String[] month = new String[12];
        for (int i = 0; i < month.length; i++) {
            month[i] = (i + 1) + "月";
        }

        int index = Arrays.asList(month).indexOf(default_month + "月");
        wv_month.setAdapter(new ArrayWheelAdapter<>(month));
        wv_month.setCurrentItem(-1 == index ? 0 : index);

    }

    /**
     * Sizes the day list from the month currently selected on the wheel, not from default_month.
     * Calendar months are zero-based, hence getMonth() - 1, and the day is set to 1 so the date
     * cannot roll into the next month before getActualMaximum is read. February 2024 gives 29
     * labels.
     */
    private void initDayData() {
        Calendar cal = Calendar.getInstance();
        cal.set(getYear(), getMonth() - 1, 1);
        int dayMaxNum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] day = new String[dayMaxNum];
        for (int i = 0; i < day.length; i++) {
            day[i] = (i + 1) + "日";
        }

        // A default_day beyond this month's length finds no label, so the wheel falls back to its
        // first day; default_day 31 in a 30-day month selects day 1.
        int index = Arrays.asList(day).indexOf(default_day + "日");
        wv_day.setAdapter(new ArrayWheelAdapter<>(day));
        wv_day.setCurrentItem(-1 == index ? 0 : index);
    }

    private void initHourData() {
        String[] hour = new String[24];
        for (int i = 0; i < hour.length; i++) {
            // Labels run from 0时 to 23时, the hours of a day.
            hour[i] = i + "时";
        }

        // Runs again on every day change, so this lookup resets the hour to default_hour each
        // time.
        int index = Arrays.asList(hour).indexOf(default_hour + "时");
        wv_hours.setAdapter(new ArrayWheelAdapter<>(hour));
        wv_hours.setCurrentItem(-1 == index ? 0 : index);
    }

    private void initMinData() {
        String[] min = new String[60];
        for (int i = 0; i < min.length; i++) {
            // Labels run from 0分 to 59分.
            min[i] = i + "分";
        }
        int index = Arrays.asList(min).indexOf(default_min + "分");
        wv_mins.setAdapter(new ArrayWheelAdapter<>(min));
        wv_mins.setCurrentItem(-1 == index ? 0 : index);
    }

    /**
     * Parses the selected label by removing its last character, the suffix, so the year label for
     * 1999 yields 1999; a null or empty label yields 0. The other four getters parse the same way.
     */
    public int getYear() {
        String item = wv_year.getAdapter().getItem(wv_year.getCurrentItem());
        return TextUtils.isEmpty(item) || item.length() <= 0 ? 0 : Integer.valueOf(item.substring(0, item.length() - 1));
    }


    /**
     * Returns a one-based month, 1 to 12, matching the labels; initDayData subtracts 1 before
     * passing it to Calendar.
     */
    public int getMonth() {
        String item = wv_month.getAdapter().getItem(wv_month.getCurrentItem());
        return TextUtils.isEmpty(item) || item.length() <= 0 ? 0 : Integer.valueOf(item.substring(0, item.length() - 1));
    }


    public int getDay() {
        String item = wv_day.getAdapter().getItem(wv_day.getCurrentItem());
        return TextUtils.isEmpty(item) || item.length() <= 0 ? 0 : Integer.valueOf(item.substring(0, item.length() - 1));
    }

    public int getHour() {
        String item = wv_hours.getAdapter().getItem(wv_hours.getCurrentItem());
        return TextUtils.isEmpty(item) || item.length() <= 0 ? 0 : Integer.valueOf(item.substring(0, item.length() - 1));
    }

    public int getMin() {
        String item = wv_mins.getAdapter().getItem(wv_mins.getCurrentItem());
        return TextUtils.isEmpty(item) || item.length() <= 0 ? 0 : Integer.valueOf(item.substring(0, item.length() - 1));
    }

    public View getView() {
        return view;
    }

    /**
     * Only replaces the stored reference; the wheels found in the constructor are not looked up
     * again, so they stay bound to the original view.
     */
    public void setView(View view) {
        this.view = view;
    }

}
