/*
 * Holds a hotel's id, name and feature images together with a convo_id and an unread count, each
 * with a getter and setter and no other logic.
 */
package com.albeto.app.vinters;

import java.util.ArrayList;

public class Model_Hotel_General {
    private String hotel_id;
    private String name;
    private String convo_id;
    /**
     * Stored and returned as the same list reference.
     */
    private ArrayList<String> feature_image;
    /**
     * Defaults to 0 until setUnread is called.
     */
    private int unread;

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

    public String getConvo_id() {
        return convo_id;
    }

    public void setConvo_id(String convo_id) {
        this.convo_id = convo_id;
    }

    public ArrayList<String> getFeature_image() {
        return feature_image;
    }

    public void setFeature_image(ArrayList<String> feature_image) {
        this.feature_image = feature_image;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
