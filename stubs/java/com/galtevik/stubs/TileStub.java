package com.galtevik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the tile server: map tiles are rendered images, and a renderer is not rebuilt, so
 * each tile request GET /{tileSet}/{zoom}/{x}/{y}.png gets a plain placeholder PNG of the set's
 * tile size (256 px for anTileKoSd, else 512) with a border, so that the grid shows.
 */
public class TileStub implements HttpHandler {
	private static final Pattern TILE = Pattern.compile("/(\\w+)/(\\d+)/(\\d+)/(\\d+)\\.png");
	/** The paths of the tiles asked for, in order. */
	public static final List<String> requested = new CopyOnWriteArrayList<String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Matcher m = TILE.matcher(exchange.getRequestURI().getPath());
		if (!m.matches()) {
			Stubs.send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		requested.add(exchange.getRequestURI().getPath());
		int size = "anTileKoSd".equals(m.group(1)) ? 256 : 512;
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0xF2EFE9));
		g.fillRect(0, 0, size, size);
		g.setColor(new Color(0xC8C4BC));
		g.drawRect(0, 0, size - 1, size - 1);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		Stubs.send(exchange, 200, "image/png", out.toByteArray());
	}
}
