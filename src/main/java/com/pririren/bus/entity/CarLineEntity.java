/*
 * Holds one line (route and departure) as a mutable bean. Every value is kept as text, including
 * price, seat count, dates and longitude/latitude, except the fromX, fromY, toX and toY doubles.
 * Nothing is checked or converted. Text fields that are never set stay null, and doubles that are
 * never set stay 0.0.
 */
package com.pririren.bus.entity;

/**
 * 班次(线路)
 */
public class CarLineEntity {
	private String id;
	private String from;
	private String to;
	private String startWhere;
	private String endWhere;
	/**
	 * Price is text, so a caller doing arithmetic must parse it and handle null or non-numeric
	 * values.
	 */
	private String price;
	private String busId;
	private String phone;
	private String routeTimeId;
	/**
	 * longitude and latitude are separate from fromX through toY, so setting one does not change
	 * the other.
	 */
	private String longitude;
	private String latitude;
	private String about;
	private String startTime;
	private String startDate;
	private String type;
	private String busNum;
	/**
	 * seatNum, like busNum, is stored exactly as given. Nothing here checks it against a count or
	 * parses it.
	 */
	private String seatNum;
	private double fromX;
	private double fromY;
	private double toX;
	private double toY;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getStartWhere() {
		return startWhere;
	}

	public void setStartWhere(String startWhere) {
		this.startWhere = startWhere;
	}

	public String getEndWhere() {
		return endWhere;
	}

	public void setEndWhere(String endWhere) {
		this.endWhere = endWhere;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getBusId() {
		return busId;
	}

	public void setBusId(String busId) {
		this.busId = busId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRouteTimeId() {
		return routeTimeId;
	}

	public void setRouteTimeId(String routeTimeId) {
		this.routeTimeId = routeTimeId;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBusNum() {
		return busNum;
	}

	public void setBusNum(String busNum) {
		this.busNum = busNum;
	}

	public String getSeatNum() {
		return seatNum;
	}

	public void setSeatNum(String seatNum) {
		this.seatNum = seatNum;
	}

	public void setFromX(double fromX) {
		this.fromX = fromX;
	}

	public void setFromY(double fromY) {
		this.fromY = fromY;
	}

	public void setToX(double toX) {
		this.toX = toX;
	}

	public void setToY(double toY) {
		this.toY = toY;
	}
}
