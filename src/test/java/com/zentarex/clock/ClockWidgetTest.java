/*
 * Checks the clock home-screen widget. Placing one starts ClockWidgetManagerService, which draws
 * the applied theme into the widget's ImageView. The widget is redrawn as the looper advances a
 * minute, and deleting it stops the service and leaves no alarm. A scheduled alarm and the restart
 * broadcast start the service only while ActivityManager does not list it as running. applyTheme
 * and widgetBitmap are also used by the settings screen test.
 */
package com.zentarex.clock;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.zentarex.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {
	private final Application ctx = RuntimeEnvironment.getApplication();

	/** Applies a clock theme: a 100x100 background of bg with a 40x40 grey dial at the top left. */
	static void applyTheme(Context ctx, String folder, int bg) throws Exception {
		// The ini gives no dial point, so the 40x40 dial is drawn at the top left. (5, 5) is then
		// dial grey, and (80, 80) is background.
		ClockThemeManager m = new ClockThemeManager(ctx);
		m.setThemeFolder(ClockThemeManagerTest.theme(folder, "WIDGETTYPE=0\n",
				"widget_bg.png", 100, 100, bg, null, "clock_dial.png", 40, 40, Color.GRAY, null));
		m.applyTheme();
	}

	static Bitmap widgetBitmap(int id) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		ImageView iv = (ImageView) widgets.getViewFor(id).findViewById(R.id.clock_widget_image);
		// Returns null while the widget's ImageView has no drawable, that is, before anything has
		// been drawn.
		return iv.getDrawable() == null ? null : ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	@Test
	public void placedWidgetIsRecordedAndRedrawnEachMinuteUntilRemoved() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(ctx));
		int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
		// Placing the widget alone starts the service.
		assertEquals(ClockWidgetManagerService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());
		assertNull(widgetBitmap(id));	// no theme applied yet

		applyTheme(ctx, "w1", Color.GREEN);
		// startCommand passes flags 0 and start id 1. Running it draws the applied theme into the
		// widget.
		ServiceController<ClockWidgetManagerService> service = Robolectric.buildService(ClockWidgetManagerService.class).create().startCommand(0, 1);
		Bitmap b = widgetBitmap(id);
		assertEquals(Color.GRAY, b.getPixel(5, 5));
		assertEquals(Color.GREEN, b.getPixel(80, 80));

		applyTheme(ctx, "w2", Color.BLUE);
		ClockWidgetProvider.resetMakeBitmapTime();	// the bitmap is otherwise kept for the (real) minute
		// Advancing the main looper a minute lets the per-minute redraw pick up the blue theme.
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		assertEquals(Color.BLUE, widgetBitmap(id).getPixel(80, 80));

		// Delivers the deleted broadcast for this widget's id to its provider.
		widgets.getAppWidgetProviderFor(id).onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
		// After the next minute, with no widget left, the service is expected to have stopped
		// itself and cancelled its alarm.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertNull(shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	@Test
	public void clockCheckAlarmRestartsTheServiceOnlyWhenItIsNotRunning() throws Exception {
		shadowOf(AppWidgetManager.getInstance(ctx)).createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
		// Starting the service schedules the alarm fired below. Clearing started services leaves
		// only restarts to be seen.
		Robolectric.buildService(ClockWidgetManagerService.class).create().startCommand(0, 1);
		shadowOf(ctx).clearStartedServices();
		AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// Fires the next scheduled alarm. Since the shadow ActivityManager lists no running
		// services, the service is expected to start again.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ClockWidgetManagerService.class.getName(), shadowOf(ctx).getNextStartedService().getComponent().getClassName());

		// Once ActivityManager reports the service as running, the restart broadcast is expected
		// to start nothing.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(ctx, ClockWidgetManagerService.class);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		ctx.sendBroadcast(new Intent(ClockRestartReceiver.ACTION_RESTART_PERSISTENTSERVICE));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(ctx).getNextStartedService());
	}
}
