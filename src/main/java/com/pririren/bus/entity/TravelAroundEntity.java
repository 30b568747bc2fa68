/*
 * Holds one nearby sightseeing place as a bean of five strings. TravelAroundAdapter shows title,
 * about and address, and passes img to ZApplication.setImage, where an empty URL loads nothing.
 */
package com.pririren.bus.entity;

/**
 * 周边游景点
 */
public class TravelAroundEntity {
	private String id;
	private String title;
	private String about;
	private String address;
	private String img;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
