/*
 * Keeps one bitmap of the applied clock theme in static fields, rebuilt at most once per minute
 * and pushed to every widget id in WidgetToClockDB. onUpdate records new ids and starts
 * ClockWidgetManagerService, which keeps calling refreshAllWidget; onDeleted only removes ids.
 */
package com.zentarex.clock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.widget.RemoteViews;

import com.zentarex.clock.data.WidgetToClockDB;
import com.zentarex.main.R;

/**
 * The home-screen clock widget: records placed and removed widgets in WidgetToClockDB and shows
 * the applied clock theme, drawn once a minute (or again after resetMakeBitmapTime()).
 */
public class ClockWidgetProvider extends AppWidgetProvider {
	static boolean sStopToRefreshWidget = false;	// the setting screen is writing the theme: no timed redraws
	/**
	 * Minute number (epoch millis / 60000) that sBitmap was drawn for; 0 never equals the current
	 * minute, so resetting it forces a redraw.
	 */
	private static long sMakeBitmapTime = 0;
	private static Bitmap sBitmap;

	public static void setStopToRefreshWidget(boolean stop) {
		sStopToRefreshWidget = stop;
	}

	public static void resetMakeBitmapTime() {
		sMakeBitmapTime = 0;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		WidgetToClockDB db = new WidgetToClockDB(context);
		db.open();
		for (int id : appWidgetIds) {
			db.add(id);
		}
		db.close();
		context.startService(new Intent(context, ClockWidgetManagerService.class));
		if (!sStopToRefreshWidget) {
			refreshAllWidget(context);
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		WidgetToClockDB db = new WidgetToClockDB(context);
		db.open();
		for (int id : appWidgetIds) {
			db.remove(id);
		}
		db.close();
	}

	/** Draws the applied theme into every recorded widget. */
	public static void refreshAllWidget(Context context) {
		long minute = System.currentTimeMillis() / DateUtils.MINUTE_IN_MILLIS;
		// Redraws only with no cached bitmap or on a new minute, so two calls in the same minute
		// reuse sBitmap and a changed theme shows only after resetMakeBitmapTime().
		if (sBitmap == null || sMakeBitmapTime != minute) {
			ClockThemeManager manager = new ClockThemeManager(context);
			// If the theme ini can't be loaded, the widgets keep what they showed and the cache
			// stays as it was.
			if (!manager.loadIni()) {
				return;
			}
			Bitmap bmp = Bitmap.createBitmap(manager.getDefaultWidgetWidthSize(), manager.getDefaultWidgetHeightSize(), Bitmap.Config.ARGB_8888);
			Time t = new Time();
			t.setToNow();
			ClockWidgetDrawer.makeImage(manager, new Canvas(bmp), t);
			sBitmap = bmp;
			sMakeBitmapTime = minute;
		}
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.clock_widget);
		views.setImageViewBitmap(R.id.clock_widget_image, sBitmap);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		WidgetToClockDB db = new WidgetToClockDB(context);
		db.open();
		// The same RemoteViews go to every recorded id.
		for (WidgetToClockDB.WidgetToClockRow row : db.getAll()) {
			manager.updateAppWidget(row.widgetId, views);
		}
		db.close();
	}
}
