/*
 * Drives MainActivity's A_ methods as the game scripts would and checks the results through
 * Robolectric shadows: log lines under the Mogoo and Unity tags, toasts, dialogs, started
 * activities, alarms and notifications. Mogoo's static fields decide how login and payment answer,
 * so tests set them before the call and resetMogoo restores them afterwards. Most calls are
 * followed by idle, so that work posted to the main looper runs before the asserts.
 */
package com.zenvenor.liehuozhetian.kudong360rxly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import com.mogoo.error.MogooError;
import com.mogoo.mg.Mogoo;
import com.ryantang.rtpollingdemo.PollingService;
import com.zenvenor.liehuozhetian_ucsdk.UpdateActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The Mogoo fields are static and outlive a test, so each test must start from no account, no
	 * login error and an unpaid state.
	 */
	@After
	public void resetMogoo() {
		Mogoo.account = null;
		Mogoo.loginError = null;
		Mogoo.payState = "fail";
	}

	/**
	 * setup drives the activity through create, start and resume, as a real launch would.
	 */
	private static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Matches a whole message, not a substring.
	 */
	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.equals(msg)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launchStartsRendererLoaderOnlyOnFirstRun() {
		MainActivity first = launch();
		assertTrue(logged("Mogoo", "mgInit true"));
		assertEquals(RendererLoader.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// commit writes synchronously, so the second launch already sees EXTENSIONS and starts no
		// RendererLoader.
		first.getSharedPreferences("GPUinfo", Context.MODE_PRIVATE).edit().putString("EXTENSIONS", "GL_OES_x").commit();
		assertNull(shadowOf(launch()).getNextStartedActivity());
	}

	@Test
	public void rendererLoaderStoresGpuStringsAndCloses() {
		MainActivity main = launch();
		assertNull(main.A_GetExtensions());

		RendererLoader loader = Robolectric.buildActivity(RendererLoader.class).setup().get();
		// A GL10 whose glGetString(x) answers "gl-" plus the number x and whose other methods
		// return null, so each stored value can be traced to the constant it was asked for.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> method.getName().equals("glGetString") ? "gl-" + args[0] : null);
		// ClearRenderer is an inner class, so it is built on the loader instance it belongs to.
		loader.new ClearRenderer().onSurfaceCreated(gl, null);

		assertTrue(loader.isFinishing());
		SharedPreferences gpu = main.getSharedPreferences("GPUinfo", Context.MODE_PRIVATE);
		assertEquals("gl-" + GL10.GL_RENDERER, gpu.getString("RENDERER", null));
		assertEquals("gl-" + GL10.GL_VENDOR, gpu.getString("VENDOR", null));
		assertEquals("gl-" + GL10.GL_VERSION, gpu.getString("VERSION", null));
		assertEquals("gl-" + GL10.GL_EXTENSIONS, main.A_GetExtensions());
	}

	@Test
	public void messageShowsLongToast() {
		launch().A_Message("你好");
		idle();
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void quitDialogCancelDismissesAndConfirmFinishes() {
		MainActivity activity = launch();
		activity.A_QuitDialog();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancel only dismisses; the activity keeps running.
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());

		activity.A_QuitDialog();
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void versionComesFromManifest() {
		// This is the manifest's versionName; UpdateActivityTest's installed-version case relies
		// on the same value.
		assertEquals("1.0.1", launch().A_GetVersion());
	}

	@Test
	public void loginSendsAccountToUnityAndShowsToolbar() {
		Mogoo.account = new Bundle();
		Mogoo.account.putString("mg_prefix_mid", "1001");
		Mogoo.account.putString("mg_prefix_token", "tk");
		Mogoo.account.putString("mg_prefix_username", "阿明");
		MainActivity activity = launch();
		activity.A_Login();
		idle();
		// The three account fields arrive joined by "!" as mid!token!username.
		assertTrue(logged("Unity", "UnitySendMessage AF_Recieve U3D_TryLogin 1001!tk!阿明"));
		assertTrue(logged("Mogoo", "mgShowToolbar"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void loginErrorIsShownAndCancelledLoginFinishes() {
		MainActivity activity = launch();
		// Set after launch, so only the login sees it; the error's message is toasted and the
		// activity stays.
		Mogoo.loginError = new MogooError("网络错误");
		activity.A_Login();
		idle();
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// No error and no account makes Mogoo cancel the login, and a cancelled login finishes the
		// activity.
		Mogoo.loginError = null;
		activity.A_Login();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void chargeCoinPaysHundredthsAndToastsState() {
		MainActivity activity = launch();
		activity.A_ChargeCoin("u1", "阿明", "s3", "明", 650, "cp9");
		idle();
		// The 650 passed in reaches Mogoo as paymoney=6, that is 650 / 100 with the remainder
		// dropped.
		assertTrue(logged("Mogoo", "mgPayment fixedmoney=1 gid=" + GlobalConfig.appid
				+ " uid=u1 usn=阿明 sid=s3 nickname=明 paymoney=6 eif=cp9"));
		// payState is still "fail" here, which gives the failure toast.
		assertEquals("充值失败", ShadowToast.getTextOfLatestToast());

		Mogoo.payState = "success";
		activity.A_ChargeCoin("u1", "阿明", "s3", "明", 650, "cp9");
		idle();
		assertEquals("充值成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void enterGameSendsServer() {
		launch().A_OnEnterGame("1001", "s3");
		idle();
		assertTrue(logged("Mogoo", "mgSendCpSid 1001 s3"));
	}

	@Test
	public void checkUpdateOpensUpdateActivity() {
		MainActivity activity = launch();
		// Drops the RendererLoader start from the launch, so the next started activity is the one
		// A_CheckUpdate opens.
		shadowOf(activity).clearNextStartedActivities();
		activity.A_CheckUpdate();
		idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2", started.getStringExtra("fromId"));
	}

	@Test
	public void batteryPercentFollowsBroadcast() {
		MainActivity activity = launch();
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		idle();
		// A level of 45 on a scale of 100 gives 0.45.
		assertEquals(0.45f, activity.A_GetBatteryPercent(), 0.0001f);
	}

	@Test
	public void destroyClosesMogoo() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.destroy();
		assertTrue(logged("Mogoo", "mgDestroy"));
	}

	@Test
	public void remindersPollAndPostCurrentMinute() {
		MainActivity activity = launch();
		// The next minute too, in case the clock turns during the test.
		Calendar time = Calendar.getInstance();
		for (int i = 0; i < 2; i++) {
			// The content itself holds "_"; PollingService splits the stored text at the first
			// "_", so the title stays "出征" and the text keeps "首领_已刷新".
			activity.A_AddNotify(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), "出征", "首领_已刷新");
			time.add(Calendar.MINUTE, 1);
		}
		MainActivity.A_SetNotifyEnabled(true);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// One poll every 60 seconds, matching the minute-keyed reminders.
		assertEquals(60000, alarm.getIntervalMs());
		Intent polling = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("com.ryantang.service.PollingService", polling.getAction());
		assertEquals(PollingService.class.getName(), polling.getComponent().getClassName());

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service is started directly with the alarm's own intent instead of waiting for the
		// alarm to fire.
		Robolectric.buildService(PollingService.class, polling).create().startCommand(0, 1);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		// Only the reminder for the current minute is posted, even though two are stored.
		assertEquals(1, posted.size());
		assertEquals("出征", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals("首领_已刷新", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

		// While disabled, the stored reminder stays but PollingService posts nothing; cancelAll
		// first clears the earlier notification.
		MainActivity.A_SetNotifyEnabled(false);
		manager.cancelAll();
		Robolectric.buildService(PollingService.class, polling).create().startCommand(0, 2);
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		// A fresh launch with reminders off schedules no alarm; enabling them again brings back
		// the 60-second one.
		launch();
		assertNull(alarms.getNextScheduledAlarm());
		MainActivity.A_SetNotifyEnabled(true);
		assertEquals(60000, alarms.getNextScheduledAlarm().getIntervalMs());
	}
}
