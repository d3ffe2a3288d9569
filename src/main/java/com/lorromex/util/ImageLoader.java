/*
 * Loads bitmaps into ImageViews on one background thread, keyed by each view's tag string.
 * displayImage answers from the soft-reference memory cache, or it pushes a task and starts or
 * wakes the worker. The worker pops the newest task, reads the constructor's screenshot file from
 * disk or downloads it over HTTP, caches the bitmap, and posts it to the UI thread if the view's
 * tag is unchanged. Pushes, pops and waits all lock the worker thread object.
 */
package com.lorromex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.lorromex.pojo.Screenshot;
import com.lorromex.yoquan.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ImageLoader {

	/**
	 * Keyed by view tag strings; soft references let memory pressure reclaim bitmaps, and a
	 * cleared or null entry counts as a miss.
	 */
	private Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * Last in, first out: the most recently queued view is loaded first.
	 */
	private Stack<TaskItem> tasks = new Stack<TaskItem>();

	private LoaderThread loaderThread = new LoaderThread();

	private Activity activity;

	private Context context;

	private int defaultResID = R.drawable.ic_launcher;
	/**
	 * 
	 * 连接超时时间
	 */
	public static final int IMAGE_CONNECTION_TIMEOUT = 10 * 1000;
	/**
	 * 
	 * socket超时时间
	 */
	public static final int IMAGE_CONNECTION_SO_TIMEOUT = 30 * 1000;

	public static final int IMAGE_HTTP_READ_BUFFER = 16 * 1024;

	private Screenshot screenshot = null;

	/**
	 * Every load uses this one screenshot for its cache file, and the application context is kept
	 * for that file lookup.
	 */
	public ImageLoader(Activity activity, Screenshot screenshot) {
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.screenshot = screenshot;
		loaderThread.setPriority(Thread.NORM_PRIORITY);
	}

	public Activity getActivity() {
		return activity;
	}

	public void displayImage(String url, ImageView image) {
		// The view must carry a non-null tag, and the tag's string form is the cache key.
		if (cache.containsKey(image.getTag().toString()) && cache.get(image.getTag().toString()).get() != null) {
			image.setImageBitmap(cache.get(image.getTag().toString()).get());
		} else {

			// The default drawable goes on the background, so a later setImageBitmap draws over
			// it.
			image.setBackgroundResource(defaultResID);
			addTaskToQueue(url, image);
		}
	}

	private void addTaskToQueue(String url, ImageView image) {
		synchronized (loaderThread) {

			// The task records the tag at queue time so the worker can tell whether the view was
			// rebound since.
			tasks.push(new TaskItem(image.getTag().toString(), image));

			if (loaderThread.getState() == Thread.State.WAITING && tasks.size() > 0) {
				loaderThread.notifyAll();
			}
		}
		Log.v("gtrgtr", "Thread.State.NEW===" + Thread.State.NEW);
		Log.v("gtrgtr", "loaderThread.getState()===" + loaderThread.getState());
		// Started lazily on the first task; once stopped the thread is never NEW again, so tasks
		// queued later stay queued.
		if (loaderThread.getState() == Thread.State.NEW) {
			loaderThread.start();
		}
	}

	/**
	 * Decodes the cached file if it exists, otherwise downloads url into it first; returns null
	 * when the screenshot has no url or the response is not saved.
	 */
	private Bitmap getBitmap(String url, Screenshot screenshot) throws Exception {

		DefaultHttpClient client = createHttpClient();
		if (screenshot != null && !TextUtils.isEmpty(screenshot.url)) {
			File file = Utilities.getCacheFile(context, screenshot);
			if (!file.exists()) {
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				HttpGet method = new HttpGet(url);
				HttpResponse response = client.execute(method);
				boolean success = processGetResponse(file, response);
				if (success) {
					return BitmapFactory.decodeFile(file.getAbsolutePath());
				}
			} else {
				// Already downloaded: the file is the image.
				return BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		}

		return null;

	}

	public void stop() {
		loaderThread.stopThread();
	}

	public void Clean(ImageView image) {
		// j advances only when nothing was removed, because a removal shifts the next task into
		// slot j.
		for (int j = 0; j < tasks.size();) {
			if (tasks.get(j).image == image)
				tasks.remove(j);
			else
				++j;
		}
	}

	public void release() {
		tasks.clear();
	}

	/**
	 * Also empties the memory cache and stops the worker, which cannot be started again.
	 */
	public void finalRealse() {
		release();
		cache.clear();
		loaderThread.stopThread();
	}

	private boolean processGetResponse(File DescFile, HttpResponse response) throws IOException {
		BufferedInputStream bis = null;
		FileOutputStream fw = null;
		boolean success = false;
		// Any status other than 200 returns false without reading the body or touching the file.
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			if (DescFile.exists() && !DescFile.delete()) {
				return false;
			}
			File parentFile = DescFile.getParentFile();
			if (!parentFile.exists()) {
				boolean ret = parentFile.mkdirs();
				if (!ret) {
					return false;
				}
			}
			byte[] buff = new byte[IMAGE_HTTP_READ_BUFFER];
			// Opened outside the try, so a failure here propagates as IOException instead of
			// returning false.
			fw = new FileOutputStream(DescFile);
			int len = 0;
			try {
				bis = new BufferedInputStream(response.getEntity().getContent(), IMAGE_HTTP_READ_BUFFER);
				while ((len = bis.read(buff)) > 0) {
					fw.write(buff, 0, len);
				}
				fw.flush();
				success = true;
			} catch (Exception e) {

			} finally {
				try {
					if (fw != null)
						fw.close();
					if (bis != null)
						bis.close();
				} catch (IOException e) {

				}
				// A body cut off midway is not kept, so the next load downloads it again.
				if (!success) {
					DescFile.delete();
				}
			}
		}
		return success;
	}

	private DefaultHttpClient createHttpClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		// Only plain http on port 80 is registered, so an https URL makes execute throw.
		schemeRegistry.register(new Scheme("http", sf, 80));
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, false);

		// 10 * 1000 = 10000 ms to connect, and 30 * 1000 = 30000 ms of socket silence allowed
		// while reading.
		HttpConnectionParams.setConnectionTimeout(params, IMAGE_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, IMAGE_CONNECTION_SO_TIMEOUT);

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(ccm, params);
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
		return client;
	}

	private class TaskItem {

		public String url;
		public ImageView image;

		public TaskItem(String url, ImageView image) {
			this.url = url;
			this.image = image;
		}
	}

	private class LoaderThread extends Thread {
		private boolean flag = false;

		public LoaderThread() {

		}

		/**
		 * Clearing flag and interrupting ends the run loop, even while it is waiting.
		 */
		public synchronized void stopThread() {
			flag = false;
			interrupt();
		}

		@Override
		public synchronized void start() {
			flag = true;
			super.start();
		}

		@Override
		public void run() {
			TaskItem taskItem;
			while (flag) {

				// Checked under the lock that addTaskToQueue pushes and notifies under, so a task pushed
				// just before the wait is not missed.
				synchronized (loaderThread) {
					if (tasks.size() == 0) {
						try {
							// The lock is released while waiting; an interrupt from stopThread is
							// swallowed and the loop rechecks flag.
							loaderThread.wait();
						} catch (InterruptedException ex) {
						}
					}
				}
				Log.v("gtrgtr", "tasks.size(===" + tasks.size());
				// Checked again because a wake-up by interrupt, or after release, can find the
				// stack empty.
				if (tasks.size() != 0) {

					Bitmap bmp = null;
					synchronized (loaderThread) {
						taskItem = tasks.pop();
					}
					try {
						bmp = getBitmap(taskItem.image.getTag().toString(), screenshot);
					} catch (Exception e) {

						e.printStackTrace();
					}
					// A null bitmap is cached too; displayImage treats it as a miss and queues the
					// view again.
					cache.put(taskItem.image.getTag().toString(), new SoftReference<Bitmap>(bmp));
					Object tag = taskItem.image.getTag();
					// The result is shown only if the tag still matches the tag at queue time. For
					// example, a view queued as "a" and then rebound to "b" is not updated by this
					// task.
					if (tag != null && ((String) tag).equals(taskItem.url)) {

						activity.runOnUiThread(new UiThread(bmp, taskItem.image));
					}
				}
			}
		}
	}

	private class UiThread implements Runnable {
		private Bitmap bitmap;
		private ImageView imageView;

		public UiThread(Bitmap b, ImageView i) {
			bitmap = b;
			imageView = i;
		}

		@Override
		public void run() {

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {

				// A failed load shows the default drawable as the image.
				imageView.setImageResource(defaultResID);
			}
		}
	}

}
