/*
 * Keeps a single shared loader that takes image URL requests, queues them, and wakes a fixed pool
 * of workers that drain the queue on background threads. To look up a URL it checks an in-memory
 * LRU of soft references first, then a file named by the SHA-256 hex of the URL in the app cache
 * directory. Bytes the workers download are written back to both tiers. Each request carries a
 * main-looper Handler, so listener callbacks for queued requests run on the main thread.
 */
package com.daldavel.module.hiveiap.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.daldavel.module.util.Logger;
import com.daldavel.module.util.LoggerGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.Queue;

public class HiveImageLoader {
	
	private static final Logger logger = LoggerGroup.createLogger("HiveIAP");
	
	/**
	 * Number of workers built in the constructor; each starts at most one draining thread at a
	 * time, so this caps concurrent downloads.
	 */
	private static final int AVAILABLE_THREAD_COUNT = 4;
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built loader.
	 */
	private static volatile HiveImageLoader instance;
	/**
	 * FIFO queue shared with every worker; offer, peek and poll all go through methods
	 * synchronized on this loader.
	 */
	private Queue<HiveImageRequestData> taskQueue;
	
	private HiveImageWorker[] workers;
	
	/**
	 * 4 * 1024 * 1024 = 4194304, passed to LruCache as its maxSize.
	 */
	private static final long MEMORY_CACHE_SIZE = 1024 * 1024 * 4; 
	/**
	 * 50 * 1024 * 1024 = 52428800 bytes, compared with the summed file lengths in writeDiskCache.
	 */
	private static final long DISK_CACHE_SIZE = 1024 * 1024 * 50;
	
	/**
	 * Values are soft references, so the collector may clear the bytes while the key stays;
	 * readMemoryCache then yields null and readCache falls back to disk.
	 */
	private LruCache<String, SoftReference<byte[]>> memoryCache = new LruCache<String, SoftReference<byte[]>>((int)MEMORY_CACHE_SIZE);

	private String DISK_CACHE_PATH;
	private File diskCacheDir;
	
	private HiveImageLoader(Context context) {
		logger.v("[HiveIAPImageLoader] create");
		taskQueue = new LinkedList<HiveImageRequestData>();
		workers = new HiveImageWorker[AVAILABLE_THREAD_COUNT];
		
		for(int i=0;i<AVAILABLE_THREAD_COUNT;i++) {
			workers[i]= new HiveImageWorker(context);
		}
		
		// Files inside this directory are named by the 64-character SHA-256 hex of their URL.
		DISK_CACHE_PATH = context.getCacheDir().getPath() + "/hiveiapcache";
		diskCacheDir = new File(DISK_CACHE_PATH);
		
		// writeDiskCache also recreates the directory when it is absent, so a failure here does
		// not stop later writes.
		try {
			if(!diskCacheDir.exists())
				diskCacheDir.mkdirs();
			
			logger.d("[HiveIAPImageLoader] make disk cache dir success: " + DISK_CACHE_PATH);
		} catch (Exception e) {
			logger.w("[HiveIAPImageLoader] make disk cache dir failed: " + e.toString());
		}
		
	}
	
	/**
	 * The context is used only by the first call that builds the instance; later calls ignore
	 * their argument.
	 */
	public static HiveImageLoader getInstance(Context context) {
		if(instance == null) {
			synchronized (HiveImageLoader.class) {
				if(instance == null) {
					instance = new HiveImageLoader(context);
				}
			}
		}

		return instance;
	}
	
	/**
	 * A null listener is dropped silently; an empty URL fails at once on the caller's thread. Only
	 * valid requests are queued, and their callbacks come later on the main thread.
	 */
	public synchronized void loadImage(String url, HiveImageLoadingListener listener) {
		logger.d("[HiveIAPImageLoader] loadImage: " + url);
		if(listener == null) {
			logger.w("[HiveIAPImageLoader] loadImage: " + url + " listener is null");
			return;
		}
		if(TextUtils.isEmpty(url)) {
			logger.w("[HiveIAPImageLoader] loadImage url is empty");
			listener.onLoadingFailed(url, "loadImage url is empty");
			return;
		}
		
		taskQueue.offer(new HiveImageRequestData(new Handler(Looper.getMainLooper()), url, listener));
		
		// Workers that are already busy return at once, but their running thread keeps polling
		// until the queue is empty, so the new request is still served.
		doWork();
	}
	

	/**
	 * Peek and poll are separate locked calls, so another worker can take the head in between; the
	 * worker loop skips the null that poll then returns.
	 */
	protected synchronized HiveImageRequestData peekTaskQueue() {
		return taskQueue.peek();
	}
	
	protected synchronized HiveImageRequestData pollTaskQueue() {
		return taskQueue.poll();
	}
	
	/**
	 * A disk hit is returned without being copied into the memory cache; an empty URL or a miss in
	 * both tiers gives null.
	 */
	protected byte[] readCache(String url) {
		logger.d("[HiveIAPImageLoader] readCache: " + url);
		byte[] data = null;
		
		if(TextUtils.isEmpty(url))
			return null;
		
		data = readMemoryCache(url);
		if(data != null)
			return data;
		else {
			data = readDiskCache(url);
			if(data != null)
				return data;
		}

		return null;
	}

	private byte[] readMemoryCache(String url) {
		logger.d("[HiveIAPImageLoader] readMemoryCache: " + url);
		if(memoryCache.get(url) != null)
			return memoryCache.get(url).get();
		
		return null;
	}
	
	/**
	 * Gives null when hashing fails, the file is missing or reading throws; otherwise it returns
	 * the whole file contents.
	 */
	private byte[] readDiskCache(String url) {
		logger.d("[HiveIAPImageLoader] readDiskCache: " + url);

		String hashString = makeToSHA256(url);
		if(TextUtils.isEmpty(hashString)) {
			logger.w("[HiveIAPImageLoader] readDiskCache invaild hash string: " + hashString);
			return null;
		}
		
		File file = new File(DISK_CACHE_PATH+"/"+hashString);
		
		if(!file.exists()) {
			logger.d("[HiveIAPImageLoader] not found disk cache file (not exception)");
			return null;
		}
		
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		FileInputStream inputStream = null;
		int len = -1;
		
		// Reused for the result: after the loop it is replaced by the full contents, not the
		// 8096-byte chunk.
		byte[] buf = new byte[8096];
		
		try {
			inputStream = new FileInputStream(file);
			
			while ((len = inputStream.read(buf)) > 0) {
				output.write(buf, 0, len);
			}
			
			buf = output.toByteArray();
		} catch (Exception e) {
			logger.w("[HiveIAPImageLoader] read file failed: " + e.toString());
			return null;
		} finally {
			try {
				if(inputStream != null)
					inputStream.close();
			} catch (Exception e) {};
			
			try {
				if(output != null)
					output.close();
			} catch (Exception e) {};
		}
		
		return buf;
	}
	
	/**
	 * Synchronized so that the size check, the purge and the file write of one worker never
	 * interleave with another's.
	 */
	protected synchronized void writeCache(String url, byte[] data) {
		logger.d("[HiveIAPImageLoader] writeCache: " + url);
		if(TextUtils.isEmpty(url))
			return;
		
		if(data==null)
			return;
		
		writeMemoryCache(url, data);
		writeDiskCache(url, data);
		
	}
	
	private synchronized void writeMemoryCache(String url, byte[] data) {
		logger.d("[HiveIAPImageLoader] writeMemoryCache: " + url);
		memoryCache.put(url, new SoftReference<byte[]>(data));
	}
	
	/**
	 * If the files already present total more than 52428800 bytes, every file in the directory is
	 * deleted before the new one is written. The check runs before the new data is added, so the
	 * directory can stay above the limit until the next write.
	 */
	private synchronized void writeDiskCache(String url, byte[] data) {
		
		
		logger.d("[HiveIAPImageLoader] writeDiskCache: " + url);
		if(diskCacheDir.exists()) {
			File[] files = diskCacheDir.listFiles();
			long dirFileSize = 0;
			
			if(files != null) {
				for(File file : files) {
					dirFileSize += file.length();
				}
			}
			logger.i("[HiveIAPImageLoader] disk cache size: " + dirFileSize);
			if(dirFileSize > DISK_CACHE_SIZE) {
				logger.i("[HiveIAPImageLoader] disk cache size overflow. now delete cache files.");
				if(files != null) {
					for(File file : files) {
						file.delete();
					}
				}
			}
		}

		String hashString = makeToSHA256(url);
		if(TextUtils.isEmpty(hashString)) {
			logger.w("[HiveIAPImageLoader] writeDiskCache invaild hash string: " + hashString);
			return;
		}
		
		// Same hash and path as readDiskCache, so later reads find this file.
		File file = new File(DISK_CACHE_PATH+"/"+hashString);
		
		try {
			if(!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			
			if(!file.exists())
				file.createNewFile();
		} catch (Exception e) {
			logger.w("[HiveIAPImageLoader] create file failed: " + e.toString());
			return;
		}
		
		FileOutputStream fos = null;
		try {
			// Opening without append truncates an existing file, so rewriting a URL replaces its
			// older bytes.
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (Exception e) {
			logger.w("[HiveIAPImageLoader] write file failed: " + e.toString());
		} finally {
			try {
				if(fos != null)
					fos.close();
			} catch (Exception e) {};
		}
		
	}
	
	/**
	 * Asks each worker to start; idle ones spawn a thread and busy ones return.
	 */
	private void doWork() {
		for(HiveImageWorker worker : workers)
			worker.work();
	}
	
	/**
	 * Hashes the URL's bytes in the platform default charset; null if the digest throws.
	 */
	private String makeToSHA256(String input) {
		String result = null;
		try {
		    MessageDigest digest = MessageDigest.getInstance("SHA-256");
		    digest.update(input.getBytes());
		    byte[] toByte = digest.digest();
		    StringBuffer hexString = new StringBuffer();

		    for (int i=0;i<toByte.length;i++)  {
		        // Adding 0x100 forces three hex digits so substring(1) keeps a leading zero: byte
		        // 0x0a gives 10 + 256 = 266, "10a", then "0a".
		        hexString.append(Integer.toString((toByte[i]&0xff) + 0x100, 16).substring(1));
		    }
		    result = hexString.toString();
		} catch(Exception e) {
			logger.w("[HiveIAPImageLoader] makeToSHA256 exception: " + e.toString());
		}
		
		return result;
	}


}
