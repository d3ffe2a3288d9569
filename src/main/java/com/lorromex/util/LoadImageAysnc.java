/*
 * Keeps a memory cache of bitmaps held through soft references keyed by URL, and hands requests it
 * cannot answer from that cache to a small thread pool whose result comes back through a Handler
 * to a caller-supplied callback. loadImage first consults imageCache; on a miss it queues a task,
 * returns null, and delivers the result later through ImageCallBack. The same class also opens URL
 * streams directly, copies a successful HTTP response body into a file, and builds an HttpClient
 * with image-specific timeouts and retries. The cache and executor are per instance and shared by
 * every call on that instance.
 */
package com.lorromex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.lorromex.pojo.Screenshot;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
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
 * 加载异步更新线程池
 */
public class LoadImageAysnc {

	/**
	 * Connect timeout for the image HTTP client: 1000 × 10 = 10000 ms. The read timeout below is
	 * 30000 ms and the stream buffer is 16384 bytes.
	 */
	public static final int IMAGE_CONNECTION_TIMEOUT = 1000 * 10;

	public static final int IMAGE_CONNECTION_SO_TIMEOUT = 1000 * 30;

	public static final int IMAGE_HTTP_READ_BUFFER = 1024 * 16;

	/**
	 * Soft references let the VM reclaim bitmaps under memory pressure, so a key can remain
	 * present while its bitmap reads back as null.
	 */
	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	private BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
	/**
	 * Core size 1, maximum 5, idle keep-alive 180 s. Because the LinkedBlockingQueue has no bound,
	 * extra tasks wait in the queue behind the core thread instead of starting new threads.
	 */
	private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 5, 180,
			TimeUnit.SECONDS, queue);

	public LoadImageAysnc(Context context) {
	}

	/**
	 * 获取Bitmap资源，先从缓存中获取，没有则异步回调
	 * 
	 * @param id
	 *            获取图片所需要的一些参数
	 * @param imageCallBack
	 *            回调函数
	 * @return
	 */
	public Bitmap loadImage(Screenshot screenshot ,
			String id, final String iconSrc, final String localSrc, String localFlg,
			final ImageCallBack imageCallBack) {
		// Counts as a hit only when the key exists and its referent has not been cleared. A
		// cleared entry falls through to the asynchronous path.
		if (imageCache.containsKey(screenshot.url)) {
			SoftReference<Bitmap> softReference = imageCache
					.get(screenshot.url);
			Bitmap bitmap = softReference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}
		// The no-argument Handler binds to the looper of the thread calling loadImage, so
		// imageLoaded runs on that thread, usually the UI thread, rather than on a pool thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				Bitmap bitmap = (Bitmap) message.obj;
				imageCallBack.imageLoaded(bitmap ,iconSrc);
			}
		};
		// Work is only queued here, so the caller gets null at once and must wait for imageLoaded
		// to receive the result.
		executor.execute(new Runnable() {
			public void run() {
				Drawable drawable = null;
				Message message = handler.obtainMessage(0, drawable);
				message.sendToTarget();
			}
		});
		return null;
	}

	public Drawable loadImageFromUrl(String url) {
		Drawable drawable = Drawable.createFromStream(getInputStream(url), "src");
		return drawable;
	}
	
	public Bitmap loadImageFromLocalStorage(Screenshot screenshot ){
		Bitmap bm = null;
		return bm;
	}

	/**
	 * 通过网络获取url资源
	 * 
	 * @param url
	 * @return
	 */
	public InputStream getInputStream(String url) {
		// Yields null when the URL is malformed or opening it fails; both exceptions are only
		// printed, so callers must handle a null stream.
		InputStream inputStream = null;
		URL m;
		try {
			m = new URL(url);
			inputStream = (InputStream) m.getContent();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}


	
    /**
     * Copies the body of a 200 response into DescFile and returns true on success. Any other
     * status, an existing file that cannot be deleted, or a parent directory that cannot be
     * created returns false before the body is read.
     */
    private boolean processGetResponse(File DescFile,HttpResponse response) throws IOException{  
    	boolean nRet = false;
    	BufferedInputStream bufferedInputStream = null;
    	FileOutputStream fileOutputStream;
    	if( HttpStatus.SC_OK == response.getStatusLine().getStatusCode()){
    		if(!DescFile.exists() || DescFile.delete()  ){
				File parentFile = DescFile.getParentFile();
				if(parentFile.exists() || parentFile.mkdirs()){
					int len = 0;
					byte[] buff = new byte[IMAGE_HTTP_READ_BUFFER];
		    		// The output stream is opened outside the try, so an IOException here
		    		// propagates to the caller instead of becoming false.
		    		fileOutputStream = new FileOutputStream(DescFile);
		    		try{
						bufferedInputStream
	    				= new BufferedInputStream( response.getEntity().getContent(), IMAGE_HTTP_READ_BUFFER);
						// read returns -1 at end of stream, which ends the loop. Each pass writes
						// only the len bytes actually read, at most 16384.
						while ( 0 < (len = bufferedInputStream.read(buff) ) ) {  
							fileOutputStream.write(buff,0,len);
						}
		    			fileOutputStream.flush();
		    			nRet = true;
		    		} catch (Exception e) {  
		    			nRet = false;  
		    		}finally{
		    			// Errors on close are swallowed so they cannot replace the result already
		    			// decided above.
		    			try {
		    				if ( null != fileOutputStream ){
		    					fileOutputStream.close();
		    				}
		    				if ( null != bufferedInputStream ){
		    					bufferedInputStream.close();
		    				}
						} catch (IOException e) {
						}
		    		}  
				}
    		}
    	}
    	return nRet;
    }
	
    /**
     * 创建一个ThreadSafeClientConnManager的HttpClient对象 
     * @return
     */
    private DefaultHttpClient createHttpClient(){  
        // Only the http scheme on port 80 is registered, so this client can reach plain HTTP URLs
        // only.
        SchemeRegistry schemeRegistry = new SchemeRegistry();  
        SocketFactory sf = PlainSocketFactory.getSocketFactory();
		schemeRegistry.register(new Scheme("http", sf, 80));
        HttpParams params = new BasicHttpParams();  
        //设置一些基本参数
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);  
        HttpProtocolParams.setUseExpectContinue(params, false);
        HttpConnectionParams.setConnectionTimeout(params, IMAGE_CONNECTION_TIMEOUT); 
        HttpConnectionParams.setSoTimeout(params, IMAGE_CONNECTION_SO_TIMEOUT);
        // 创建一个HttpClient实例
        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, schemeRegistry);  
        DefaultHttpClient httpClient = new DefaultHttpClient(ccm, params);  
        //这里设置请求失败之后的重试次数
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(3, false ));
        return httpClient;  
    }  
	
	/**
	 * Implemented by callers of loadImage and invoked on the thread that made that call.
	 */
	public interface ImageCallBack {
		public void imageLoaded(Bitmap bitmap ,String iconSrc);
	}
}
