/*
 * Holds one news item as a bean of three strings. NewsAdapter shows title and addTime, and
 * displays addTime as stored without formatting.
 */
package com.pririren.bus.entity;

/**
 * 资讯
 */
public class NewsEntity {
	private String id;
	private String addTime;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
