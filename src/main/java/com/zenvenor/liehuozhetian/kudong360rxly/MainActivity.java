/*
 * Runs the game in a Unity player activity and exposes public A_ methods for login, payment,
 * updates, battery level, GPU info and reminders. Login, pay, enter-game and update requests are
 * wrapped as Message codes and run by a Handler on the main thread, which makes the MGBaseAbstract
 * SDK calls. A successful login goes back into Unity through UnitySendMessage. onCreate must run
 * first: it initialises the SDK, registers the battery receiver, stops any earlier polling,
 * creates the reminder editor and launches RendererLoader if no GPU extension list is stored yet.
 */
package com.zenvenor.liehuozhetian.kudong360rxly;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zenvenor.liehuozhetian_ucsdk.UpdateActivity;
import com.mogoo.appserver.MGBaseAbstract;
import com.mogoo.appserver.MGCallbackListener;
import com.mogoo.common.PaymentTO;
import com.mogoo.error.DialogError;
import com.mogoo.error.MogooError;
import com.mogoo.listener.DialogListener;
import com.mogoo.listener.PaymentListener;
import com.mogoo.mg.Mogoo;
import com.ryantang.rtpollingdemo.PollingService;
import com.ryantang.rtpollingdemo.PollingUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	public static final String TAG = "Unity";

	/**
	 * Handler message codes; they only need to be distinct from each other.
	 */
	private static final int LOGIN = 10001;
	private static final int TRY_LOGIN = 10002;
	private static final int UPDATE = 10003;
	private static final int PAY = 10004;
	private static final int ENTER_GAME = 10005;

	/**
	 * Static, so polling is started once however many times notifications are enabled. onCreate
	 * clears it when it stops the polling.
	 */
	private static boolean mHasNotifyStarted = false;
	/**
	 * Created in onCreate and used by the static addNotify, so A_AddNotify or A_SetNotifyEnabled
	 * called before any onCreate would dereference null.
	 */
	private static SharedPreferences.Editor mEditor;
	/**
	 * The application context, kept static so the static A_SetNotifyEnabled can start polling
	 * without an activity instance.
	 */
	private static Context mContext;
	/**
	 * Battery level as a 0..1 fraction; it reads 1.0 until the first battery broadcast arrives.
	 */
	private float mBatteryPercent = 1.0f;
	private BatteryReceiver mBatteryReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every SDK call here fetches the instance with the same class, app id and key; the init
		// result passed to the callback is ignored.
		MGBaseAbstract mogoo = MGBaseAbstract.getInstance(Mogoo.class, this,
				GlobalConfig.appid, GlobalConfig.appkey);
		mogoo.mgInit(this, true, new MGCallbackListener() {
			@Override
			public void callback(int code, String msg) {
			}
		});
		
		mContext = getApplicationContext();
		
		// 电池信息接收
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);  
		mBatteryReceiver = new BatteryReceiver();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current level
        // right after registering.
        registerReceiver(mBatteryReceiver, intentFilter);
        
        // 清除桌面通知和闹钟
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Clears shown notifications and stops polling, then resets the flag so the next
        // A_SetNotifyEnabled(true) starts polling again.
        notificationManager.cancelAll();
        PollingUtils.stopPollingService(this, PollingService.class, "com.ryantang.service.PollingService");
        mHasNotifyStarted = false;
        mEditor = this.getSharedPreferences("NotifySharedPreferences", Context.MODE_PRIVATE).edit();
		
		// 判断是否获取到参数
		String extensionlist = this.getSharedPreferences("GPUinfo", Context.MODE_PRIVATE).getString("EXTENSIONS", null);
		// A null or empty stored list starts RendererLoader to probe the GPU; once it has stored
		// the strings, later launches skip this.
		if( TextUtils.isEmpty(extensionlist))
		{
			// get parameter
			Log.d(TAG, "Activity called");
            Intent intent = new Intent();
            intent.setClass(this, RendererLoader.class);
            startActivity(intent);
		}
	}

	// 获取OPENGL扩展支持列表
	public String A_GetExtensions()
	{
		// Returns null until RendererLoader has run and committed the GPU strings.
		return this.getSharedPreferences("GPUinfo", Context.MODE_PRIVATE).getString("EXTENSIONS", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate.
		unregisterReceiver(mBatteryReceiver);
		MGBaseAbstract mgbt = MGBaseAbstract.getInstance(Mogoo.class, this,
				GlobalConfig.appid, GlobalConfig.appkey);
		mgbt.mgDestroy(this);
	}

	// simple Message
	public void A_Message(final String message) {
		// Posts to the UI thread so the toast can be shown whatever thread calls this.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	// quit game
	public void A_QuitDialog() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);			
				builder.setTitle("退出？");
			    builder.setMessage("是否退出热血烈焰？");

				DialogInterface.OnClickListener confirm = new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) {
			            // Finishes this activity when the player confirms.
			            finish();	
			        }
			    };
			    DialogInterface.OnClickListener cancel = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};  
			    builder.setPositiveButton("確定", confirm);
			    builder.setNegativeButton("取消", cancel);
			    AlertDialog dialog = builder.create();
			    // Touching outside does not dismiss it, so a button must be chosen.
			    dialog.setCanceledOnTouchOutside(false);
			    dialog.show();
			}
		});
	}
	
	// 获取版本
	public String A_GetVersion() {
		// Fallback version returned if the package lookup throws.
		String version = "1.0.0";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;

	}
	
	private void log(String mes)
	{
		Log.d(TAG, mes);
	}

	// 登陆
	public void A_Login() {
		// Routed through the handler so the SDK login runs on the main thread that created the
		// handler.
		handler.sendEmptyMessage(LOGIN);
	}

	// 充值
	public void A_ChargeCoin(String uid, String usn, String sid, String nickname, int coinNum, String cpid) {
		// Integer division drops the remainder: 650 gives "6" and 99 gives "0".
		String paymoney = Integer.toString(coinNum/100);

		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("uid", uid);
		data.putString("usn", usn);
		data.putString("sid", sid);
		data.putString("nickname", nickname);
		data.putString("paymoney", paymoney);
		data.putString("cpid", cpid);
		msg.setData(data);
		msg.what = PAY;
		handler.sendMessage(msg);
	}
	
	// 进入游戏
	public void A_OnEnterGame(String mid, String sid) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putString("mid", mid);
		data.putString("sid", sid);
		msg.what = ENTER_GAME;
		msg.setData(data);
		handler.sendMessage(msg);
	}

	// 更新
	public void A_CheckUpdate() {
		handler.sendEmptyMessage(UPDATE);
	}
	
	/**
	 * Opens UpdateActivity, passing fromId as an intent extra.
	 */
	private void startUpdate(String fromId)
	{
		Intent intent = new Intent();
		intent.setClass(this, UpdateActivity.class);
		intent.putExtra("fromId", fromId);
		startActivity(intent);
	}

	// 获取电量
	public float A_GetBatteryPercent()
	{
		return mBatteryPercent;
	}

	class BatteryReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();  
			if (Intent.ACTION_BATTERY_CHANGED.equals(action))  
			{  
				int current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);//当前电量  
				int total = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);//总电量 
				// Level divided by scale, for example 45/100 gives 0.45; a missing level extra
				// defaults to 0, giving 0.
				mBatteryPercent = (float)current / total;
			}  			
		}

	}

	// 提醒功能
	public void A_AddNotify(int hour, int minute, String title, String content)
	{
		// The time becomes the preference key, for example 8 and 30 give "8_30", and the value is
		// "title_content"; adding a second reminder at the same time overwrites the first.
		String key = hour + "_" + minute;
		String value  = title + "_" + content;
		addNotify(key, value);
	}

	private static void addNotify(String key, String value)
	{
		mEditor.putString(key, value);
		// commit writes synchronously before returning.
		mEditor.commit();
	}

	public static void A_SetNotifyEnabled(boolean enabled)
	{
		// The flag is stored on every call; false only records it, and polling keeps running until
		// the next onCreate stops it.
		addNotify("Enabled", String.valueOf(enabled));
		if(enabled && !mHasNotifyStarted)
		{
			// Starts polling with an interval argument of 60, using the static application
			// context.
			PollingUtils.startPollingService(mContext, 60, PollingService.class, "com.ryantang.service.PollingService");
			mHasNotifyStarted = true;
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so every message below is
	 * handled on that thread, in the order it was sent.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			int what = msg.what;
			if (what == LOGIN) {
				dologin();
			} else if (what == TRY_LOGIN) {
				String mid = data.getString("mg_prefix_mid");
				String session = data.getString("mg_prefix_token");
				String username = data.getString("mg_prefix_username");
				// The three login values are joined with "!", for example "m1!tok!bob"; a missing
				// key shows up as "null" in the string.
				sendToU3D("U3D_TryLogin", mid + "!" + session + "!" + username);
			}
			else if(what == UPDATE)
			{
				// Update requests always open UpdateActivity with fromId "2".
				startUpdate("2");
			}
			else if(what == PAY)
			{
				String uid          = data.getString("uid");
				String usn          = data.getString("usn");
				String sid          = data.getString("sid");
				String nickname     = data.getString("nickname");
				String paymoney     = data.getString("paymoney");
				String cpid         = data.getString("cpid");
				dopay(uid, usn, sid, nickname, paymoney, cpid);
			}
			else if(what == ENTER_GAME)
			{
				String mid = data.getString("mid");
				String sid = data.getString("sid");

				sendCpSid(mid, sid);
			}
		}
	};

	private void dologin() {
		MGBaseAbstract mgbt = MGBaseAbstract.getInstance(Mogoo.class, this,
				GlobalConfig.appid, GlobalConfig.appkey);
		// Cancelling login closes the game; on success the SDK bundle is posted back as TRY_LOGIN
		// and the toolbar is shown.
		mgbt.mgLogin(this, new DialogListener() {
			@Override
			public void onCannel() {
				MainActivity.this.finish();
			}
			@Override
			public void onComplete(Bundle bnd) {
				Message msg = new Message();
				msg.what = TRY_LOGIN;
				msg.setData(bnd);
				handler.sendMessage(msg);
				MGBaseAbstract mgbt = MGBaseAbstract.getInstance(
						Mogoo.class, MainActivity.this, GlobalConfig.appid,
						GlobalConfig.appkey);
				mgbt.mgShowToolbar(MainActivity.this);
			}
			@Override
			public void onError(DialogError e) {
				Toast.makeText(MainActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onMogooError(MogooError e) {
				Toast.makeText(MainActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void dopay(String uid, String usn, String sid, String nickname, String paymoney, String cpid) {
		PaymentTO payment = new PaymentTO();
		// Fixed SDK fields: fixedmoney is "1", gid reuses the app id and eif carries the cpid.
		payment.fixedmoney = "1";
		payment.gid = GlobalConfig.appid;//gid
		payment.uid = uid;
		payment.usn = usn;
		payment.sid = sid;
		payment.nickname =nickname;
		payment.paymoney = paymoney;
		payment.eif = cpid;

		MGBaseAbstract mgbt = MGBaseAbstract.getInstance(Mogoo.class,
				MainActivity.this, GlobalConfig.appid, GlobalConfig.appkey);
		mgbt.mgPayment(MainActivity.this, payment, new PaymentListener() {
			@Override
			public void onComplete(Bundle paybundle) {
				// Only the states "success" and "fail" show a toast; any other state is silent.
				String pay_code = paybundle.getString("state");
				if ("success".equals(pay_code)) {
					Toast.makeText(MainActivity.this, "充值成功！", Toast.LENGTH_SHORT).show();
				} 
				else if("fail".equals(pay_code))
				{
					Toast.makeText(MainActivity.this, "充值失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onMogooError(MogooError e) {
				Toast.makeText(MainActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(Error e) {
				Toast.makeText(MainActivity.this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void sendCpSid(String mid, String sid) {
		MGBaseAbstract mgbt = MGBaseAbstract.getInstance(Mogoo.class, this, GlobalConfig.appid,
				GlobalConfig.appkey);
		mgbt.mgSendCpSid(this, mid, sid);
	}

	private void sendToU3D(String method, String param) {
		// Calls the named method on the Unity object "AF_Recieve" with a single string parameter.
		UnityPlayer.UnitySendMessage("AF_Recieve", method, param);
	}
}
