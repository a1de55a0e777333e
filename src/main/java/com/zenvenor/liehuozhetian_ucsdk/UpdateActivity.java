/*
 * Checks for a different game version on a worker thread and answers on the main thread. onCreate
 * starts a thread that fetches and parses the update XML through readUpdate, then always sends a
 * Message to handler, with an empty Bundle when the fetch fails. handler compares the server's
 * version with installedVersion and then toasts a failure, finishes quietly, or shows a dialog
 * whose buttons open the url in a browser or just close the activity.
 */
package com.zenvenor.liehuozhetian_ucsdk;

import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.zenvenor.liehuozhetian.kudong360rxly.GlobalConfig;

/**
 * Asks the update server for the newest version. When it differs from the installed one, a dialog
 * offers the apk's address to the browser. The activity shows nothing of its own and finishes.
 */
public class UpdateActivity extends Activity {
	private static final String TAG = "Unity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String fromId = getIntent().getStringExtra("fromId");
		// Network access stays off the main thread, which Android forbids; only handler touches
		// the UI.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					msg.setData(readUpdate(GlobalConfig.UPDATE_URL + "?fromId=" + fromId));
				} catch (Exception e) {
					Log.d(TAG, "update check failed: " + e);
				}
				// Sent even after an exception, so every check ends in a toast, a finish or the
				// dialog.
				handler.sendMessage(msg);
			}
		}).start();
	}

	// <update><version>..</version><url>..</url></update>: each child's text under its tag name.
	private Bundle readUpdate(String address) throws Exception {
		Bundle update = new Bundle();
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A non-2xx answer such as 404 makes getInputStream throw, which onCreate turns into
			// the failure toast.
			parser.setInput(conn.getInputStream(), "UTF-8");
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				// Depth 2 is a direct child of the root element; a repeated tag name keeps the
				// last text.
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getDepth() == 2) {
					update.putString(parser.getName(), parser.nextText().trim());
				}
			}
		} finally {
			conn.disconnect();
		}
		return update;
	}

	private String installedVersion() {
		String version = "1.0.0";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		return version;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			final String version = msg.getData().getString("version");
			final String url = msg.getData().getString("url");
			if (version == null || url == null) {
				Toast.makeText(UpdateActivity.this, "检查更新失败", Toast.LENGTH_LONG).show();
				finish();
			} else if (version.equals(installedVersion())) {
				finish();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(UpdateActivity.this);
				builder.setTitle("更新");
				builder.setMessage("发现新版本 " + version + "，是否更新？");
				builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						finish();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				// Only the two buttons close it, as with A_QuitDialog.
				builder.setCancelable(false);
				builder.show();
			}
		}
	};
}
