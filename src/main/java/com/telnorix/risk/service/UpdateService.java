/*
 * Reads the url, appname and versionname extras and runs a DownloadTask that saves the file in the
 * cache directory on external storage. One ongoing notification, built from a RemoteViews layout,
 * is refreshed by showProgress. On success the notification is removed and the package installer
 * opens the file. On failure the notification shows the failure text and can be dismissed. Each
 * start stops the service by its own startId when its download ends.
 */
package com.telnorix.risk.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.telnorix.parentrisk.R;
import com.telnorix.risk.utils.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，通知栏显示进度，下载完成后交给系统安装
 */
public class UpdateService extends Service {

	/**
	 * One fixed id, so every progress update replaces the same notification, and downloads that
	 * run at the same time share it.
	 */
	private static final int NOTIFY_ID = 100;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;
	private RemoteViews views;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String url = intent.getStringExtra("url");
		// A missing extra shows as the text "null" here, because string concatenation turns null
		// into that word.
		String appName = intent.getStringExtra("appname") + " " + intent.getStringExtra("versionname");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		views = new RemoteViews(getPackageName(), R.layout.service_update);
		views.setTextViewText(R.id.txtUpdateName, appName);
		builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.icon)
				.setTicker(appName).setContent(views).setOngoing(true);
		new DownloadTask(startId).execute(url);
		// With START_NOT_STICKY the system does not restart the service if its process is killed,
		// so an unfinished download is not resumed.
		return START_NOT_STICKY;
	}

	private void showProgress(int progress) {
		// The maximum of 100 matches the whole percent computed in doInBackground.
		views.setProgressBar(R.id.pgBarUpdate, 100, progress, false);
		views.setTextViewText(R.id.txtProgress, getString(R.string.update_txt_progress, progress));
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	class DownloadTask extends AsyncTask<String, Integer, File> {
		private final int startId;

		DownloadTask(int startId) {
			this.startId = startId;
		}

		@Override
		protected void onPreExecute() {
			showProgress(0);
		}

		@Override
		protected File doInBackground(String... params) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
				// This is -1 when the server sends no length. In that case no progress is
				// published and the bar stays at 0.
				int total = conn.getContentLength();
				File dir = new File(Environment.getExternalStorageDirectory(), Constant.CACHEDIR);
				dir.mkdirs();
				// Named after the last path segment of the URL, so a file of the same name is
				// overwritten.
				File file = new File(dir, Uri.parse(params[0]).getLastPathSegment());
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int done = 0;
				int percent = 0;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					// Long arithmetic keeps done * 100 from overflowing int. Progress is published
					// only when the whole percent rises; for example, total 1,000,000 and done
					// 16,384 give 1.
					if (total > 0 && done * 100L / total > percent) {
						percent = (int) (done * 100L / total);
						publishProgress(percent);
					}
				}
				out.close();
				in.close();
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File file) {
			if (file == null) {
				views.setTextViewText(R.id.txtProgress, "下载失败");
				notificationManager.notify(NOTIFY_ID, builder.setOngoing(false).setAutoCancel(true).build());
			} else {
				notificationManager.cancel(NOTIFY_ID);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// FLAG_ACTIVITY_NEW_TASK is required because a Service has no task of its own to
				// start the installer in.
				startActivity(install);
			}
			// stopSelf(startId) stops the service only if no later start has come in since, so
			// another running download keeps it alive.
			stopSelf(startId);
		}
	}
}
