/*
 * Holds one voucher record as a plain mutable bean. It covers identity (`uuid`, voucher id,
 * receive id), issuing company, validation dates, sharing and redemption flags, redeem limits and
 * booking discount settings. There is only the implicit no-argument constructor, and each setter
 * stores a single field with no checks. Nothing ties related fields together, for example
 * `min_night` to `max_night` or `validation_date_from` to `validation_date_expire`. Fields have no
 * access modifier, so code in the same package may read or assign them directly.
 */
package com.albeto.app.vinters;

import java.util.ArrayList;

public class Model_Voucher {
	String uuid;
	String voucher_id;
	String voucher_receive_id;
	/**
	 * Dates such as `validation_date_from`, `validation_date_expire`, `date_give` and
	 * `date_redeem` are plain Strings. No format is checked, and ordering them needs parsing by
	 * the caller; `price` is likewise text, unlike the double `booking_reduction`.
	 */
	String voucher_type, voucher_name, voucher_description, terms_use, company_name, company_id, company_logo_url,
			validation_type, given_by, shared_by, price, voucher_status, is_halal, currency, date_redeem, redeemed_by,
			validation_date_from, validation_date_expire, date_give, voucher_type_name;
	/**
	 * Primitive ints read 0 when unset, so a `min_cnt` or `max_night` of 0 cannot be told apart
	 * from a value never filled. Nothing here keeps a minimum at or below its maximum.
	 */
	int quantity_voucher, min_night, max_night,min_cnt,max_cnt;
	/**
	 * Flags read false when unset, so a voucher whose `setMember`, `setOwner`, `setShared`,
	 * `setShareable` and `setRedeemed_by_owner` were never called reports none of these.
	 */
	boolean member, owner, shared, shareable, redeemed_by_owner;
	/**
	 * Starts null rather than empty, so callers iterating `getFeatured_img_url()` need a null
	 * check unless a list was set.
	 */
	ArrayList<String> featured_img_url;
	/**
	 * The four `redeem_option` counters are independent fields. `redeem_option_day_left` is not
	 * recalculated when `redeem_option_day` or `redeem_option_total_redeem` changes, so callers
	 * must keep them consistent.
	 */
	int redeem_option_limit;
	int redeem_option_day;
	int redeem_option_total_redeem;
	int redeem_option_day_left;
	String booking_discount_type;
	String booking_discount_currency;
	double booking_reduction;
	String available_option_type;
	/**
	 * The booking date strings, `month_booking` and `year_booking` are set separately, and no code
	 * links them. A caller changing one must update the others itself.
	 */
	String dateFromBooking_string;
	String dateToBooking_string;
	String month_booking;
	String year_booking;
	String pos_serial_no;
	

	public String getVoucher_receive_id() {
		return voucher_receive_id;
	}

	public void setVoucher_receive_id(String voucher_receive_id) {
		this.voucher_receive_id = voucher_receive_id;
	}

	public String getVoucher_id() {
		return voucher_id;
	}

	public void setVoucher_id(String voucher_id) {
		this.voucher_id = voucher_id;
	}

	public String getVoucher_status() {
		return voucher_status;
	}

	public void setVoucher_status(String voucher_status) {
		this.voucher_status = voucher_status;
	}

	public String getValidation_type() {
		return validation_type;
	}

	public void setValidation_type(String validation_type) {
		this.validation_type = validation_type;
	}

	public String getValidation_date_expire() {
		return validation_date_expire;
	}

	public void setValidation_date_expire(String validation_date_expire) {
		this.validation_date_expire = validation_date_expire;
	}

	public String getDate_give() {
		return date_give;
	}

	public void setDate_give(String date_give) {
		this.date_give = date_give;
	}

	public boolean isShared() {
		return shared;
	}

	public void setShared(boolean shared) {
		this.shared = shared;
	}

	public boolean isOwner() {
		return owner;
	}

	public void setOwner(boolean owner) {
		this.owner = owner;
	}

	public boolean isRedeemed_by_owner() {
		return redeemed_by_owner;
	}

	public void setRedeemed_by_owner(boolean redeemed_by_owner) {
		this.redeemed_by_owner = redeemed_by_owner;
	}

	public boolean isMember() {
		return member;
	}

	public void setMember(boolean member) {
		this.member = member;
	}

	public String getCompany_id() {
		return company_id;
	}

	public void setCompany_id(String company_id) {
		this.company_id = company_id;
	}

	public String getCompany_name() {
		return company_name;
	}

	public void setCompany_name(String company_name) {
		this.company_name = company_name;
	}

	public String getCompany_logo_url() {
		return company_logo_url;
	}

	public void setCompany_logo_url(String company_logo_url) {
		this.company_logo_url = company_logo_url;
	}

	public String getVoucher_name() {
		return voucher_name;
	}

	public void setVoucher_name(String voucher_name) {
		this.voucher_name = voucher_name;
	}

	public String getVoucher_description() {
		return voucher_description;
	}

	public void setVoucher_description(String voucher_description) {
		this.voucher_description = voucher_description;
	}

	public String getTerms_use() {
		return terms_use;
	}

	public void setTerms_use(String terms_use) {
		this.terms_use = terms_use;
	}

	public String getVoucher_type() {
		return voucher_type;
	}

	public void setVoucher_type(String voucher_type) {
		this.voucher_type = voucher_type;
	}

	public String getValidation_date_from() {
		return validation_date_from;
	}

	public void setValidation_date_from(String validation_date_from) {
		this.validation_date_from = validation_date_from;
	}

	/**
	 * Returns the stored list itself, not a copy, so adding or removing entries through the
	 * returned list changes this voucher.
	 */
	public ArrayList<String> getFeatured_img_url() {
		return featured_img_url;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes to that list are seen
	 * through `getFeatured_img_url()`.
	 */
	public void setFeatured_img_url(ArrayList<String> featured_img_url) {
		this.featured_img_url = featured_img_url;
	}

	public String getShared_by() {
		return shared_by;
	}

	public void setShared_by(String shared_by) {
		this.shared_by = shared_by;
	}

	public String getGiven_by() {
		return given_by;
	}

	public void setGiven_by(String given_by) {
		this.given_by = given_by;
	}

	/**
	 * `is_halal` is a String despite its `is_` prefix, so it has no boolean `isX` accessor and
	 * callers must compare its text.
	 */
	public String getIs_halal() {
		return is_halal;
	}

	public void setIs_halal(String is_halal) {
		this.is_halal = is_halal;
	}

	public int getQuantity_voucher() {
		return quantity_voucher;
	}

	public void setQuantity_voucher(int quantity_voucher) {
		this.quantity_voucher = quantity_voucher;
	}

	public boolean isShareable() {
		return shareable;
	}

	public void setShareable(boolean shareable) {
		this.shareable = shareable;
	}

	public int getRedeem_option_limit() {
		return redeem_option_limit;
	}

	public void setRedeem_option_limit(int redeem_option_limit) {
		this.redeem_option_limit = redeem_option_limit;
	}

	public int getRedeem_option_day() {
		return redeem_option_day;
	}

	public void setRedeem_option_day(int redeem_option_day) {
		this.redeem_option_day = redeem_option_day;
	}

	public int getRedeem_option_total_redeem() {
		return redeem_option_total_redeem;
	}

	public void setRedeem_option_total_redeem(int redeem_option_total_redeem) {
		this.redeem_option_total_redeem = redeem_option_total_redeem;
	}

	public int getRedeem_option_day_left() {
		return redeem_option_day_left;
	}

	public void setRedeem_option_day_left(int redeem_option_day_left) {
		this.redeem_option_day_left = redeem_option_day_left;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDate_redeem() {
		return date_redeem;
	}

	public void setDate_redeem(String date_redeem) {
		this.date_redeem = date_redeem;
	}

	public String getRedeemed_by() {
		return redeemed_by;
	}

	public void setRedeemed_by(String redeemed_by) {
		this.redeemed_by = redeemed_by;
	}

	public String getVoucher_type_name() {
		return voucher_type_name;
	}

	public void setVoucher_type_name(String voucher_type_name) {
		this.voucher_type_name = voucher_type_name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getBooking_discount_type() {
		return booking_discount_type;
	}

	public void setBooking_discount_type(String booking_discount_type) {
		this.booking_discount_type = booking_discount_type;
	}

	public String getBooking_discount_currency() {
		return booking_discount_currency;
	}

	public void setBooking_discount_currency(String booking_discount_currency) {
		this.booking_discount_currency = booking_discount_currency;
	}

	/**
	 * `booking_reduction` defaults to 0.0 and is stored apart from `booking_discount_type` and
	 * `booking_discount_currency`; no code here applies it to `price`.
	 */
	public double getBooking_reduction() {
		return booking_reduction;
	}

	public void setBooking_reduction(double booking_reduction) {
		this.booking_reduction = booking_reduction;
	}

	public String getAvailable_option_type() {
		return available_option_type;
	}

	public void setAvailable_option_type(String available_option_type) {
		this.available_option_type = available_option_type;
	}

	public String getMonth_booking() {
		return month_booking;
	}

	public void setMonth_booking(String month_booking) {
		this.month_booking = month_booking;
	}

	public String getYear_booking() {
		return year_booking;
	}

	public void setYear_booking(String year_booking) {
		this.year_booking = year_booking;
	}

	public String getDateFromBooking_string() {
		return dateFromBooking_string;
	}

	public void setDateFromBooking_string(String dateFromBooking_string) {
		this.dateFromBooking_string = dateFromBooking_string;
	}

	public String getDateToBooking_string() {
		return dateToBooking_string;
	}

	public void setDateToBooking_string(String dateToBooking_string) {
		this.dateToBooking_string = dateToBooking_string;
	}

	public int getMin_night() {
		return min_night;
	}

	public void setMin_night(int min_night) {
		this.min_night = min_night;
	}

	public int getMax_night() {
		return max_night;
	}

	public void setMax_night(int max_night) {
		this.max_night = max_night;
	}

	public int getMin_cnt() {
		return min_cnt;
	}

	public void setMin_cnt(int min_cnt) {
		this.min_cnt = min_cnt;
	}

	public int getMax_cnt() {
		return max_cnt;
	}

	public void setMax_cnt(int max_cnt) {
		this.max_cnt = max_cnt;
	}

	public String getPos_serial_no() {
		return pos_serial_no;
	}

	/**
	 * The serial is stored as text, so leading zeros or letters in it survive unchanged.
	 */
	public void setPos_serial_no(String pos_serial_no) {
		this.pos_serial_no = pos_serial_no;
	}
	
	
}
