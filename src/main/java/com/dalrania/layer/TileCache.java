package com.dalrania.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Tiles in memory (least recently used dropped first) and on disk under the package's files, one
 * folder per tile type. A tile missing from both is requested from the loader.
 */
public class TileCache {
	public TileLoader loader;
	/** The most requests that may wait on the loader at once. */
	public int requestLimit = 2;
	/** The number of tiles the view shows; the memory keeps at least twice as many. */
	public int tileCount = 2;

	private static final int MIN_MEMORY_TILES = 32;
	private final File root;
	private File dir;
	private final LinkedHashMap<String, Bitmap> memory = new LinkedHashMap<String, Bitmap>(64, 0.75F, true);

	public TileCache(Context context, String packageName, TileLoader loader) {
		this.loader = loader;
		this.root = new File(context.getFilesDir(), packageName + "_tiles");
		setTileType(2);
	}

	public String getKey(TileSource source, int x, int y, int zoom) {
		return zoom + "_" + x + "_" + y + ".png";
	}

	public void setTileType(int type) {
		synchronized (memory) {
			memory.clear();
			dir = new File(root, String.valueOf(type));
			dir.mkdirs();
		}
	}

	public Bitmap getFromMemory(String key) {
		synchronized (memory) {
			return memory.get(key);
		}
	}

	public void putInMemory(String key, Bitmap bitmap) {
		synchronized (memory) {
			memory.put(key, bitmap);
			trim(Math.max(MIN_MEMORY_TILES, tileCount * 4));
		}
	}

	public void saveToDisk(String key, Bitmap bitmap) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(new File(dir, key));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (Exception e) {
		} finally {
			AppConfig.closeQuietly(os);
		}
	}

	/**
	 * Returns the tile from disk (and keeps it in memory), or null; a missing tile is then queued
	 * on the loader when request is set and fewer than requestLimit requests wait.
	 */
	public Bitmap loadFromDisk(Object unused, TileSource source, int x, int y, int zoom, boolean request) {
		String key = getKey(source, x, y, zoom);
		File file = new File(dir, key);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				putInMemory(key, bitmap);
				return bitmap;
			}
		}
		if (request && loader != null && loader.getPendingCount() < Math.max(1, requestLimit)) {
			TileLoader.TileRequest tile = new TileLoader.TileRequest();
			tile.zoom = zoom;
			tile.x = x;
			tile.y = y;
			tile.url = source.getUrl(zoom, x, y);
			loader.request(tile);
		}
		return null;
	}

	/** Keeps the memory cache to twice the shown tiles. */
	public void flush() {
		synchronized (memory) {
			trim(Math.max(MIN_MEMORY_TILES, tileCount * 2));
		}
	}

	private void trim(int size) {
		Iterator<String> it = new ArrayList<String>(memory.keySet()).iterator();
		while (memory.size() > size && it.hasNext()) {
			memory.remove(it.next());
		}
	}
}
