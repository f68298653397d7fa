/*
 * Downloads a package file on a background thread while a modal dialog shows its percentage, then
 * opens it with the system installer. checkUpdateInfo must run on a UI thread: it builds the
 * dialog and its views before starting the thread, because the handler writes into those views.
 * The worker talks to the UI only through mHandler messages, and a cancel from the dialog is
 * passed back through interceptFlag.
 */
package com.nordano.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nordano.fixcar.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本并安装: a dialog shows the download progress, then the package installer gets the file.
 */
public class UpdateManager {
	/**
	 * Message codes between the download thread and mHandler: progress with arg1 as percent,
	 * finished, failed.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	private static final int DOWN_FAIL = 3;

	private Context mContext;
	/** 安装包地址 **/
	private String apkUrl;
	/** 对话框标题 **/
	private String title;
	private AlertDialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mProgressText;
	private File apkFile;
	/** 取消下载 **/
	private boolean interceptFlag = false;

	/**
	 * Bound to the main looper, so messages sent from the download thread update the views on the
	 * UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(msg.arg1);
				mProgressText.setText(msg.arg1 + "%");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				// The dialog is dismissed before the installer opens.
				installApk();
				break;
			case DOWN_FAIL:
				downloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context, String url, String title) {
		this.mContext = context;
		this.apkUrl = url;
		this.title = title;
	}

	/**
	 * 显示下载对话框并开始下载
	 */
	public void checkUpdateInfo() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		mProgressText = (TextView) v.findViewById(R.id.tv_record);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle(title).setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button also closes the dialog; the download loop sees the flag
						// before its next read and stops without sending any message, so no toast
						// and no install follow.
						interceptFlag = true;
					}
				}).create();
		// Not cancelable by back or an outside tap, so the button is the only way to stop the
		// download early.
		downloadDialog.setCancelable(false);
		downloadDialog.show();
		// Started only after the dialog and its views exist.
		new Thread(downApkRunnable).start();
	}

	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				// Saved under a folder on external storage; a file left by an earlier download is
				// overwritten.
				File dir = new File(Environment.getExternalStorageDirectory(), "fixcar");
				dir.mkdirs();
				apkFile = new File(dir, "fixcar.apk");
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				// -1 when the server sends no length, in which case no progress messages are sent
				// during the loop.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[4096];
				int numread;
				while (!interceptFlag && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// The long multiply keeps large files from overflowing: at 30,000,000
						// bytes, count times 100 is 3,000,000,000, beyond int range.
						mHandler.obtainMessage(DOWN_UPDATE, (int) (count * 100L / length), 0).sendToTarget();
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				// After a cancel the partly written file stays on disk and nothing is posted.
				if (!interceptFlag) {
					// Sets the bar to 100 even when the length was unknown and no progress was
					// shown.
					mHandler.obtainMessage(DOWN_UPDATE, 100, 0).sendToTarget();
					mHandler.sendEmptyMessage(DOWN_OVER);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any error, including no storage or a failed connection, closes the dialog with a
				// toast.
				mHandler.sendEmptyMessage(DOWN_FAIL);
			}
		}
	};

	/**
	 * 安装下载的文件
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Hands the downloaded file to the system installer through a file Uri.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
