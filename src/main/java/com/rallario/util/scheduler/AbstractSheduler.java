/*
 * Runs a subclass's execTask on a schedule read from execTime: run strips the prefix, sets mode,
 * validates the rest and then loops forever, sleeping for the wait the helper for that mode
 * computes and then calling execTask. The helpers reread the stripped execTime on each pass, so
 * run must rewrite it before the loop. A bad setting logs a message and ends the thread before any
 * run.
 */
package com.rallario.util.scheduler;

import com.rallario.um.udq.db.base.DBConnectionProvider;
import com.rallario.util.MessageResourceUtil;
import com.rallario.util.ToolKit;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractSheduler extends Thread {

	static Log logger = LogFactory.getLog(AbstractSheduler.class);
	private MessageResourceUtil mrUtil = MessageResourceUtil.getRegisteredMessageResourceUtil("com.rallario.util.scheduler.msg_scheduler");
	public static final int MODE_DAILY = 0; // 每天
	public static final int MODE_WEEKLY = 3; // 每周
	public static final int MODE_IMMEDIATELY = 1; // 立即
	public static final int MODE_INTERVAL = 2; // 时间间隔
	public static final int MODE_TIMING = 4; // 定时
	// 日志输出的日期格式
	protected static String dfPattern = "yyyy-MM-dd HH:mm:ss.SSS";

	private static final String EXEC_TIME_CURR = "0";

	// 执行时间配置："0" 立即执行；"HH:mm" 每天；"s:n" 每隔 n 分钟；
	// "w:d-HH:mm" 每周；"t:yyyy-MM-dd HH:mm:ss,n" 从指定时间起每隔 n 秒
	private String execTime = "";

	/**
	 * Stays MODE_DAILY unless run finds an s:, t: or w: prefix, so any unprefixed execTime is
	 * treated as a daily HH:mm.
	 */
	private int mode = MODE_DAILY;

	protected DBConnectionProvider connProvider = null;
	
	public abstract void execTask();

	public void run() {
		// Compared before trimming, so " 0" is not immediate: it becomes "0", stays daily and
		// fails the HH:mm check.
		if (EXEC_TIME_CURR.equals(execTime)) { // 立即执行
			execTask();
		} else {
			execTime = execTime.trim();
			// s:mm 分钟间隔时间
			if (execTime.startsWith("s:")) { // 分钟间隔时间，如 60
				// Leaves only the minute count, which millisToNextIntervalExecTime reparses on
				// every pass; the parse below only validates it, and the first run then happens at
				// once.
				execTime = execTime.replaceFirst("s:", "");
				try {
					Long.parseLong(execTime);
				} catch (Exception e) {
					logger.error(mrUtil.getMessageResource("set.err0") );
					return;
				}
				mode = MODE_INTERVAL;
				execTask();
			}
			// t:yyyy-MM-dd HH:mm:ss,n 从指定时间开始，每隔 n 秒执行一次
			if (execTime.startsWith("t:")) {
				execTime = execTime.replaceFirst("t:", "");
				SimpleDateFormat formatDaily = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设定格式
				String key = "";
				int intervalSeconds = 0;
				String startTimeText="";
				long millisToSleep=0;
				try {
					//1.获得第一次执行时间
					key = execTime.replaceFirst("t:", "");
					//考虑yyyy-MM-dd HH:mm:ss,n这种时间间隔格式
					startTimeText = key.split(",")[0];
					// A missing ",n", a non-numeric n or an unparsable date throws here, and an n
					// of 0 throws at the division below; the catch logs set.err3 and ends the
					// thread.
					intervalSeconds = Integer.parseInt(key.split(",")[1]);
					
					Date currDate = new Date();//当前系统时间
					Date startTime = formatDaily.parse(startTimeText); // 首次执行时间
					logger.info(" 设置的定时开始时间："+startTime+"   当前时间："+currDate);
					//1.1计算当前时刻距离开始时间的时间间隔数
					long ms = 0;
					// ms is the absolute gap either way. Example: a start 100 s in the past with n
					// = 30 gives timeSec 100, mods 10 and sec 20, so the first run waits 20000 ms
					// and lands on a 30 s step from the start.
					if(startTime.before(currDate)){ //若开始时间在当前时间之前,计算当前时间距离开始时间的差数
						 ms = currDate.getTime() - startTime.getTime();
					}else{
						//若开始时间在当前时间之后，计算开始时间距离当前时间的差数 
						ms = startTime.getTime() - currDate.getTime();
					}
					logger.info("  相差时间   "+ms);
					//2.1计算当前时刻距离开始时间的秒数
					long timeSec = ms / 1000;
					logger.info("  相差秒数  "+timeSec);
					//2.2计算当前时刻距离开始时间相差多少执行时间间隔
					int times = (int)(timeSec / intervalSeconds);
					logger.info("  相差间隔时间倍数  "+times);
					//2.3计算当前时间距离下一次的执行时间差时间间相差秒数
					int mods = (int)(timeSec % intervalSeconds); 
					logger.info("  相差间隔时间余数  "+mods);
					//3.获得距离下一次时间所需要的秒数
					long sec = intervalSeconds-mods;
					logger.info("  等待开始执行下一次的秒数  "+sec);
					System.out.println("  等待开始执行下一次的秒数  "+sec);
					// 开始时间在当前时间之后时，等到开始时间
					millisToSleep = startTime.after(currDate) ? ms : sec * 1000;
				} catch (Exception e) {
					logger.error(mrUtil.getMessageResource("set.err3") );
					e.printStackTrace();
					return;
				}
				mode = MODE_TIMING;
				try {
					Thread.sleep(millisToSleep);//开始执行第一次 
				} catch (InterruptedException e) {					
					e.printStackTrace();
					// An interrupt while waiting ends this scheduler thread only.
					return;
				}
				execTask();
			}
			// w:n-kk:mm 每周的时间，格式如 2-08:30
			if (execTime.startsWith("w:")) { // 每周的时间，格式如 2-08:30
				execTime = execTime.replaceFirst("w:", "");
				// 周几 1-7，时间 00:00-23:59
				if (!Pattern.matches("[1-7]\\-(([0-1][0-9])|(2[0-3])):[0-5][0-9]", execTime)) {
					logger.error(mrUtil.getMessageResource("set.err2") );
					return;
				}
				// No run here: weekly and daily modes first wait for their slot inside the loop.
				mode = MODE_WEEKLY;
			}
			// Checked after every prefix, so this only applies when none of them changed mode.
			if (MODE_DAILY == mode) {
				// 00:00-23:59
				if (!Pattern.matches("(([0-1][0-9])|(2[0-3])):[0-5][0-9]", execTime)) {
					logger.error(mrUtil.getMessageResource("set.err1") );
					return;
				}
			}

			// Each pass recomputes the wait from the current clock, so time spent in execTask does
			// not shift the daily, weekly or timed slots; interval mode instead sleeps a flat n
			// minutes after each run ends.
			while (true) {
				long millisToNext = 0 ;
				if (MODE_DAILY == mode) {
					millisToNext = millisToNextDailyExecTime(); // 每天
				} else if (MODE_INTERVAL == mode) {
					millisToNext = millisToNextIntervalExecTime(); // 每间隔
				} else if (MODE_WEEKLY == mode) {
					millisToNext = millisToNextWeeklyExecTime(); // 每周
				} else if (MODE_TIMING == mode) {
					millisToNext = millisToNextTimingExecTime(); // 定时
				}else {
					logger.error(mrUtil.getMessageResource("sete.err") );
					return;
				}

				logger.info("Millis to next execution: " + ToolKit.formatTimeMillis(millisToNext));
				try {
					Thread.sleep(millisToNext);// 睡眠到重新执行
				} catch (InterruptedException e) {					
					// An interrupt while sleeping ends the thread.
					e.printStackTrace();
					return;
				}
				execTask();
			}
		}
	}

	/**
	 * Builds today's date at HH:mm:00, or tomorrow's if that minute is already reached. Example:
	 * "08:30" at 09:00 yields tomorrow 08:30:00, about 23.5 hours away; at 08:29 it yields today's
	 * 08:30:00.
	 */
	private long millisToNextDailyExecTime() {
		// 去掉小时和分钟的前导零，如 01:01
		String[] arrPart = execTime.split(":");
		// Drops one leading zero, so "08" becomes "8" and "00" becomes "0".
		String hourText = arrPart[0].startsWith("0") ? arrPart[0].substring(1) : arrPart[0];
		String minuteText = arrPart[1].startsWith("0") ? arrPart[1].substring(1) : arrPart[1];

		int hour = Integer.parseInt(hourText); // 小时
		int minute = Integer.parseInt(minuteText); // 分钟

		Calendar cal1 = Calendar.getInstance(); // 定义Calendar的对象
		cal1.setTime(new Date()); // 设置Calendar对象的时间
		int nowHour = cal1.get(Calendar.HOUR_OF_DAY);
		int nowMinute = cal1.get(Calendar.MINUTE);
		Calendar cal2 = Calendar.getInstance(); // 定义Calendar的对象
		cal2.setTime(new Date());

		// The current minute counts as passed, so a task that finishes within its own minute waits
		// a full day instead of running again at once.
		if ((nowHour > hour) || ((nowHour == hour) && (nowMinute >= minute))) {
			cal2.add(Calendar.DAY_OF_MONTH, 1);
		}
		cal2.set(Calendar.HOUR_OF_DAY, hour);
		cal2.set(Calendar.MINUTE, minute);
		cal2.set(Calendar.SECOND, 0);

		SimpleDateFormat sdf = new SimpleDateFormat(dfPattern); // 设定格式
		logger.info("Next time: " + sdf.format(cal2.getTime()));

		return cal2.getTimeInMillis() - new Date().getTime();
	}

	/**
	 * Picks the target week, then sets the weekday and time within it; an earlier weekday, or
	 * today with the minute reached, goes one week ahead. Example: on Wednesday (4) with "2-08:30"
	 * the result is the Monday five days later.
	 */
	private long millisToNextWeeklyExecTime() {
		String[] strPart = execTime.split("-");
		String[] arrPart = strPart[1].split(":");

		String hourText = arrPart[0].startsWith("0") ? arrPart[0].substring(1) : arrPart[0];
		String minuteText = arrPart[1].startsWith("0") ? arrPart[1].substring(1) : arrPart[1];

		int weekday = Integer.parseInt(strPart[0]);
		int hour = Integer.parseInt(hourText); // 小时
		int minute = Integer.parseInt(minuteText); // 分钟

		Calendar cal1 = Calendar.getInstance(); // 定义Calendar的对象
		cal1.setTime(new Date()); // 设置Calendar对象的时间
		int nowHour = cal1.get(Calendar.HOUR_OF_DAY);
		int nowMinute = cal1.get(Calendar.MINUTE);
		int nowWeekday = cal1.get(Calendar.DAY_OF_WEEK);
		Calendar cal2 = Calendar.getInstance(); // 定义Calendar的对象
		cal2.setTime(new Date());

		if (nowWeekday > weekday) {
			cal2.add(Calendar.WEEK_OF_MONTH, 1);
		} else if (nowWeekday == weekday) { // 当前是周几
			if ((nowHour > hour) || ((nowHour == hour) && (nowMinute >= minute))) {
				cal2.add(Calendar.WEEK_OF_MONTH, 1);
			}
		} else {
			cal2.add(Calendar.DAY_OF_MONTH, weekday - nowWeekday);
		}

		cal2.set(Calendar.DAY_OF_WEEK, weekday);
		cal2.set(Calendar.HOUR_OF_DAY, hour);
		cal2.set(Calendar.MINUTE, minute);
		cal2.set(Calendar.SECOND, 0);

		SimpleDateFormat sdf = new SimpleDateFormat(dfPattern); // 设定格式
		logger.info("Next time: " + sdf.format(cal2.getTime()));

		return cal2.getTimeInMillis() - new Date().getTime();
	}

	/**
	 * Recomputes the wait to the next multiple of n seconds counted from the start time, or to the
	 * start time while it is ahead. execTime
	 * has no "t:" left at this point. Any failure returns 0, so the task runs again without
	 * waiting.
	 */
	private long millisToNextTimingExecTime(){
		SimpleDateFormat formatDaily = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 设定格式
		String key = "";
		int intervalSeconds = 0;
		String startTimeText="";
		try {
			//1.获得第一次执行时间
			key = execTime.replaceFirst("t:", "");
			//考虑yyyy-MM-dd HH:mm:ss,n这种时间间隔格式
			intervalSeconds = Integer.parseInt(key.split(",")[1]);
			startTimeText = key.split(",")[0];
			
			Date currDate = new Date();//当前系统时间
			Date startTime = formatDaily.parse(startTimeText); // 首次执行时间
			logger.info(" 设置的定时开始时间："+startTime+"   当前时间："+currDate);
			//1.1计算当前时刻距离开始时间的时间间隔数
			long ms = 0;
			if(startTime.before(currDate)){ //若开始时间在当前时间之前,计算当前时间距离开始时间的差数
				 ms = currDate.getTime() - startTime.getTime();
			}else{
				//若开始时间在当前时间之后，计算开始时间距离当前时间的差数 
				ms = startTime.getTime() - currDate.getTime();
			}
			logger.info("  相差时间   "+ms);
			//2.1计算当前时刻距离开始时间的秒数
			long timeSec = ms / 1000;
			logger.info("  相差秒数  "+timeSec);
			//2.2计算当前时刻距离开始时间相差多少执行时间间隔
			int times = (int)(timeSec / intervalSeconds);
			logger.info("  相差间隔时间倍数  "+times);
			//2.3计算当前时间距离下一次的执行时间差时间间相差秒数
			int mods = (int)(timeSec % intervalSeconds); 
			logger.info("  相差间隔时间余数  "+mods);
			//3.获得距离下一次时间所需要的秒数
			long sec = intervalSeconds-mods;
			logger.info("  等待开始执行下一次的秒数  "+sec);
			//获得配置中设置的执行时间间隔
			int checkInterval = Integer.parseInt(key.split(",")[1]);//间隔时间
			logger.info(" 执行间隔时间："+checkInterval);
			// 开始时间在当前时间之后时，等到开始时间
			return startTime.after(currDate) ? ms : sec*1000;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Waits a flat n minutes from now, so "s:60" gives 3600000 ms; cal2 only feeds the log line.
	 */
	private long millisToNextIntervalExecTime() {
		Calendar cal2 = Calendar.getInstance(); // 定义Calendar的对象
		cal2.setTime(new Date());
		cal2.add(Calendar.MINUTE, Integer.parseInt(execTime));

		SimpleDateFormat sdf = new SimpleDateFormat(dfPattern); // 设定格式
		logger.info("Next time: " + sdf.format(cal2.getTime()));
		
		return Integer.parseInt(execTime) * 60 * 1000;
	}

	public String getExecTime() {
		return execTime;
	}

	/**
	 * Set this before start: run chooses the mode from it once and overwrites it with the prefix
	 * removed, so getExecTime afterwards returns the stripped value, and "s:60" becomes "60".
	 */
	public void setExecTime(String execTime) {
		this.execTime = execTime;
	}
	
	public DBConnectionProvider getConnProvider() {
		return connProvider;
	}

	public void setConnProvider(DBConnectionProvider connProvider) {
		this.connProvider = connProvider;
	}

}
