package co.alrorex.comm.timepicker.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import co.alrorex.comm.timepicker.wheel.WheelView;
import co.alrorex.comm.timepicker.wheel.adapter.ArrayWheelAdapter;
import co.alrorex.uledai.R;
import datetime.DateTime;

import java.util.Calendar;
import java.util.Locale;

/**
 * 联系时间选择: three wheels, the day (array time_picker_date, counted from today), the hour
 * (array time_picker_hour) and the minute (every half hour). The chosen time is the start of a
 * half-hour contact window.
 */
public class TimePicker extends LinearLayout {

	private static final String[] MINUTES = { "00", "30" };
	private static final int WINDOW_MINUTES = 30;

	private WheelView wheel_view_date;
	private WheelView wheel_view_hour;
	private WheelView wheel_view_minute;

	public TimePicker(Context context) {
		super(context);
		initialize();
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.time_picker_layout, this, true);
		wheel_view_date = (WheelView) findViewById(R.id.wheel_view_date);
		wheel_view_date.setAdapter(new ArrayWheelAdapter(getResources().getStringArray(R.array.time_picker_date)));
		wheel_view_hour = (WheelView) findViewById(R.id.wheel_view_hour);
		wheel_view_hour.setAdapter(new ArrayWheelAdapter(getResources().getStringArray(R.array.time_picker_hour)));
		wheel_view_minute = (WheelView) findViewById(R.id.wheel_view_minute);
		wheel_view_minute.setAdapter(new ArrayWheelAdapter(MINUTES));
	}

	/**
	 * The chosen day and time: today plus the day wheel's index, at the chosen hour and minute.
	 */
	public DateTime getDateTime() {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.add(Calendar.DATE, wheel_view_date.getCurrentItemIndex());
		int[] hm = getHourMinute();
		return new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), hm[0], hm[1]);
	}

	/**
	 * The time of day, e.g. "10:00".
	 */
	public String getContactTime() {
		int[] hm = getHourMinute();
		return String.format(Locale.US, "%02d:%02d", hm[0], hm[1]);
	}

	/**
	 * The day wheel's text, e.g. "今天" or "明天".
	 */
	public String getDayString() {
		return wheel_view_date.getCurrentItemString();
	}

	/**
	 * The contact window, e.g. " 10:00-10:30".
	 */
	public String getShowTime() {
		int[] hm = getHourMinute();
		int end = hm[0] * 60 + hm[1] + WINDOW_MINUTES;
		return String.format(Locale.US, " %02d:%02d-%02d:%02d", hm[0], hm[1], end / 60 % 24, end % 60);
	}

	private int[] getHourMinute() {
		return new int[] { Integer.parseInt(wheel_view_hour.getCurrentItemString().trim()),
				Integer.parseInt(wheel_view_minute.getCurrentItemString().trim()) };
	}

	/**
	 * 选择完成的回调
	 */
	public interface TimePickerListener {
		void onPick(DateTime time, String showTime, String contactTime);
	}
}
