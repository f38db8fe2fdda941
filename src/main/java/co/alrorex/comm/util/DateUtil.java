/*
 * Static helpers that reformat epoch seconds and "yyyy-MM-dd HH:mm:ss"-shaped strings for display,
 * turn tenor codes such as "3M" into Chinese labels, and parse date strings to epoch seconds or
 * milliseconds. The string reformatters read fixed character positions instead of parsing. The
 * parsers use the default time zone and return 0 after printing a ParseException. getDaysFromToday
 * and logString are used together, as main shows, to report the days left before, or past, a
 * repayment date.
 */
package co.alrorex.comm.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期处理
 */
public class DateUtil
	{
		public static String getYMDTS(int timeInt)
			{

				// Input is epoch seconds; the 1000L literal makes the multiplication long, so it
				// can't overflow int.
				long time = timeInt * 1000L;
				// 以友好的方式显示时间
				String dateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
				return dateTime;
			}


		public static String getYMDTS(String date)
			{
				// Expects a "yyyy-MM-dd HH:mm:ss" style string. The characters at 4 and 7 are
				// skipped, so any separator works. Null, empty or under 10 characters gives "".
				// From 16 characters on, characters 11 to 18 are copied, as far as the input goes.
				if (date != null && !"".equals(date) && date.length() >= 10)
					{
						if (date.length() < 16)
							return date.substring(0, 4) + "-" + date.substring(5, 7) + "-" + date.substring(8, 10) + "   ";
						else
							return date.substring(0, 4) + "-" + date.substring(5, 7) + "-" + date.substring(8, 10) + "   " + date.substring(11, Math.min(19, date.length()));
					}
				else
					{
						return "";
					}
			}

		/**
		 * Like getYMDTS, but with one space and the time cut to hours and minutes: "2015-09-30
		 * 14:05:33" gives "2015-09-30 14:05".
		 */
		public static String getYMDTQ(String date)
			{
				if (date != null && !"".equals(date) && date.length() >= 10)
					{
						if (date.length() < 16)
							return date.substring(0, 4) + "-" + date.substring(5, 7) + "-" + date.substring(8, 10) + " ";
						else
							return date.substring(0, 4) + "-" + date.substring(5, 7) + "-" + date.substring(8, 10) + " " + date.substring(11, 16);
					}
				else
					{
						return "";
					}
			}

		/**
		 * Like getYMDTQ, but keeps the time up to seconds, bounded by the input length, so a
		 * 19-character input keeps its seconds.
		 */
		public static String getYMDTT(String date)
			{
				if (date != null && !"".equals(date) && date.length() >= 10)
					{
						if (date.length() < 16)
							return date.substring(0, 4) + "-" + date.substring(5, 7) + "-" + date.substring(8, 10) + " ";
						else
							return date.substring(0, 4) + "-" + date.substring(5, 7) + "-" + date.substring(8, 10) + " " + date.substring(11, Math.min(19, date.length()));
					}
				else
					{
						return "";
					}
			}
		/**
		 * Both branches return the date and one trailing space, so any time part is dropped:
		 * "2015/09/30 14:05" gives "2015-09-30 ".
		 */
		public static String getYMDTST(String date)
		{
			if (date != null && !"".equals(date) && date.length() >= 10)
			{
				if (date.length() < 16)
					return date.substring(0, 4) + "-" + date.substring(5, 7) + "-" + date.substring(8, 10) + " ";
				else
					return date.substring(0, 4) + "-" + date.substring(5, 7) + "-" + date.substring(8, 10) + " " ;
			}
			else
			{
				return "";
			}
		}


		
		
		

		/**
		 * The last character picks the unit and the rest is kept as it is: "3M" gives "3月" and
		 * "30D" gives "30天"; any other unit, or null or empty input, gives "".
		 */
		public static String getTenor(String tenor)
			{
				if (tenor != null && !"".equals(tenor))
					{

						String date = tenor.substring(0, tenor.length() - 1);
						String ymd = tenor.substring(tenor.length() - 1, tenor.length());
						if ("D".equals(ymd))
							return date + "天";
						else if ("M".equals(ymd))
							return date + "月";
						else if ("Y".equals(ymd))
							return date + "年";
						else
							return "";
					}
				else
					{
						return "";
					}
			}
		
		/**
		 * Same as getTenor except that months read "个月": "6M" gives "6个月".
		 */
		public static String getTenorT(String tenor)
			{
				if (tenor != null && !"".equals(tenor))
					{

						String date = tenor.substring(0, tenor.length() - 1);
						String ymd = tenor.substring(tenor.length() - 1, tenor.length());
						if ("D".equals(ymd))
							return date + "天";
						else if ("M".equals(ymd))
							return date + "个月";
						else if ("Y".equals(ymd))
							return date + "年";
						else
							return "";
					}
				else
					{
						return "";
					}
			}
		/**
		 * Drops the unit character and parses the rest, so "12M" gives 12; null or empty gives 0,
		 * and a non-numeric remainder makes Integer.valueOf throw NumberFormatException.
		 */
		public static int getTenorInt(String tenor)
		{
			if (tenor != null && !"".equals(tenor))
			{
				
				String date = tenor.substring(0, tenor.length() - 1);
				return Integer.valueOf(date);
			}
			else
			{
				return 0;
			}
		}
		/**
		 * Same as getTenor except that months read "期": "12M" gives "12期".
		 */
		public static String getTenorQ(String tenor)
			{
				if (tenor != null && !"".equals(tenor))
					{

						String date = tenor.substring(0, tenor.length() - 1);
						String ymd = tenor.substring(tenor.length() - 1, tenor.length());
						if ("D".equals(ymd))
							return date + "天";
						else if ("M".equals(ymd))
							return date + "期";
						else if ("Y".equals(ymd))
							return date + "年";
						else
							return "";
					}
				else
					{
						return "";
					}
			}	

		/**
		 * Only a "yyyy-MM-dd" prefix is used, since SimpleDateFormat.parse may stop before the end
		 * of the text; the result is local midnight in seconds, and a parse failure gives 0.
		 */
		public static int dataToSecond(String data)
			{
				long millionSeconds = 0;
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				try
					{
						millionSeconds = sdf.parse(data).getTime();
					} catch (ParseException e)
					{
						e.printStackTrace();
					}

				return (int) (millionSeconds / 1000);
			}
		/**
		 * Needs at least 16 characters; a time given to the minute only gets ":00" seconds. The
		 * character at index 10 is ignored, so a space or a 'T' both work. A parse failure
		 * returns 0.
		 */
		public static long dateToMs(String data)
		{
			// For "2015-09-30 14:05" the appended ":00" makes characters 11 to 18 read "14:05:00";
			// a full "14:05:33" keeps its own seconds because the extra text lies past index 19.
			// Joining with "-" matches the pattern below.
			String newdata = data.substring(0, 10);
			String newdata2 = (data + ":00").substring(11, 19);
			String newdata3 = newdata + "-" + newdata2;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
			long millionSeconds = 0;
			try
			{
				millionSeconds = sdf.parse(newdata3).getTime();
			} catch (ParseException e)
			{
				e.printStackTrace();
			}

			return millionSeconds;
		}
		
		
		
		
		
		/**
		 * 计算date到今天的天数
		 * @param date
		 * @return
		 */
		public static int getDaysFromToday(String date){
			//现在时间
			Calendar nowCalendar = Calendar.getInstance();
			// Both times are shifted by the default time zone's offset before dividing by whole days,
			// so the count follows local day boundaries.
			nowCalendar.setTime(new Date());
			//year:2015,mouth:09(Calendar是从0开始的),day:30,hour:00,minute:00,second:00
			Calendar dateCalendar = Calendar.getInstance();
			// Setting the day to day+1 relies on Calendar's lenient rollover, so "2015-09-30"
			// becomes October 1.
			dateCalendar.set(Calendar.YEAR , Integer.valueOf(date.substring(0,4)));
			dateCalendar.set(Calendar.MONTH , Integer.valueOf(date.substring(5,7))-1);
			dateCalendar.set(Calendar.DAY_OF_MONTH , Integer.valueOf(date.substring(8,10))+1);
			//date加一天的目的是判断date当天是否会扣款,不会扣款的话就算未还
			dateCalendar.set(Calendar.HOUR_OF_DAY , 0);
			dateCalendar.set(Calendar.MINUTE , 0);
			dateCalendar.set(Calendar.SECOND , 0);
			// Example: with today 2015-09-30, the date "2015-09-30" becomes midnight on October 1,
			// one local day ahead, so the result is 1; "2015-09-29" gives 0 and earlier dates give
			// negative numbers.
			dateCalendar.set(Calendar.MILLISECOND, 0);
			//date去掉分秒计算天数
			return (int)((dateCalendar.getTime().getTime() + dateCalendar.get(Calendar.ZONE_OFFSET) + dateCalendar.get(Calendar.DST_OFFSET)) / (1000 * 60 * 60 * 24)) - (int)((nowCalendar.getTime().getTime() + nowCalendar.get(Calendar.ZONE_OFFSET) + nowCalendar.get(Calendar.DST_OFFSET)) / (1000 * 60 * 60 * 24));
		}
		
		/**
		 * 显示查询结果
		 * @param dayString
		 * @param day
		 */
		public static void logString(String dayString , int day){
			// Zero prints that repayment is due today; a negative value prints the overdue count
			// as 0-day, so -3 prints 3.
			if(day > 0){
				System.out.println(dayString + "距还款还有" + day + "天");
			}else if(day == 0){
				System.out.println(dayString + "今天还款");
			}else if(day < 0){
				System.out.println(dayString + "已逾期" + (0-day) + "天");
			}
		}
		
		/**
		 * Runs the day count on three fixed dates; the output depends on the current date.
		 */
		public static void main(String[] args) {
			
			String dateString1 = "2015-09-30";
			String dateString2 = "2015-10-29";
			String dateString3 = "2015-11-01";
			int days1 = getDaysFromToday(dateString1);
			logString(dateString1, days1);
			int days2 = getDaysFromToday(dateString2);
			logString(dateString2, days2);
			int days3 = getDaysFromToday(dateString3);
			logString(dateString3, days3);
		}

	}
