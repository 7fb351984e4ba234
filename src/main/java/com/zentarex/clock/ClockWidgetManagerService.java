/*
 * Each start clears any pending tick and calls refresh, which counts the rows in WidgetToClockDB,
 * redraws through ClockWidgetProvider and schedules the next tick at the coming whole minute. The
 * repeating fifteen-minute alarm is set only when refresh found widgets, and refresh cancels it
 * when none remain.
 */
package com.zentarex.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.zentarex.clock.data.WidgetToClockDB;

/**
 * Redraws the clock widgets at every minute while any are placed, and stops itself when none
 * are. While it runs, an alarm sends ClockRestartReceiver's CLOCK_CHECK to restart it if killed.
 */
public class ClockWidgetManagerService extends Service {
	private final Handler mHandler = new Handler();
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Drops a pending tick so that a repeated start does not leave two tick chains running.
		mHandler.removeCallbacks(mTick);
		if (refresh()) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES, AlarmManager.INTERVAL_FIFTEEN_MINUTES, checkIntent());
		}
		// Asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mTick);
		super.onDestroy();
	}

	private boolean refresh() {
		WidgetToClockDB db = new WidgetToClockDB(this);
		db.open();
		int count = db.getAll().size();
		db.close();
		if (count == 0) {
			((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(checkIntent());
			stopSelf();
			return false;
		}
		if (!ClockWidgetProvider.sStopToRefreshWidget) {
			ClockWidgetProvider.refreshAllWidget(this);
		}
		// Delay to the next whole minute: at 42.3 s past a minute the remainder is 42300 ms, so
		// the tick runs 17700 ms later.
		mHandler.postDelayed(mTick, DateUtils.MINUTE_IN_MILLIS - System.currentTimeMillis() % DateUtils.MINUTE_IN_MILLIS);
		return true;
	}

	private PendingIntent checkIntent() {
		Intent i = new Intent(ClockRestartReceiver.ACTION_RESTART_PERSISTENTSERVICE).setClass(this, ClockRestartReceiver.class);
		return PendingIntent.getBroadcast(this, 0, i, PendingIntent.FLAG_IMMUTABLE);
	}
}
