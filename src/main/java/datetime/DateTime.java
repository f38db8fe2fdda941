package datetime;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date and time of day, written out by a format of the tokens YYYY, MM, DD, hh, mm and ss, e.g.
 * "YYYY-MM-DD" gives "2016-03-09".
 */
public class DateTime {

	private final Calendar calendar;
	private String format = "YYYY-MM-DD hh:mm:ss";

	public DateTime(Calendar calendar) {
		this.calendar = (Calendar) calendar.clone();
	}

	public DateTime(int year, int month, int day, int hour, int minute) {
		calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, day, hour, minute, 0);
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * 1 for Sunday up to 7 for Saturday.
	 */
	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	@Override
	public String toString() {
		return format.replace("YYYY", String.format(Locale.US, "%04d", calendar.get(Calendar.YEAR)))
				.replace("MM", String.format(Locale.US, "%02d", calendar.get(Calendar.MONTH) + 1))
				.replace("DD", String.format(Locale.US, "%02d", calendar.get(Calendar.DAY_OF_MONTH)))
				.replace("hh", String.format(Locale.US, "%02d", calendar.get(Calendar.HOUR_OF_DAY)))
				.replace("mm", String.format(Locale.US, "%02d", calendar.get(Calendar.MINUTE)))
				.replace("ss", String.format(Locale.US, "%02d", calendar.get(Calendar.SECOND)));
	}

}
