package com.albeto.app.vinters;

/** One drawer row: the label shown and the id the Nav adapters switch on. */
public class Drawer_Item_Model {
    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
