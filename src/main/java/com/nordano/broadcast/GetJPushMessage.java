/*
 * Handles push-SDK broadcasts: it logs each one's extras and, for every recognised action, clears
 * the related notification. For a received notification it reads the alert text and an orderId
 * from the JSON extras, then posts both in a message to its handler. The handler shows a dialog
 * whose button opens OrderDetailActivity for that order. All system calls go through the static
 * staticContext, which other code has to set before broadcasts arrive.
 */
package com.nordano.broadcast;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;

import com.nordano.common.LogUtil;
import com.nordano.fixcar.OrderDetailActivity;

import org.json.JSONObject;

public class GetJPushMessage extends BroadcastReceiver {
	private final String TAG = GetJPushMessage.class.getSimpleName();
	/**
	 * Static and never assigned in this class; every clearNotificationById call, the dialog and
	 * the started Intent all use it as their Context.
	 */
	public static Context staticContext;
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the receiver, and handleMessage runs there.
	 */
	private Handler mHandler;
	/**
	 * Kept as a field so the click listener, created before the dialog exists, can dismiss it;
	 * each new message replaces it.
	 */
	private AlertDialog dialog;

	public GetJPushMessage() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 1 is the only value onReceive sends, from its notification-received branch; any
				// other value is ignored.
				case 1: {
					Bundle bundle = msg.getData();
					String alertMessage = bundle.getString("alertMessage");
					// Final so the anonymous listener can capture it; it is -1 when onReceive
					// could not read an orderId.
					final int orderId = bundle.getInt("orderId");
					AlertDialog.Builder builder = new AlertDialog.Builder(staticContext).setTitle("提示").setMessage(alertMessage)
							.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									Intent intent = new Intent();
									intent.setClass(staticContext, OrderDetailActivity.class);
									// The detail screen gets the id under the lowercase key
									// "orderid", along with type 1.
									intent.putExtra("orderid", orderId);
									intent.putExtra("type", 1);
									staticContext.startActivity(intent);
									dialog.dismiss();
								}
							});
					dialog = builder.create();
					dialog.show();
				}
					break;

				default:
					break;
				}
			}

		};
	}

	@Override
	public void onReceive(Context arg0, Intent arg1) {
		Bundle bundle = arg1.getExtras();
		LogUtil.d(TAG, "[MyReceiver] onReceive - " + arg1.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(arg1.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			LogUtil.d(TAG, "JPush用户注册成功");
			LogUtil.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
			// Bundle.getInt returns 0 when the key is absent, so in that case id 0 is cleared; the
			// same holds in each branch below.
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			JPushInterface.clearNotificationById(staticContext, notificationId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(arg1.getAction())) {
			LogUtil.d(TAG, "接受到推送下来的自定义消息");
			LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			JPushInterface.clearNotificationById(staticContext, notificationId);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(arg1.getAction())) {
			LogUtil.d(TAG, "接受到推送下来的通知");
			LogUtil.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			JPushInterface.clearNotificationById(staticContext, notificationId);

			// EXTRA_ALERT is the notification text; EXTRA_EXTRA is the custom payload as a JSON
			// string, of which only orderId is used.
			String alertString = bundle.getString(JPushInterface.EXTRA_ALERT);
			String result = bundle.getString(JPushInterface.EXTRA_EXTRA);
			LogUtil.d("推送返回结果", result);
			// Stays -1 when the payload is null, not JSON, or has no integer orderId, because
			// those cases throw and the catch only prints; {"orderId":57} gives 57, while {}
			// leaves -1.
			int orderID = -1;
			try {
				JSONObject object = new JSONObject(result);
				orderID = object.getInt("orderId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The dialog is not built here; the text and the id travel in a what=1 Message so that
			// mHandler builds and shows it on its own thread.
			Message message = Message.obtain();
			Bundle bundle2 = new Bundle();
			bundle2.putString("alertMessage", alertString);
			bundle2.putInt("orderId", orderID);
			message.setData(bundle2);
			message.what = 1;
			mHandler.sendMessage(message);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(arg1.getAction())) {
			LogUtil.d(TAG, "用户点击打开了通知");
			LogUtil.d(TAG, "[MyReceiver] 用户点击打开了通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			JPushInterface.clearNotificationById(staticContext, notificationId);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(arg1.getAction())) {
			LogUtil.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			JPushInterface.clearNotificationById(staticContext, notificationId);
		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(arg1.getAction())) {
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			JPushInterface.clearNotificationById(staticContext, notificationId);
			// The connected flag comes from the Intent itself and falls back to false when the
			// extra is missing.
			boolean connected = arg1.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			LogUtil.d(TAG, "[MyReceiver]" + arg1.getAction() + " connected state change to " + connected);
		} else {
			LogUtil.d(TAG, "[MyReceiver] Unhandled intent - " + arg1.getAction());
		}
	}

	// Log输出信息
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// Bundle.getString gives null for non-String values, so the notification id is read as an
		// int and the connection flag as a boolean; each entry begins on a new line.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
