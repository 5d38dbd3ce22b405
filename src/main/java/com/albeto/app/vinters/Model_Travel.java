/*
 * Holds one travel listing as a mutable bean. It keeps text values such as title, intro, address
 * parts, contact and the `temporary_json` string, plus numbers for coordinates, distance, rating,
 * counter and minimum price. Each field is stored and returned unchanged through one getter and
 * setter pair, with no validation, conversion or derived value. The fields have no access
 * modifier, so code in the same package can also read or assign them directly.
 */
package com.albeto.app.vinters;

public class Model_Travel {
	String mname;
	String cate;
	String cstreet;
	String ctitle;
	String cintro;
	String cposcode;
	String ccity;
	String merchantid;
	String temporary_json;
	
	/**
	 * When never set, the int and double fields read 0 and 0.0, so an unset `distance`, rating,
	 * `lat` or `lng` looks the same as a real zero; unset String fields read null.
	 */
	int counter;
	double distance;
	double overall_total_rating;
	double lat;
	double lng;
	String pid;
	String post_name;

	public String getCate() {
		return cate;
	}

	public void setCate(String cate) {
		this.cate = cate;
	}

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getCtitle() {
		return ctitle;
	}

	public void setCtitle(String ctitle) {
		this.ctitle = ctitle;
	}

	public String getCintro() {
		return cintro;
	}

	public void setCintro(String cintro) {
		this.cintro = cintro;
	}

	public String getCstreet() {
		return cstreet;
	}

	public void setCstreet(String cstreet) {
		this.cstreet = cstreet;
	}

	public String getCposcode() {
		return cposcode;
	}

	public void setCposcode(String cposcode) {
		this.cposcode = cposcode;
	}

	public String getCcity() {
		return ccity;
	}

	public void setCcity(String ccity) {
		this.ccity = ccity;
	}

	public String getCstate() {
		return cstate;
	}

	public void setCstate(String cstate) {
		this.cstate = cstate;
	}

	public String getCcountry() {
		return ccountry;
	}

	public void setCcountry(String ccountry) {
		this.ccountry = ccountry;
	}

	public String getTelno() {
		return telno;
	}

	public void setTelno(String telno) {
		this.telno = telno;
	}

	public String getGmap() {
		return gmap;
	}

	public void setGmap(String gmap) {
		this.gmap = gmap;
	}

	/**
	 * `min_price` is a primitive double and cannot be null, so a listing that never had a price
	 * set reports 0.0 here.
	 */
	public double getMin_price() {
		return min_price;
	}

	public void setMin_price(double min_price) {
		this.min_price = min_price;
	}

	/**
	 * These fields are declared below the methods that use them; Java resolves field names across
	 * the whole class body, so the earlier getters and setters still compile against them.
	 */
	String cstate;
	String ccountry;
	String telno;
	String gmap;
	double min_price;
	String transaction_url;

	public String getTransaction_url() {
		return transaction_url;
	}

	public void setTransaction_url(String transaction_url) {
		this.transaction_url = transaction_url;
	}

	public String getMname() {
		return mname;
	}

	public void setMname(String mname) {
		this.mname = mname;
	}

	public String getMname_v() {
		return mname_v;
	}

	public void setMname_v(String mname_v) {
		this.mname_v = mname_v;
	}

	public String getSname_v() {
		return sname_v;
	}

	public void setSname_v(String sname_v) {
		this.sname_v = sname_v;
	}

	public String getSpecial_v() {
		return special_v;
	}

	public void setSpecial_v(String special_v) {
		this.special_v = special_v;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getPost_name() {
		return post_name;
	}

	public void setPost_name(String post_name) {
		this.post_name = post_name;
	}

	String mname_v;
	String sname_v;
	String special_v;

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getOverall_total_rating() {
		return overall_total_rating;
	}

	public void setOverall_total_rating(double overall_total_rating) {
		this.overall_total_rating = overall_total_rating;
	}

	public String getTemporary_json() {
		return temporary_json;
	}

	public void setTemporary_json(String temporary_json) {
		this.temporary_json = temporary_json;
	}
	
}
