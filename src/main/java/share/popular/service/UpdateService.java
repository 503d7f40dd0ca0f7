/*
 * Downloads a file from the URL in the start intent into filePath + fileName on a background
 * thread. With isTip true (the default) it shows a status-bar notification with a progress bar. On
 * a complete download it then broadcasts UPDATE_COMPLETE and turns the notification into one that
 * opens the file with the package installer; on failure it deletes the partial file and reports
 * the error. With isTip false it downloads silently through FileM. Results reach the main thread
 * as updateHandler codes 0, 1 and 2, each of which stops the service.
 */
package share.popular.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.velberia.share_android_2.activitys.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import share.popular.activity.main.MainActivity;
import share.popular.tools.FileM;

public class UpdateService extends Service
{
	// 文件存储
	private String filePath;
	/**
	 * Appended to filePath with no separator, so filePath must end with one.
	 */
	private String fileName;
	private String url;
	private boolean isTip = true;
	/**
	 * The start intent is kept so the handler can pass it to stopService.
	 */
	private Intent intent;

	// 通知栏
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	// 通知栏跳转Intent
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	// 已下载大小与文件总大小
	private long downloadedSize = 0L;
	/**
	 * Taken from the response's content length, which is -1 when the server sends none.
	 */
	private int updateTotalSize = 0;

	// 下载版本文件线程，且提示
	private Runnable rnDownload = new Runnable()
	{

		@Override
		public void run()
		{
			try
			{
				// 下载文件大小与服务器中文件相同（且非空），通知安装
				if (downLoadFile(url, filePath, fileName).length() == updateTotalSize && updateTotalSize > 0)
				{
					updateHandler.sendEmptyMessage(1);
				}
				// 下载中断或服务器出错，通知下载失败
				else
				{
					updateHandler.sendEmptyMessage(0);
				}
			}
			catch (Exception e)
			{
				// Any exception thrown while downloading is also reported as a failure.
				updateHandler.sendEmptyMessage(0);
			}
		}
	};

	// 下载版本文件线程，且不提示
	private Runnable rnDownloadNoTip = new Runnable()
	{

		@Override
		public void run()
		{
			try
			{
				// Exceptions are ignored here, and code 2 is sent whether or not the download
				// worked.
				FileM.downLoadFile(url, filePath, fileName);
			}
			catch (Exception e)
			{
			}
			// 下载结束（成功或失败），停止服务
			updateHandler.sendEmptyMessage(2);
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 0为下载失败
			case 0:
				// 删除不完整的文件，免得下次启动当作已下载的新版本
				new File(filePath + fileName).delete();
				updateNotification.setLatestEventInfo(UpdateService.this, "拖车互助网",
						"下载失败", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				stopService(intent);
				break;

			// 1为下载完成
			case 1:

				// 广播通知下载完成
				Intent intentUpdateComplete = new Intent();
				intentUpdateComplete.setAction("UPDATE_COMPLETE");
				sendBroadcast(intentUpdateComplete);

				// 安装
				Uri uri = Uri.fromFile(new File(filePath + fileName));
				// 将下载的文件直接new出来安装
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				// Replaces the pending intent so that tapping the finished notification opens the
				// installer instead of MainActivity.
				updatePendingIntent = PendingIntent.getActivity(
						UpdateService.this, 0, installIntent, 0);
				updateNotification.defaults = Notification.DEFAULT_SOUND;
				updateNotification.setLatestEventInfo(UpdateService.this,
						"拖车互助网", "下载完成,点击安装。", updatePendingIntent);
				updateNotificationManager.notify(0, updateNotification);
				stopService(intent);
				break;

			default:
				// Reached by code 2 from the silent download.
				stopService(intent);
				break;
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// 进程被杀后粘性服务重启时intent为空，无可下载的内容
		if (intent == null)
		{
			stopSelf(startId);
			return START_NOT_STICKY;
		}

		this.intent = intent;
		url = intent.getStringExtra("url");
		filePath = intent.getStringExtra("filePath");
		fileName = intent.getStringExtra("fileName");
		// A missing extra counts as true, so the notification path is the default.
		isTip = intent.getBooleanExtra("isTip", true);

		// 文件下载，需提示
		if (isTip)
		{
			updateIntent = new Intent(this, MainActivity.class);
			updatePendingIntent = PendingIntent.getActivity(this, 0,
					updateIntent, 0);

			updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The notification fields exist only on this path, and the progress code in
			// downLoadFile writes to them.
			updateNotification = new Notification();

			// 设置下载过程中，状态栏的图标、滚动消息
			updateNotification.icon = R.drawable.icon_main;
			updateNotification.tickerText = "开始下载";
			updateNotification.setLatestEventInfo(this, "拖车互助网", "0%",
					updatePendingIntent);
			updateNotificationManager.notify(0, updateNotification);

			// 开始下载线程
			new Thread(rnDownload).start();
		}
		// 文件不提示下载
		else
		{
			// 开始下载线程
			new Thread(rnDownloadNoTip).start();
		}

		// The base Service implementation returns START_STICKY, which is why a restart after the
		// process is killed arrives with the null intent handled above.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Always returns the target File, even when nothing was written; the caller decides success by
	 * comparing its length with updateTotalSize.
	 */
	private File downLoadFile(String httpUrl, String filePath, String fileName)
	{
		// 创建文件
		File dir = new File(filePath);
		if (!dir.exists())
		{
			dir.mkdirs();
		}
		final File file = new File(filePath + fileName);

		// 使用URL联网获取数据
		URL url;
		try
		{
			url = new URL(httpUrl);
			try
			{
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();

				// 创建输出流
				FileOutputStream fos = new FileOutputStream(file);

				byte[] buf = new byte[1024];

				// 强行连接HTTP服务器
				conn.connect();
				updateTotalSize = conn.getContentLength();
				int numRead;
				// Only statuses below 400 copy the body; otherwise the file stays empty, so the
				// length check in rnDownload fails.
				if (conn.getResponseCode() < 400)
				{

					// 写进文件
					while ((numRead = is.read(buf)) > 0)
					{
						fos.write(buf, 0, numRead);
						downloadedSize += numRead;
						// 服务器未给出文件大小时，进度记为0
						int progress = updateTotalSize > 0 ? (int) (downloadedSize * 100 / updateTotalSize) : 0;

						// 设置下载过程中，状态栏的图标、滚动消息
						updateNotification.setLatestEventInfo(this, "正在下载",
								progress + "%",
								updatePendingIntent);

						// 更新状态栏进度条
						if (updateNotification.contentView.getLayoutId() != R.layout.item_update_notification)
						{
							updateNotification.contentView = new RemoteViews(
									getPackageName(),
									R.layout.item_update_notification);
							updateNotification.contentView.setTextViewText(
									R.id.tv_title, "正在下载");
						}
						updateNotification.contentView
								.setProgressBar(
										R.id.pb_progress,
										100,
										progress,
										false);
						updateNotificationManager.notify(0,
								updateNotification);
					}
					// 未给出文件大小时，读完即为完整文件
					if (updateTotalSize <= 0)
					{
						updateTotalSize = (int) downloadedSize;
					}
				}
				// 关闭连接和流
				conn.disconnect();
				fos.close();
				is.close();

			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		catch (MalformedURLException e1)
		{
			e1.printStackTrace();
		}

		return file;
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		// Used only as a started service; binding returns null.
		return null;
	}

}
