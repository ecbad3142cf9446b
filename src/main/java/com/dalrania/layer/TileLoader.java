/*
 * Keeps a first-in first-out queue of tile requests and runs at most four downloads at once on a
 * fixed thread pool. Requests are tracked by URL while they wait or load, so the same tile is not
 * queued again meanwhile. request queues a request and calls processQueue, which hands requests to
 * the pool while a slot is free. Each finished load frees its slot, notifies the listener and
 * calls processQueue again. Queue, pending set and active count are all guarded by the queue's
 * monitor.
 */
package com.dalrania.layer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads tile images on background threads. Each result, loaded or failed, goes to the
 * listener; when the last outstanding request is done, a request with finished set follows.
 */
public class TileLoader {

	public static class TileRequest {
		public int zoom, x, y;
		/**
		 * finished marks the empty request sent after the last load; failed is set when no bitmap
		 * was decoded.
		 */
		public boolean finished = false;
		public boolean failed = false;
		public int retryCount = 0;
		public Bitmap bitmap;
		/** 0: downloaded from the network */
		public int sourceType = 0;
		String url;
	}

	public interface TileRequestListener {
		void onTileLoaded(TileRequest request);
	}

	private static final int THREADS = 4;
	private final LinkedList<TileRequest> queue = new LinkedList<TileRequest>();
	/**
	 * URLs of queued or loading requests; TileCache compares this count with its request limit.
	 */
	private final Set<String> pending = new HashSet<String>();
	private final ExecutorService executor = Executors.newFixedThreadPool(THREADS);
	private TileRequestListener listener;
	private int active = 0;

	public void setListener(TileRequestListener listener) {
		this.listener = listener;
	}

	/** Queues the request unless the same tile is already waiting or loading. */
	public void request(TileRequest request) {
		synchronized (queue) {
			// The add is the duplicate check: a URL already present makes add return false, and
			// the request is dropped.
			if (executor.isShutdown() || !pending.add(request.url)) {
				return;
			}
			request.failed = false;
			request.bitmap = null;
			queue.add(request);
		}
		processQueue();
	}

	/** The number of requests waiting or loading. */
	int getPendingCount() {
		synchronized (queue) {
			return pending.size();
		}
	}

	public void processQueue() {
		synchronized (queue) {
			while (active < THREADS && !queue.isEmpty() && !executor.isShutdown()) {
				final TileRequest request = queue.poll();
				active++;
				executor.execute(new Runnable() {
					public void run() {
						load(request);
					}
				});
			}
		}
	}

	public void shutdown() {
		synchronized (queue) {
			queue.clear();
			pending.clear();
			executor.shutdownNow();
		}
	}

	private void load(TileRequest request) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(request.url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// Any status other than 200 leaves bitmap null, so the request is marked failed below.
			if (connection.getResponseCode() == 200) {
				InputStream is = connection.getInputStream();
				request.bitmap = BitmapFactory.decodeStream(is);
				AppConfig.closeQuietly(is);
			}
		} catch (Exception e) {
			request.bitmap = null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		request.failed = request.bitmap == null;
		request.sourceType = 0;
		boolean last;
		synchronized (queue) {
			pending.remove(request.url);
			active--;
			// last is decided inside the lock, so only a load that brings active to zero with an
			// empty queue sends the finished notice.
			last = active == 0 && queue.isEmpty();
		}
		// Reading the field once keeps the same listener for both calls even if setListener runs
		// meanwhile.
		TileRequestListener l = listener;
		if (l != null) {
			l.onTileLoaded(request);
			if (last) {
				TileRequest done = new TileRequest();
				done.finished = true;
				l.onTileLoaded(done);
			}
		}
		processQueue();
	}
}
