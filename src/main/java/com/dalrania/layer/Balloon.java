package com.dalrania.layer;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.ArrayList;

/**
 * 경위도 위치의 말풍선
 *
 */
public class Balloon extends EmptyOverlay {
	public Bitmap getImage() {
		return image;
	}
	private Bitmap image;
	/**
	 * 말풍선의 위치 (경위도)
	 */
	public double longitude = 0.0;
	public double latitude = 0.0;
	/**
	 * 줌 레벨
	 */
	private int zoom = 15;
	private ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
	private int duration = 1000;
	private String text = "";
	/**
	 * 말풍선 크기
	 */
	private float width = 0, height = 0;
	
	
	private boolean expanded = false;
	/**
	 * A new GeoPoint is built on each call, so changes to it do not move the balloon.
	 */
	public GeoPoint getPosition(){
		return new GeoPoint(this.latitude, this.longitude);
	}
	public boolean isExpanded() {
		return expanded;
	}
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * bounds stays null unless set elsewhere, so getBounds callers must handle null.
	 */
	private Rect bounds = null;
	
	public Rect getBounds() {
		return bounds;
	}

	/**
	 * 말풍선 id, and the icon's anchor as a fraction of its size (0 means its middle)
	 */
	private String id = "";
	private float anchorX = 0.5F, anchorY = 1.0F;

	public String getId() {
		return id;
	}
	public float getAnchorX() {
		return anchorX;
	}
	public float getAnchorY() {
		return anchorY;
	}

	public String getText() {
		return text;
	}
	public float getWidth() {
		return width;
	}
	public float getHeight() {
		return height;
	}

	
}
