/*
 * Replacement of afinal's net.tsz.afinal.FinalBitmap (library not served by any registry): loads
 * images off the main thread with HttpURLConnection, keeps them in a memory cache and a disk
 * folder, and shows them in ImageViews on the main thread.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载：内存缓存 + 磁盘缓存，网络下载在后台线程，显示在主线程。
 */
public class FinalBitmap {

	private static final int TIMEOUT = 10 * 1000;

	/** 内存缓存（所有实例共用），按字节计，占最大内存的1/8 */
	private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalBitmap");
			t.setDaemon(true);
			return t;
		}
	});

	/** 每个ImageView最后一次请求的地址，只在主线程读写；旧的请求完成时不覆盖新的 */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

	private File diskCacheDir;

	private FinalBitmap(Context context) {
		diskCacheDir = new File(context.getApplicationContext().getCacheDir(), "afinalCache");
	}

	public static FinalBitmap create(Context context) {
		// Each call builds a new instance with its own disk folder setting, while the memory cache
		// stays shared; afinal's create returns one shared instance.
		return new FinalBitmap(context);
	}

	/**
	 * 设置磁盘缓存目录
	 */
	public FinalBitmap configDiskCachePath(String path) {
		if (!TextUtils.isEmpty(path)) {
			diskCacheDir = new File(path);
		}
		return this;
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, 0);
	}

	/**
	 * 显示图片：内存中有则直接显示，否则先显示加载图，后台从磁盘或网络取得后再显示
	 * 
	 * @param loadingImage
	 *            加载中显示的图片资源（0 为不设置）
	 */
	public void display(final ImageView imageView, final String uri, int loadingImage) {
		PENDING.put(imageView, uri);
		Bitmap cached = TextUtils.isEmpty(uri) ? null : MEMORY_CACHE.get(uri);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (loadingImage != 0) {
			imageView.setImageResource(loadingImage);
		}
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		final File dir = diskCacheDir;
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(dir, uri);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					public void run() {
						if (uri.equals(PENDING.get(imageView))) {
							PENDING.remove(imageView);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * 从缓存取图片：先内存，后磁盘；都没有时返回null
	 */
	public Bitmap getBitmapFromCache(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		Bitmap bitmap = MEMORY_CACHE.get(uri);
		if (bitmap == null) {
			File file = diskFile(diskCacheDir, uri);
			bitmap = decodeFile(file);
			if (bitmap != null) {
				MEMORY_CACHE.put(uri, bitmap);
			}
		}
		return bitmap;
	}

	public void clearMemoryCache() {
		MEMORY_CACHE.evictAll();
	}

	/**
	 * 删除磁盘缓存目录中的所有图片
	 */
	public void clearDiskCache() {
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * 后台线程：磁盘有则解码，否则下载、存盘再解码；结果放入内存缓存
	 */
	private static Bitmap load(File dir, String uri) {
		try {
			File file = diskFile(dir, uri);
			Bitmap bitmap = decodeFile(file);
			if (bitmap == null) {
				byte[] data = download(uri);
				if (data == null) {
					return null;
				}
				// The bitmap is decoded at full size; afinal scales it down to its configured
				// maximum width and height.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null) {
					return null;
				}
				dir.mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				try {
					out.write(data);
				} finally {
					out.close();
				}
			}
			MEMORY_CACHE.put(uri, bitmap);
			return bitmap;
		} catch (Exception e) {
			android.util.Log.w("FinalBitmap", "load failed: " + uri, e);
			return null;
		}
	}

	/** 解码磁盘缓存文件，不存在或无法解码时返回null */
	private static Bitmap decodeFile(File file) {
		if (!file.isFile()) {
			return null;
		}
		try {
			byte[] data = Files.readAllBytes(file.toPath());
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] download(String uri) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				android.util.Log.w("FinalBitmap", "HTTP " + status + ": " + uri);
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return in.readAllBytes();
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/** 磁盘缓存文件名：地址的MD5 */
	private static File diskFile(File dir, String uri) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(uri.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return new File(dir, sb.toString());
		} catch (Exception e) {
			return new File(dir, String.valueOf(uri.hashCode()));
		}
	}
}
