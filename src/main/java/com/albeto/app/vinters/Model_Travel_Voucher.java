/*
 * Carries one deal or voucher record: mostly text values, a boxed original price and three int
 * counters. It can be built empty and filled through setters, or filled in one step by the
 * seventeen-argument constructor. Each getter returns the stored value as is.
 */
package com.albeto.app.vinters;

public class Model_Travel_Voucher {
	private String id_product, name, short_name, img_path, desc, price, disamount, address, dealstype, expired,
			shoplabel, image_path_m, longdesc, city;
	/**
	 * Unlike the other fields, `state` has no private modifier, so code in the same package can
	 * assign it directly without going through `setState`.
	 */
	String state;
	/**
	 * Boxed Double, so it can be null, unlike the int counters. Unboxing `getOri_price()` into a
	 * double throws a NullPointerException when it was never set, which is the case after the
	 * no-argument constructor.
	 */
	private Double ori_price;
	private int totgrab, isdealsoftheday, grabs;

	public Model_Travel_Voucher() {
		super();
	}

	/**
	 * Arguments are positional, and many neighbouring ones are Strings, so a swapped pair compiles
	 * without error. `longdesc` comes right after `desc`, and `ori_price` right after `price`,
	 * which differs from the field declaration order. `city` and `state` are not parameters and
	 * stay null until their setters are called.
	 */
	public Model_Travel_Voucher(String id_product, String name, String short_name, String img_path, String desc,
			String longdesc, String price, Double ori_price, String disamount, String address, int totgrab,
			String dealstype, String expired, int isdealsoftheday, int grabs, String shoplabel, String image_path_m) {
		super();
		this.id_product = id_product;
		this.name = name;
		this.short_name = short_name;
		this.img_path = img_path;
		this.desc = desc;
		this.longdesc = longdesc;
		// `price` is kept as a String while `ori_price` is a Double, so any comparison or discount
		// calculation between them needs the caller to parse `price` first.
		this.price = price;
		this.ori_price = ori_price;
		this.disamount = disamount;
		this.address = address;
		this.totgrab = totgrab;
		this.dealstype = dealstype;
		this.expired = expired;
		this.isdealsoftheday = isdealsoftheday;
		this.grabs = grabs;
		this.shoplabel = shoplabel;
		this.image_path_m = image_path_m;
	}

	public String getId_product() {
		return id_product;
	}

	public void setId_product(String id_product) {
		this.id_product = id_product;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLongdesc() {
		return longdesc;
	}

	public void setLongdesc(String longdesc) {
		this.longdesc = longdesc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public Double getOri_price() {
		return ori_price;
	}

	public void setOri_price(Double ori_price) {
		this.ori_price = ori_price;
	}

	public String getDisamount() {
		return disamount;
	}

	public void setDisamount(String disamount) {
		this.disamount = disamount;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getTotgrab() {
		return totgrab;
	}

	public void setTotgrab(int totgrab) {
		this.totgrab = totgrab;
	}

	public String getDealstype() {
		return dealstype;
	}

	public void setDealstype(String dealstype) {
		this.dealstype = dealstype;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	public int getIsdealsoftheday() {
		return isdealsoftheday;
	}

	public void setIsdealsoftheday(int isdealsoftheday) {
		this.isdealsoftheday = isdealsoftheday;
	}

	public int getGrabs() {
		return grabs;
	}

	public void setGrabs(int grabs) {
		this.grabs = grabs;
	}

	public String getShoplabel() {
		return shoplabel;
	}

	public void setShoplabel(String shoplabel) {
		this.shoplabel = shoplabel;
	}

	public String getImage_path_m() {
		return image_path_m;
	}

	public void setImage_path_m(String image_path_m) {
		this.image_path_m = image_path_m;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
