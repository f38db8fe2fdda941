/*
 * Shows a year, month and day picker as three wheels inflated from layout_date_picker, with OK and
 * Cancel buttons that forward to a DatePickerListener. The year and month wheels report their
 * scroll ends back to this view, which rebuilds the day wheel for the chosen month so that only
 * real dates can be picked. getSelectedString joins the three current item strings with hyphens in
 * year-month-day order.
 */
package co.alrorex.comm.timepicker.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.alrorex.comm.timepicker.scroll.ScrollableView;
import co.alrorex.comm.timepicker.util.TextUtil;
import co.alrorex.comm.timepicker.wheel.WheelView;
import co.alrorex.comm.timepicker.wheel.adapter.ArrayWheelAdapter;
import co.alrorex.uledai.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择	类
 */
public class DatePicker extends RelativeLayout implements View.OnClickListener,
        ScrollableView.ScrollListener {
    private WheelView wheel_view_year;
    private WheelView wheel_view_month;
    private WheelView wheel_view_date;
    private View mContentView;
    /**
     * Null until setDatePickerListener is called; button clicks do nothing in the meantime.
     */
    private DatePickerListener datePickerListener;

    public DatePicker(Context context) {
        super(context);
        initialize();
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        setContentView(R.layout.layout_date_picker);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);


        wheel_view_year = (WheelView) findViewById(R.id.wheel_view_year);
        wheel_view_year.setAdapter(new ArrayWheelAdapter(getYears()));

        wheel_view_month = (WheelView) findViewById(R.id.wheel_view_month);
        // The month strings must parse as integers from 1 to 12, since getDates passes them to
        // Integer.parseInt and subtracts one.
        wheel_view_month.setAdapter(new ArrayWheelAdapter(TextUtil.getStringArray(R.array.month_enum)));

        wheel_view_date = (WheelView) findViewById(R.id.wheel_view_date);
        wheel_view_date.setAdapter(new ArrayWheelAdapter(getCurrentDates()));

        wheel_view_year.setScrollListener(this);
        // Only these two wheels trigger onSelected; scrolling the day wheel changes nothing else.
        wheel_view_month.setScrollListener(this);
    }

    private void setContentView(int layoutResId) {
        LayoutInflater.from(getContext()).inflate(layoutResId, this, true);
        // Keeps the inflated root, which is the first child that inflate adds when attachToRoot is
        // true.
        mContentView = getChildAt(0);
    }

    public String getSelectedString() {
        return String.format("%s-%s-%s", wheel_view_year.getCurrentItemString(), wheel_view_month.getCurrentItemString(), wheel_view_date.getCurrentItemString());
    }

    public void setTitle(String title) {
        ((TextView) findViewById(R.id.picker_title)).setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (datePickerListener != null)
                    datePickerListener.onCancel();
                break;

            case R.id.btn_ok:
                if (datePickerListener != null)
                    datePickerListener.onOK();
                break;
        }
    }

    public void setDatePickerListener(DatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    @Override
    public void onScrollEnd(View v) {
        onSelected(v);
    }

    /**
     * Any view other than the year or month wheel is ignored.
     */
    public void onSelected(View v) {
        if (v == wheel_view_year || v == wheel_view_month) {
            // Example: day 31 (index 30) is selected and the month switches to a 30-day month;
            // dates then has 30 entries, so index becomes 29 and day 30 stays selected.
            int index = wheel_view_date.getCurrentItemIndex();
            String[] dates = getDates(wheel_view_year.getCurrentItemString(), wheel_view_month.getCurrentItemString());
            // keep the selected day within the new month's length
            if (index >= dates.length)
                index = dates.length - 1;
            // A new adapter replaces the old one, and then the clamped index is reselected.
            ArrayWheelAdapter adapter = new ArrayWheelAdapter(dates);
            wheel_view_date.setAdapter(adapter);
            wheel_view_date.select(index);

        }
    }

    /**
     * Newest first: with current year Y, the wheel lists Y, Y-1, down to Y-49, so index 0 is this
     * year.
     */
    private String[] getYears() {
        int year = Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);
        String[] years = new String[50];
        for (int i = 0; i < years.length; i++)
            years[i] = String.valueOf(year - i);
        return years;
    }

    private String[] getCurrentDates() {
        Calendar c = Calendar.getInstance(Locale.CHINA);
        return getDates(String.valueOf(c.get(Calendar.YEAR)), String.valueOf(c.get(Calendar.MONTH) + 1));
    }

    /**
     * Day labels are two digits: "01" to "09", then "10" up to the month's length.
     */
    private String[] getDates(String year, String month) {
        int nYear = Integer.parseInt(year);
        int nMonth = Integer.parseInt(month);
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(Calendar.DATE, 1); // today's 29th-31st would roll a shorter month over
        calendar.set(Calendar.YEAR, nYear);
        calendar.set(Calendar.MONTH, nMonth - 1);
        // getActualMaximum honours leap years, so a leap-year February gives 29 entries and any
        // other February gives 28.
        int nDates = calendar.getActualMaximum(Calendar.DATE);
        String[] dates = new String[nDates];
        for (int i = 1; i <= nDates; i++) {
            dates[i - 1] = i < 10 ? "0" + i : String.valueOf(i);
        }
        return dates;
    }

    public interface DatePickerListener {
        void onCancel();

        void onOK();
    }
}
