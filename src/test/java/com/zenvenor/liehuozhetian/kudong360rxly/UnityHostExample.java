package com.zenvenor.liehuozhetian.kudong360rxly;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.mogoo.mg.Mogoo;

/**
 * The start: plays the game scripts' part against MainActivity, with Robolectric as the Android
 * host. Run it with: mvn -B -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void show(String call, Object result) {
		System.out.println(call + " -> " + result);
	}

	@Test
	public void play() {
		ShadowLog.stream = System.out;
		// The player who signs in at the stand-in Mogoo.
		Mogoo.account = new Bundle();
		Mogoo.account.putString("mg_prefix_mid", "1001");
		Mogoo.account.putString("mg_prefix_token", "tk");
		Mogoo.account.putString("mg_prefix_username", "阿明");

		MainActivity game = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		show("launch started", shadowOf(game).getNextStartedActivity());
		show("A_GetVersion", game.A_GetVersion());
		// What Unity is sent, and what Mogoo is handed, shows in the log.
		game.A_Login();
		idle();
		game.A_OnEnterGame("1001", "s3");
		idle();
		game.A_ChargeCoin("u1", "阿明", "s3", "明", 650, "cp9");
		idle();
		show("A_ChargeCoin toast", ShadowToast.getTextOfLatestToast());
		show("A_GetBatteryPercent", game.A_GetBatteryPercent());
		game.A_AddNotify(20, 0, "出征", "首领已刷新");
		MainActivity.A_SetNotifyEnabled(true);
		show("A_SetNotifyEnabled alarm every ms", shadowOf(game.getSystemService(AlarmManager.class))
				.getNextScheduledAlarm().getIntervalMs());
		game.A_CheckUpdate();
		idle();
		show("A_CheckUpdate started", shadowOf(game).getNextStartedActivity());
		game.A_Message("欢迎回来");
		idle();
		show("A_Message toast", ShadowToast.getTextOfLatestToast());
		game.A_QuitDialog();
		idle();
		show("A_QuitDialog", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
