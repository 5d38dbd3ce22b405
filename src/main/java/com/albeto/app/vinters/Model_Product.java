/*
 * Holds one product's data as plain fields with getters and setters, with no logic of its own. The
 * long constructor fills twenty-four fields. address_delivery, address_confirmOrder, expiry,
 * id_zone, taxamt, discount_amt, merchant, merchant_name, merchant_city, city, attribute_value and
 * child are set only through setters, so after that constructor they are still null or 0.
 */
package com.albeto.app.vinters;

public class Model_Product {



    private String name;
    private String id_product;
    private String img_path;
    private String desc_short;
    /**
     * Boxed types such as Integer and Double start as null. Any caller that unboxes a null getter
     * result into a primitive throws NullPointerException.
     */
    private Integer cart_quantity;
    private String desc;
    private String id_image_path;
    private String id_image;
    private String address;
    /**
     * The money values are boxed Double, so after the no-argument constructor these getters return
     * null rather than 0.0.
     */
    private Double original_price,after_discount,dis_amount,save,totaltax,ship_price;
    /**
     * nobought and allow_self_collect are Integer fields, but the constructor takes them as int,
     * so after that constructor they are never null. The other four on this line can be null if
     * null is passed.
     */
    private Integer allow_self_collect,new_product,nobought,is_refund,is_virtual,limit_area;
    private String address_delivery,address_confirmOrder,limit_area_remark;
    /**
     * freebies is a primitive int, so it reads 0 when it has never been set.
     */
    private int freebies;
    private String reduc_type, expiry;
    private String id_zone;
    /**
     * taxamt is an int held apart from the Double totaltax; neither is derived from the other
     * here.
     */
    private int taxamt;

    /**
     * discount_amt is kept as text, unlike the Double dis_amount that the constructor fills.
     */
    private String discount_amt;

    /**
     * merchant is an int that stays 0 until setMerchant is called. merchant_name and merchant_city
     * are set separately, and nothing here keeps the three in step.
     */
    private int merchant;



    private String merchant_name;

    private String merchant_city;

    private String city;
    private String attribute_value;
    private String child;

    /**
     * Leaves every field at its default: null for objects and boxed numbers, 0 for the int fields.
     * Callers fill what they need through the setters.
     */
    public Model_Product() {
    }

    /**
     * Arguments are positional and many share a type, so swapping two String or Double arguments
     * still compiles. For example, id_image is second, id_image_path eighth and id_product
     * thirteenth.
     */
    public Model_Product(String name, String id_image, String img_path, Double original_price,Double after_discount,
                         Double dis_amount, Double save, String id_image_path, String desc_short,int nobought,
                         int allow_self_collect, String desc, String id_product, Integer new_product, String address, Double totaltax,
                         Double ship_price, Integer cart_quantity, Integer is_refund,
                         Integer is_virtual, Integer limit_area, String limit_area_remark, int freebies, String reduc_type) {

        this.new_product = new_product;
        this.id_image = id_image;
        this.name = name;
        this.original_price = original_price;
        this.after_discount =after_discount;
        this.dis_amount=dis_amount;
        this.save=save;
        this.id_product = id_product;
        this.img_path = img_path;
        this.id_image_path = id_image_path;
        this.desc_short=desc_short;
        this.nobought=nobought;
        this.desc=desc;
        this.allow_self_collect=allow_self_collect;
        this.address=address;

        this.totaltax=totaltax;
        this.ship_price=ship_price;

        // The constructor and setters store what they are given without checks, so a negative
        // quantity or price is kept as passed.
        this.cart_quantity=cart_quantity;
        this.is_refund=is_refund;
        this.is_virtual=is_virtual;
        this.limit_area=limit_area;
        this.limit_area_remark=limit_area_remark;

        this.freebies=freebies;
        this.reduc_type=reduc_type;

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

    public String getId_image() {
        return id_image;
    }

    public void setId_image(String id_image) {
        this.id_image = id_image;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public Double getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(Double original_price) {
        this.original_price = original_price;
    }

    public Double getAfter_discount() {
        return after_discount;
    }

    public void setAfter_discount(Double after_discount) {
        this.after_discount = after_discount;
    }

    public Double getDis_amount() {
        return dis_amount;
    }

    public void setDis_amount(Double dis_amount) {
        this.dis_amount = dis_amount;
    }

    public Double getSave() {
        return save;
    }

    public void setSave(Double save) {
        this.save = save;
    }

    public String getDesc_short() {
        return desc_short;
    }

    public void setDesc_short(String desc_short) {
        this.desc_short = desc_short;
    }

    /**
     * Returns Integer although the constructor took an int; after the no-argument constructor it
     * returns null.
     */
    public Integer getNobought() {
        return nobought;
    }

    /**
     * Accepts null, unlike the constructor's int parameter for the same field.
     */
    public void setNobought(Integer nobought) {
        this.nobought = nobought;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Integer getAllow_self_collect() {
        return allow_self_collect;
    }

    public void setAllow_self_collect(Integer allow_self_collect) {
        this.allow_self_collect = allow_self_collect;
    }

    public Integer getNew_product() {
        return new_product;
    }

    public void setNew_product(Integer new_product) {
        this.new_product = new_product;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }


    public Double getTotaltax() {
        return totaltax;
    }

    public void setTotaltax(Double totaltax) {
        this.totaltax = totaltax;
    }


    public Double getShip_price() {
        return ship_price;
    }

    public void setShip_price(Double ship_price) {
        this.ship_price = ship_price;
    }

    public Integer getCart_quantity() {
        return cart_quantity;
    }

    public void setCart_quantity(Integer cart_quantity) {
        this.cart_quantity = cart_quantity;
    }

    public Integer getIs_virtual() {
        return is_virtual;
    }

    public void setIs_virtual(Integer is_virtual) {
        this.is_virtual = is_virtual;
    }

    public Integer getIs_refund() {
        return is_refund;
    }

    public void setIs_refund(Integer is_refund) {
        this.is_refund = is_refund;
    }

    public Integer getLimit_area() {
        return limit_area;
    }

    public void setLimit_area(Integer limit_area) {
        this.limit_area = limit_area;
    }

    public String getLimit_area_remark() {
        return limit_area_remark;
    }

    public void setLimit_area_remark(String limit_area_remark) {
        this.limit_area_remark = limit_area_remark;
    }

    public String getAddress_delivery() {
        return address_delivery;
    }

    public void setAddress_delivery(String address_delivery) {
        this.address_delivery = address_delivery;
    }

    public String getAddress_confirmOrder() {
        return address_confirmOrder;
    }

    public void setAddress_confirmOrder(String address_confirmOrder) {
        this.address_confirmOrder = address_confirmOrder;
    }

    public int getFreebies() {
        return freebies;
    }

    public void setFreebies(int freebies) {
        this.freebies = freebies;
    }

    public String getReduc_type() {
        return reduc_type;
    }

    public void setReduc_type(String reduc_type) {
        this.reduc_type = reduc_type;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getId_zone() {
        return id_zone;
    }

    public void setId_zone(String id_zone) {
        this.id_zone = id_zone;
    }

    public int getTaxamt() {
        return taxamt;
    }

    public void setTaxamt(int taxamt) {
        this.taxamt = taxamt;
    }

    public String getDiscount_amt() {
        return discount_amt;
    }

    public void setDiscount_amt(String discount_amt) {
        this.discount_amt = discount_amt;
    }

    public int getMerchant() {
        return merchant;
    }

    public void setMerchant(int merchant) {
        this.merchant = merchant;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getMerchant_city() {
        return merchant_city;
    }

    public void setMerchant_city(String merchant_city) {
        this.merchant_city = merchant_city;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getAttribute_value() {
        return attribute_value;
    }

    public void setAttribute_value(String attribute_value) {
        this.attribute_value = attribute_value;
    }

    public String getChild() {
        return child;
    }

    public void setChild(String child) {
        this.child = child;
    }
}
