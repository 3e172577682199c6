/*
 * Loads network images into ImageViews asynchronously, trying a memory cache, then a file cache,
 * then a download. displayImage runs on the UI thread, records which url each view now wants and
 * submits a PhotoLoader to a pool of three threads; the loader calls getBitmap and posts the
 * result back to the main thread. Before loading and again before showing, the loader checks that
 * the view still wants the same url, so a recycled row never shows a stale image. The memory
 * cache, cache folder and pending-url map are shared by all these threads.
 */
package com.tellarix.app.imageloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 异步加载网络图片：内存缓存、文件缓存，再下载
 */
public class ImageLoader {

	private LruCache<String, Bitmap> memoryCache;
	private File cacheFolder;
	/**
	 * The url each ImageView waits for. A recycled list row asks for another url, and the older
	 * download is then not shown in it.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private ExecutorService executorService;
	/**
	 * Bound to the main looper, so posted results run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * 0 until setDefaultImgId is called.
	 */
	private int defaultImgId;

	/**
	 * cacheDir is a folder under external storage, e.g. "btct/imageCache"; when that can't be
	 * written the same folder under the app's cache dir is used.
	 */
	public ImageLoader(Context context, String cacheDir) {
		// Budget in bytes is one eighth of the heap limit, e.g. a 64 MB limit gives an 8 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Measured in bytes to match the byte budget: row bytes times height is the size
				// of the pixel buffer.
				return value.getRowBytes() * value.getHeight();
			}
		};
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheFolder = new File(Environment.getExternalStorageDirectory(), cacheDir);
		}
		// Falls back when external storage isn't mounted, the folder can't be created, or it isn't
		// writable.
		if (cacheFolder == null || !(cacheFolder.isDirectory() || cacheFolder.mkdirs())
				|| !cacheFolder.canWrite()) {
			cacheFolder = new File(context.getCacheDir(), cacheDir);
			cacheFolder.mkdirs();
		}
		// At most three loads run at once; further tasks wait in the queue.
		executorService = Executors.newFixedThreadPool(3);
	}

	/**
	 * 设置加载中和加载失败时显示的图片
	 */
	public void setDefaultImgId(int defaultImgId) {
		this.defaultImgId = defaultImgId;
	}

	/**
	 * Shows the image at once when it is in memory; otherwise shows the default image and loads
	 * it in the background. An empty url keeps the default image.
	 */
	public void displayImage(String url, ImageView imageView) {
		if (url == null || url.length() == 0) {
			// Dropping the entry makes any pending load for this view skip showing its image.
			imageViews.remove(imageView);
			imageView.setImageResource(defaultImgId);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(defaultImgId);
		executorService.submit(new PhotoLoader(url, imageView));
	}

	/**
	 * Blocking: from memory, then the cache file, then the network. Null when it can't be had.
	 * Not for the UI thread.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		// The cache file is named by the url's hashCode in decimal.
		File file = new File(cacheFolder, String.valueOf(url.hashCode()));
		bitmap = decodeFile(file);
		if (bitmap == null) {
			try {
				download(url, file);
				bitmap = decodeFile(file);
			} catch (Exception e) {
				e.printStackTrace();
				// A partial download is removed so a later call doesn't try to decode a truncated
				// file.
				file.delete();
			}
		}
		if (bitmap != null) {
			memoryCache.put(url, bitmap);
		}
		return bitmap;
	}

	private Bitmap decodeFile(File file) {
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	private void download(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		conn.setInstanceFollowRedirects(true);
		try {
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
			os.close();
			is.close();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 该 ImageView 是否已改为等待别的图片
	 */
	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	private class PhotoLoader implements Runnable {
		String url;
		ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			// Skips all work when the view was rebound while this task waited in the queue.
			if (imageViewReused(url, imageView)) {
				return;
			}
			final Bitmap bitmap = getBitmap(url);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again because the view may have been rebound during the download.
					if (imageViewReused(url, imageView)) {
						return;
					}
					if (bitmap != null) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setImageResource(defaultImgId);
					}
				}
			});
		}
	}
}
