package com.dalrania.layer;

import java.util.ArrayList;

/**
 * 자동완성 키워드 목록. Empty and repeated keywords are skipped.
 */
public class SuggestionList {
	private final ArrayList<String> items = new ArrayList<String>();

	public void add(String keyword) {
		if (keyword != null && keyword.length() > 0 && !items.contains(keyword)) {
			items.add(keyword);
		}
	}
	public ArrayList<String> getItems() {
		return items;
	}
}
