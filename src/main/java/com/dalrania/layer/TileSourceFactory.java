package com.dalrania.layer;

/**
 * The five tile sets, each bound to the server set last with setServer.
 */
public class TileSourceFactory {
	private static String server;

	public static void setServer(String baseUrl) {
		server = baseUrl;
	}
	public static TileSource koreanHd() {
		return new TileSource(server, "anTileKoHd", 512);
	}
	public static TileSource koreanSd() {
		return new TileSource(server, "anTileKoSd", 256);
	}
	public static TileSource englishHd() {
		return new TileSource(server, "anTileEnHd", 512);
	}
	public static TileSource chineseHd() {
		return new TileSource(server, "anTileCnHd", 512);
	}
	public static TileSource koreanHc() {
		return new TileSource(server, "anTileKoHc", 512);
	}
}
