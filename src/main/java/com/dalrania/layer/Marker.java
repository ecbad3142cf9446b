/*
 * Holds one map marker's state: geographic position, title, label and info text, normal, pressed
 * and selected icons, anchor, priority, and visibility and click flags. Position lives in two
 * public double fields; setPosition copies them out of a GeoPoint, and getPosition builds a new
 * GeoPoint on each call, so changing a returned point does not move the marker. The three bounds
 * rectangles start null and are filled in only through their setters by outside code.
 */
package com.dalrania.layer;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 지도에 그려지는 마커 정보입니다.
 *
 */
public class Marker {
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * Both anchor fractions start at 0 and no method in this class changes them, so both getters
	 * return 0.
	 */
	public float getAnchorX() {
		return anchorX;
	}
	public float getAnchorY() {
		return anchorY;
	}
	public void setIconBounds(Rect iconBounds) {
		this.iconBounds = iconBounds;
	}
	public void setLabelBounds(Rect labelBounds) {
		this.labelBounds = labelBounds;
	}
	public void setInfoBounds(Rect infoBounds) {
		this.infoBounds = infoBounds;
	}
	/**
	 * 타이틀
	 */
	private String title = "";
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * 마커 위치 (경위도)
	 */
	public double longitude = 0.0;
	public double latitude = 0.0;
	private String snippet = "";
	public void setPosition(GeoPoint point) {
		this.latitude = point.getLatitude();
		this.longitude = point.getLongitude();
	}
	/**
	 * 일반 마커 아이콘
	 */
	private Bitmap icon = null;
	/**
	 * 눌림 상태의 마커 아이콘
	 */
	private Bitmap pressedIcon;
	/**
	 * 선택 상태의 마커 아이콘
	 */
	private Bitmap selectedIcon = null;
	public Bitmap getIcon(){
		return icon;
	}
	/**
	 * 마커의 우선순위
	 */
	private int priority = 2;
	/**
	 * Priority starts at 2, and setPriority accepts any int without a range check.
	 */
	public int getPriority() {
		return priority;
	}
	public void setIcon(Bitmap image){
		this.icon = image;
	}
	public GeoPoint getPosition(){
		return new GeoPoint(this.latitude, this.longitude);
	}
	/**
	 * Markers start hidden, because visible is false until setVisible(true) is called.
	 */
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	private boolean visible = false;
	/** 
	 * 마커의 라벨
	 */
	private String label = "";
	private String infoText = "";
	private float anchorX = 0.0f, anchorY = 0.0f;
	
	public String getLabel() {
		return label;
	}

	public String getInfoText() {
		return infoText;
	}
	/**
	 * 선택 상태의 마커 아이콘
	 */
	public Bitmap getSelectedIcon() {
		return selectedIcon;
	}
	public Bitmap getPressedIcon() {
		return pressedIcon;
	}
	public boolean isClickable() {
		return clickable;
	}
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}
	public boolean isSelected() {
		return selected;
	}
	private boolean selected = false;
	private boolean clickable = false;	
	
	private Rect iconBounds = null, labelBounds = null, infoBounds = null;
	
	/**
	 * Each bounds getter returns null until its matching setter has been called.
	 */
	public Rect getIconBounds() {
		return iconBounds;
	}
	public Rect getLabelBounds() {
		return labelBounds;
	}
	public Rect getInfoBounds() {
		return infoBounds;
	}
}
