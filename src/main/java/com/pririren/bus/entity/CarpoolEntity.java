/*
 * Holds one carpool posting as a mutable bean where every value, numbers and times included, is a
 * String. No setter checks or converts its argument, and any field that is never set stays null.
 */
package com.pririren.bus.entity;

/**
 * 拼车信息
 */
public class CarpoolEntity {
	/**
	 * Ids are strings, so compare them with equals rather than ==.
	 */
	private String id;
	private String type;
	private String username;
	private String customerId;
	private String from;
	private String to;
	private String startWhere;
	private String endWhere;
	private String startTime;
	/**
	 * price and seatNum are text, so parse them before arithmetic and allow for null or
	 * non-numeric values.
	 */
	private String price;
	private String seatNum;
	private String carType;
	private String waitTime;
	private String byPassDistance;
	private String isReturn;
	private String telephone;
	private String about;
	private String updateTime;
	/**
	 * distance is text, so parse it before sorting or comparing. As strings, "10" sorts before
	 * "9".
	 */
	private String distance;
	private String addTime;
	/**
	 * headImg holds whatever string is set, and nothing here checks that it is a usable URL.
	 */
	private String headImg;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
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

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSeatNum() {
		return seatNum;
	}

	public void setSeatNum(String seatNum) {
		this.seatNum = seatNum;
	}

	public String getCarType() {
		return carType;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}

	public void setByPassDistance(String byPassDistance) {
		this.byPassDistance = byPassDistance;
	}

	public void setIsReturn(String isReturn) {
		this.isReturn = isReturn;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getAbout() {
		return about;
	}

	public void setAbout(String about) {
		this.about = about;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}
}
