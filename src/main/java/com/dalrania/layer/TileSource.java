package com.dalrania.layer;

/**
 * A tile set on a tile server: {server}/{name}/{zoom}/{x}/{y}.png, where y is the row counted from
 * the south (the row MapView passes after flipping it).
 */
public class TileSource {
	private final String server;
	private final String name;
	private final int tileSize;
	private int minZoom = 6;
	private final int maxZoom = 19;
	private final AppConfig projection = new AppConfig();

	public TileSource(String server, String name, int tileSize) {
		this.server = server;
		this.name = name;
		this.tileSize = tileSize;
	}
	/** Tile rows grow southwards in the projection. */
	public int getYDirection() {
		return 1;
	}
	public int getMaxZoom() {
		return maxZoom;
	}
	public int getMinZoom() {
		return minZoom;
	}
	public void setMinZoom(int minZoom) {
		this.minZoom = minZoom;
	}
	public int getTileSize() {
		return tileSize;
	}
	public AppConfig getProjection() {
		return projection;
	}
	public String getUrl(int zoom, int x, int y) {
		return server + "/" + name + "/" + zoom + "/" + x + "/" + y + ".png";
	}
}
