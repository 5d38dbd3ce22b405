/*
 * Holds one hotel's listing data: contact details, address, coordinates, rating, feature images,
 * price, booking-engine settings and company id. Values go in through setters and come back out
 * through getters. Email, coordinates, phone numbers, fax, website, facebook, rating and
 * hotel_type have setters only, so nothing outside the class can read them back.
 */
package com.albeto.app.vinters;

import java.util.ArrayList;

public class Model_Hotel {
    private String hotel_id;
    private String name;
    private String email;
    private String address;
    private String postal_code;
    private String city;
    private String state;
    private String country;
    /**
     * Latitude and longitude stay 0.0 until their setters run.
     */
    private double latitude;
    private double longitude;
    private String tel_no_1;
    private String tel_no_2;
    private String fax;
    private String booking_engine;
    private String website;
    private String facebook;
    /**
     * Defaults to 0.0 until set.
     */
    private double rating;
    /**
     * The setter stores the caller's list by reference, and the getter returns that same list, so
     * changes made by either side show up in the other.
     */
    private ArrayList<String> feature_image;
    private String hotel_type;
    /**
     * Kept as a String, so no number parsing or formatting happens here.
     */
    private String price;
    private String booking_engine_param;
    private String company_id;

    public String getHotel_id() {
        return hotel_id;
    }

    public void setHotel_id(String hotel_id) {
        this.hotel_id = hotel_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTel_no_1(String tel_no_1) {
        this.tel_no_1 = tel_no_1;
    }

    public void setTel_no_2(String tel_no_2) {
        this.tel_no_2 = tel_no_2;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getBooking_engine() {
        return booking_engine;
    }

    public void setBooking_engine(String booking_engine) {
        this.booking_engine = booking_engine;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public ArrayList<String> getFeature_image() {
        return feature_image;
    }

    public void setFeature_image(ArrayList<String> feature_image) {
        this.feature_image = feature_image;
    }

    public void setHotel_type(String hotel_type) {
        this.hotel_type = hotel_type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBooking_engine_param() {
        return booking_engine_param;
    }

    public void setBooking_engine_param(String booking_engine_param) {
        this.booking_engine_param = booking_engine_param;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }
}
