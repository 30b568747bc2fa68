/*
 * Holds one coupon as a mutable bean of Strings: name, validity window, price, rule text, state,
 * code, amount and a second discount. No conversion or checking happens, and fields that are never
 * set stay null.
 */
package com.pririren.bus.entity;

/**
 * 优惠券
 */
public class CouponEntity {
	private String couponId;
	private String own;
	private String couponName;
	/**
	 * Begin and end times are text, so checking whether a coupon is current means parsing both.
	 * Comparing the raw strings only works if both use one fixed-width format.
	 */
	private String couponBeginTime;
	private String couponContent;
	private String couponEndTime;
	/**
	 * couponPrice, amount and secondDiscount are all text, so parse them before any arithmetic and
	 * allow for null.
	 */
	private String couponPrice;
	private String couponRegular;
	/**
	 * couponState and type are free text, and no set of allowed values is enforced here.
	 */
	private String couponState;
	private String code;
	private String amount;
	private String secondDiscount;
	private String type;

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getOwn() {
		return own;
	}

	public void setOwn(String own) {
		this.own = own;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	public String getCouponBeginTime() {
		return couponBeginTime;
	}

	public void setCouponBeginTime(String couponBeginTime) {
		this.couponBeginTime = couponBeginTime;
	}

	public String getCouponContent() {
		return couponContent;
	}

	public void setCouponContent(String couponContent) {
		this.couponContent = couponContent;
	}

	public String getCouponEndTime() {
		return couponEndTime;
	}

	public void setCouponEndTime(String couponEndTime) {
		this.couponEndTime = couponEndTime;
	}

	public String getCouponPrice() {
		return couponPrice;
	}

	public void setCouponPrice(String couponPrice) {
		this.couponPrice = couponPrice;
	}

	public String getCouponRegular() {
		return couponRegular;
	}

	public void setCouponRegular(String couponRegular) {
		this.couponRegular = couponRegular;
	}

	public String getCouponState() {
		return couponState;
	}

	public void setCouponState(String couponState) {
		this.couponState = couponState;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getSecondDiscount() {
		return secondDiscount;
	}

	public void setSecondDiscount(String secondDiscount) {
		this.secondDiscount = secondDiscount;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
