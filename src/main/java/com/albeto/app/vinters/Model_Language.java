/*
 * Holder for one language entry, filled through setters. lang_id and country_code can be set but
 * have no getters. selected is a changeable flag that stays false until setSelected is called, and
 * isSelected reads it back.
 */
package com.albeto.app.vinters;

/** One language offered by MiscApps lang, as Language_Selection lists it. */
public class Model_Language {
    private String lang_id;
    private String name;
    private String lang_code;
    private String country_flag_url;
    private String country_code;
    /**
     * Flag set by callers; nothing in this class changes it by itself.
     */
    private boolean selected;

    public void setLang_id(String lang_id) {
        this.lang_id = lang_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }

    public String getCountry_flag_url() {
        return country_flag_url;
    }

    public void setCountry_flag_url(String country_flag_url) {
        this.country_flag_url = country_flag_url;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
