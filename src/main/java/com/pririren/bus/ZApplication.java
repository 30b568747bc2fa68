/*
 * Provides app-wide services through static fields: one HTTP client that screens reuse, and a
 * URL-to-bitmap map that setImage checks before downloading. At process start, onCreate registers
 * one location listener on every enabled provider. setImage either answers from the map at once,
 * or starts an asynchronous GET whose handler decodes the bytes, optionally stores the bitmap,
 * then shows it.
 */
package com.pririren.bus;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.text.TextUtils;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.pririren.bus.ui.BaseActivity;
import com.pririren.bus.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * 应用入口: 共用的网络请求客户端, 图片加载, 启动时开始定位
 */
public class ZApplication extends Application {

	/**
	 * One instance only, so every caller of getHttpClient shares the same client object and its
	 * settings.
	 */
	private static final AsyncHttpClient httpClient = new AsyncHttpClient();

	/**
	 * Keyed by the exact URL string. Only setImage adds entries, and this class never removes any.
	 */
	private static final Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	@Override
	public void onCreate() {
		super.onCreate();
		// 定位: 一个监听器, 把位置和城市保存到AppHolder
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		BaseActivity.MyLocationListenner listener = new BaseActivity.MyLocationListenner(this);
		// getProviders(true) returns only enabled providers, so a provider switched on later gets
		// no listener. The same listener object gets updates from every provider, with a 60000 ms
		// minimum interval and a 100 m minimum distance.
		for (String provider : locationManager.getProviders(true)) {
			// A failure on one provider is logged, and the loop goes on to the next provider.
			try {
				locationManager.requestLocationUpdates(provider, 60000, 100, listener);
			} catch (SecurityException e) {
				LLog.d("location", "no permission for " + provider);
			} catch (IllegalArgumentException e) {
				LLog.d("location", "no provider " + provider);
			}
		}
	}

	/** 共用的网络请求客户端 */
	public static AsyncHttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * 把url的图片加载到imageView (在主线程调用)
	 * @param cache true: 图片保存在内存中, 同一url不再下载
	 * @param loaded 图片显示后执行, 可为null
	 */
	public static void setImage(final String url, final ImageView imageView, final boolean cache, final Runnable loaded) {
		// When the URL is empty or the view is null, nothing is loaded and loaded is not run.
		if (TextUtils.isEmpty(url) || imageView == null) {
			return;
		}
		// A cache hit sets the bitmap and runs loaded synchronously, before setImage returns.
		if (cache && imageCache.containsKey(url)) {
			imageView.setImageBitmap(imageCache.get(url));
			if (loaded != null) {
				loaded.run();
			}
			return;
		}
		// The cache is checked only before the request, so two calls for one URL made before the
		// first finishes both download.
		httpClient.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				// An empty or undecodable body leaves the view unchanged and never runs loaded. A
				// failed request is only logged.
				Bitmap bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
				if (bitmap == null) {
					return;
				}
				if (cache) {
					imageCache.put(url, bitmap);
				}
				imageView.setImageBitmap(bitmap);
				if (loaded != null) {
					loaded.run();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				LLog.d("setImage", "load failed: " + url);
			}
		});
	}
}
