package com.lorromex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorromex.common.Constants;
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
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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

/**
 * Enum singleton: one shared set of maps and one five-thread download pool for the whole process.
 * Each view map is weak-keyed, so an entry goes away once its view is collected. The value is the
 * url the view last asked for, and it is used to drop results that arrive for an older request.
 */
public enum BitmapManager {

	INSTANCE;

	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private Map<LinearLayout, String> loadingViews = Collections.synchronizedMap(new WeakHashMap<LinearLayout, String>());

	private Map<LinearLayout, String> loadingViewsBig = Collections.synchronizedMap(new WeakHashMap<LinearLayout, String>());

	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure, so a key can still map to
	 * a cleared reference.
	 */
	private final Map<String, SoftReference<Bitmap>> cache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	private final ExecutorService pool = Executors.newFixedThreadPool(5);

	private Bitmap placeholder;

	private Context mContext;
	/**
	 * Message.arg1 值，表示图片下载失败
	 */
	private static final int ERRORURL = 1;

	public static final int IMAGE_CONNECTION_TIMEOUT = 10 * 1000;

	public static final int IMAGE_CONNECTION_SO_TIMEOUT = 30 * 1000;

	/**
	 * 16 * 1024 = 16384 bytes, used for both the read array and the stream buffer.
	 */
	public static final int IMAGE_HTTP_READ_BUFFER = 16 * 1024;

	public void setPlaceholder(Bitmap bmp) {
		placeholder = bmp;
	}

	public void setContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Returns null both for an unknown url and for a bitmap that has been reclaimed.
	 */
	public Bitmap getBitmapFromCache(String url) {
		// One lookup, so a clearCache in between can't leave a null reference to dereference.
		SoftReference<Bitmap> reference = cache.get(url);
		if (reference != null) {
			return reference.get();
		}

		return null;
	}

	public void queueJob(final Screenshot screenshot, final ImageView imageView) {
		/* Handler runs on the calling thread's looper. */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The result is applied only if this view still maps to the same url. A reused
				// view that was rebound in the meantime ignores it.
				String tag = imageViews.get(imageView);
				if (tag != null && tag.equals(screenshot.url)) {
					if (msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					} else {

						// A null result, whether from an exception or from nothing being decoded,
						// shows the placeholder.
						imageView.setImageBitmap(placeholder);
					}
				}
			}
		};

		pool.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					bmp = downloadBitmap(screenshot);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = Message.obtain();
				message.obj = bmp;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * what selects the tag map: BIG uses loadingViewsBig and SMALL uses loadingViews. With any other
	 * value the tag stays null and the result is never shown.
	 */
	public void queueJob(final Screenshot screenshot, final ImageView imageView, final LinearLayout llpb, final int what) {
		/* Handler runs on the calling thread's looper. */
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				String tag = null;

				if (what == Constants.BIG) {
					tag = loadingViewsBig.get(llpb);
				} else if (what == Constants.SMALL) {

					tag = loadingViews.get(llpb);
				}

				if (tag != null && tag.equals(screenshot.url)) {

					if (msg.obj != null) {

						imageView.setImageBitmap((Bitmap) msg.obj);

						llpb.setVisibility(View.GONE);

						imageView.setVisibility(View.VISIBLE);

					} else {

						// arg1 is ERRORURL only when the download threw. A null bitmap without an
						// exception, such as from a non-200 response, keeps the progress layout
						// visible instead.
						if (msg.arg1 == ERRORURL) {

							if (what == Constants.BIG) {

								imageView.setImageResource(R.drawable.image_jiazaishibai_datu);
							} else if (what == Constants.SMALL) {

								imageView.setImageResource(R.drawable.image_jiazaishibai_xiao);
							}
							llpb.setVisibility(View.GONE);

							imageView.setVisibility(View.VISIBLE);

						} else {
							imageView.setVisibility(View.GONE);

							llpb.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		};

		pool.submit(new Runnable() {
			@Override
			public void run() {

				// Obtained before the download so the catch block can mark it.
				Message message = Message.obtain();

				Bitmap bmp = null;
				try {
					bmp = downloadBitmap(screenshot);
				} catch (Exception e) {

					message.arg1 = ERRORURL;

					e.printStackTrace();
				}

				message.obj = bmp;

				handler.sendMessage(message);
			}
		});
	}

	/*
	 * First check if this image was not downloaded before. If it was then get
	 * it from cache. If not queue a new job for the thread pool.
	 */
	public void loadBitmap(final Screenshot screenshot, ImageView imageView) {
		// The url is registered before the cache check so that a pending job for an earlier url on
		// this view is ignored when it completes.
		imageViews.put(imageView, screenshot.url);

		Bitmap bitmap = getBitmapFromCache(screenshot.url);

		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else {
			imageView.setImageBitmap(placeholder);
			queueJob(screenshot, imageView);
		}
	}

	/*
	 * First check if this image was not downloaded before. If it was then get
	 * it from cache. If not queue a new job for the thread pool.
	 */
	public void loadBitmap(final Screenshot screenshot, ImageView imageView, LinearLayout llPb, int what) {

		// Same tag rule as above. A what value other than SMALL or BIG registers nothing.
		if (what == Constants.BIG) {
			loadingViewsBig.put(llPb, screenshot.url);
		} else if (what == Constants.SMALL) {
			loadingViews.put(llPb, screenshot.url);
		}

		Bitmap bitmap = getBitmapFromCache(screenshot.url);

		if (bitmap != null) {

			imageView.setImageBitmap(bitmap);

			llPb.setVisibility(View.GONE);

			imageView.setVisibility(View.VISIBLE);

		} else {

			// Unlike the single-view overload, no placeholder is set here. The view keeps its
			// current image and visibility until the job answers.
			queueJob(screenshot, imageView, llPb, what);

		}
	}

	/*
	 * Clear cache
	 */
	public void clearCache(Screenshot screenshot) {

		// Clears only the big-view tags and the memory cache. Pending big-image results are then
		// dropped, because their tag lookup returns null.
		if (loadingViewsBig != null) {

			loadingViewsBig.clear();
		}

		if (cache != null) {

			cache.clear();
		}
	}

	/**
	 * 根据url下载图片并缓存.
	 */
	private Bitmap downloadBitmap(Screenshot screenshot) throws Exception {

		// The disk file from Utilities.getCacheFile acts as a second cache. An existing file is
		// decoded and put in the memory cache; a missing one is fetched over HTTP.
		DefaultHttpClient client = createHttpClient();
		try {
			Bitmap bitmap = null;
			// A null screenshot or an empty url returns null without any request.
			if (screenshot != null && !TextUtils.isEmpty(screenshot.url)) {
				File file = Utilities.getCacheFile(mContext, screenshot);
				if (!file.exists()) {
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}
					HttpGet method = new HttpGet(screenshot.url);
					HttpResponse response = client.execute(method);
					boolean success = processGetResponse(file, response);
					if (success) {
						bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					}

				} else {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					// Only this branch, which reads an existing file, writes to the memory cache.
					cache.put(screenshot.url, new SoftReference<Bitmap>(bitmap));
				}
			}

			return bitmap;
		} finally {
			// Each download has its own connection manager; shutting it down closes its socket.
			client.getConnectionManager().shutdown();
		}

	}

	private boolean processGetResponse(File DescFile, HttpResponse response) throws IOException {
		BufferedInputStream bis = null;
		FileOutputStream fw = null;
		boolean success = false;
		// Only a 200 response touches the disk; other statuses return false.
		if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
			// Any old file is deleted first, and a failed delete aborts the write.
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
			fw = new FileOutputStream(DescFile);
			int len = 0;
			try {
				bis = new BufferedInputStream(response.getEntity().getContent(), IMAGE_HTTP_READ_BUFFER);
				while ((len = bis.read(buff)) > 0) {
					fw.write(buff, 0, len);
				}
				fw.flush();
				// Set only after the whole body has been written and flushed. Stream errors inside
				// the try are swallowed and return false, and the partial file is deleted, but a
				// failure to open the output file propagates.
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

	/**
	 * A new client is built per download. Only the http scheme on port 80 is registered, so other
	 * schemes fail in execute. Timeouts are 10 s to connect and 30 s per read. Up to 3 retries are
	 * allowed, but a request that was already sent is not retried.
	 */
	private DefaultHttpClient createHttpClient() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		SocketFactory sf = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", sf, 80));
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, false);

		/**
		 * 设置连接超时和 Socket 超时
		 */
		HttpConnectionParams.setConnectionTimeout(params, IMAGE_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, IMAGE_CONNECTION_SO_TIMEOUT);

		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);
		DefaultHttpClient client = new DefaultHttpClient(ccm, params);
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false));
		return client;
	}

}
