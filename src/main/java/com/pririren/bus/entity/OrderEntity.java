/*
 * Holds one order row as a bean of Strings. OrderFragment fills every field from a JSON list item
 * using optString with an empty default, so a missing key gives "" rather than null. longitude and
 * latitude are read from the keys startLongitude and startLatitude.
 */
package com.pririren.bus.entity;

/**
 * 订单
 */
public class OrderEntity {
	private String orderNo;
	private String num;
	/**
	 * num, orderMoney, price and couponMoney are text, so parse them before any arithmetic. Each
	 * arrives as "" when its key is missing.
	 */
	private String orderMoney;
	private String price;
	private String payType;
	private String payTime;
	private String addTime;
	/**
	 * state is stored as given, and no list of valid values is checked here.
	 */
	private String state;
	private String from;
	private String to;
	private String startTime;
	private String startWhere;
	private String endWhere;
	private String busType;
	private String telephone;
	private String about;
	/**
	 * OrderFragment.navigateStartAddress parses these with Double.parseDouble. An empty value from
	 * a missing key throws there, and navigation is reported as failed.
	 */
	private String longitude;
	private String latitude;
	private String couponMoney;

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getOrderMoney() {
		return orderMoney;
	}

	public void setOrderMoney(String orderMoney) {
		this.orderMoney = orderMoney;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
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

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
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

	public String getBusType() {
		return busType;
	}

	public void setBusType(String busType) {
		this.busType = busType;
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

	public String getCouponMoney() {
		return couponMoney;
	}

	public void setCouponMoney(String couponMoney) {
		this.couponMoney = couponMoney;
	}
}
