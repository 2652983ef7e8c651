/*
 * Decodes image files off the main thread and caches the bitmaps in an LRU memory cache keyed by
 * path. On a cache miss, addTask stores a TaskRunnable in pendingTasks under the caller's key and
 * posts a message to a background HandlerThread. Each message takes the most recently added
 * pending task, submits it to a fixed pool, then acquires a semaphore permit that the task
 * releases when it ends, so at most threadCount tasks run at once. Decoded bitmaps are cached and
 * handed to the callback on the thread that built the loader.
 */
package org.norveria.chat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.norveria.frame.R;

/**
 * 加载SDCard 图片异步线程
 */
public class SDCardImageLoader {
	/** 获取可用处理器最大线程数*2 */
	private int threadCount = Runtime.getRuntime().availableProcessors() * 2;

	/**
	 * Bounds used to pick the sample size when scaleToDp is false.
	 */
	private int reqWidth;
	private int reqHeight;

	ExecutorService threadPool = Executors.newFixedThreadPool(threadCount);

	private LruCache<String, Bitmap> memoryCache;

	private HandlerThread loaderThread;
	private Handler mainHandler, loadHandler;
	Semaphore semaphore; // 限制同时执行的加载任务数的信号量

	/** 待调度任务集合 */
	private LinkedHashMap<Integer, TaskRunnable> pendingTasks = new LinkedHashMap<Integer, TaskRunnable>();

	/**
	 * Runs on the thread that constructed the loader, receiving whatever the decode produced.
	 */
	public interface ImageCallback {
		public void onImageLoaded(Bitmap bitmap);
	}

	public SDCardImageLoader(int width, int height) {
		reqWidth = width;
		reqHeight = height;

		// The budget is in bytes because sizeOf returns bytes, e.g. a 256 MB max heap gives a 32
		// MB cache.
		int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return bitmapSize(key, value);
			}

			protected int bitmapSize(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};

		// Binds to the constructing thread's Looper, so the loader must be built on a Looper
		// thread such as the main thread.
		mainHandler = new Handler();

		semaphore = new Semaphore(threadCount);

		startLoaderThread();
	}

	private void startLoaderThread() {
		loaderThread = new HandlerThread("后台轮询线程");
		loaderThread.start();
		loadHandler = new Handler(loaderThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Re-requesting a key before dispatch replaces its pending task, leaving more
				// messages than tasks; the surplus messages find nothing and do nothing.
				TaskRunnable task = removeLastTask();
				if (task != null) {
					threadPool.submit(task);
					// 如果大于线程最大数则阻塞当前线程
					try {
						// Each finished task releases one permit in its finally block, which lets
						// one more dispatch through.
						semaphore.acquire();
					} catch (InterruptedException e) {
					}
				}
			}
		};
	}

	/**
	 * Synchronized on the same monitor as removeLastTask because callers and the loader thread
	 * both touch pendingTasks.
	 */
	private synchronized void addTask(boolean scaleToDp, int size, String imagePath, int key,
			ImageCallback callback) {
		TaskRunnable newTask = new TaskRunnable(scaleToDp, key, size,
				imagePath, callback);
		// 待调度任务添加新任务
		pendingTasks.put(key, newTask);
		// 调度任务-倒序调度
		loadHandler.sendEmptyMessage(1);
	}

	/**
	 * The last key in insertion order is the newest request; a re-put key keeps its original
	 * position, so it is not moved to the end.
	 */
	final synchronized TaskRunnable removeLastTask() {
		Integer last = null;
		for (Integer key : pendingTasks.keySet()) {
			last = key;
		}
		TaskRunnable lastTask = pendingTasks.get(last);
		System.out.println(last + ":" + lastTask);
		pendingTasks.remove(last);
		return lastTask;
	}

	/**
	 * Returns the cached bitmap at once, or null after queuing a load whose result arrives through
	 * the callback.
	 */
	public Bitmap loadBitmap(boolean scaleToDp, int key, int size,
			String imagePath, ImageCallback callback) {
		Bitmap bitmap = null;
		// 先从内存中找
		if (memoryCache.get(imagePath) != null) {
			bitmap = memoryCache.get(imagePath);
		} else {
			addTask(scaleToDp, size, imagePath, key, callback);
		}
		return bitmap;
	}

	public void displayImage(boolean scaleToDp, int key, int size,
			final String imagePath, final ImageView view) {
		Bitmap bitmap = loadBitmap(scaleToDp, key, size, imagePath,
				new ImageCallback() {
					@Override
					public void onImageLoaded(Bitmap bitmap) {
						// 仅当ImageView仍对应该图片时才设置(视图可能已被复用)
						if (view.getTag().equals(imagePath)) {
							if (bitmap != null) {
								view.setImageBitmap(bitmap);
							} else {
								view.setImageResource(R.drawable.ic_chat_empty_photo);
							}
						}
					}
				});
		// The view's tag must hold the image path; on a miss the placeholder shows until the
		// callback replaces it.
		if (bitmap != null) {
			if (view.getTag().equals(imagePath)) {
				view.setImageBitmap(bitmap);
			}
		} else {
			view.setImageResource(R.drawable.ic_chat_empty_photo);
		}
	}

	public class TaskRunnable implements Runnable {

		Integer taskId;
		ImageCallback callback;
		private String imagePath;
		private Boolean scaleToDp;
		private Integer sizeDp;

		public TaskRunnable(boolean scaleToDp, Integer taskId, int sizeDp,
				String imagePath, ImageCallback callback) {
			this.callback = callback;
			this.imagePath = imagePath;
			this.scaleToDp = scaleToDp;
			this.sizeDp = sizeDp;
			this.taskId = taskId;
		}

		@Override
		public void run() {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, options);

				// 获取图片的原始宽和高
				int outWidth = options.outWidth, outHeight = options.outHeight;
				// 如果图片的原始宽和高有一个为0则舍弃
				if (outWidth == 0 || outHeight == 0) {
					return;
				}

				// sizeDp is the fallback sample size, kept only when the image is no larger than
				// the requested bounds.
				options.inSampleSize = sizeDp;
				// 根据目标大小计算缩放比例
				if (!scaleToDp) {
					if (outWidth > outHeight) {
						if (outWidth > reqWidth) {
							// e.g. 4000x3000 with reqWidth 400 gives 10, which BitmapFactory
							// rounds down to the power of two 8.
							options.inSampleSize = outWidth / reqWidth;
						}
					} else {
						if (outHeight > reqHeight) {
							options.inSampleSize = outHeight / reqHeight;
						}
					}
				} else {
					// e.g. width 1080 and sizeDp 90 at density 3.0 give 1080 / 270 = 4.
					options.inSampleSize = Math.round((float) outWidth
							/ ScreenUtils.dpToPx(sizeDp));
				}

				options.inJustDecodeBounds = false;

				final Bitmap bitmap = BitmapFactory.decodeFile(imagePath,
						options);
				memoryCache.put(imagePath, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onImageLoaded(bitmap);
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// 释放一个信号
				semaphore.release();
			}

		}

		/**
		 * Tasks compare and hash by taskId alone, matching their key in pendingTasks.
		 */
		@Override
		public boolean equals(Object o) {
			TaskRunnable task = (TaskRunnable) o;
			return taskId.equals(task.taskId);
		}

		@Override
		public int hashCode() {
			return taskId.hashCode();
		}
	}
}
