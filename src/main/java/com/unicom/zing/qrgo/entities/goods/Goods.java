/*
 * Bean of five text fields with getter and setter pairs that fastjson maps by name; price and time
 * stay as the received text.
 */
package com.unicom.zing.qrgo.entities.goods;

/**
 * A goods query result; detail is the URL of its page. Read by fastjson.
 */
public class Goods {
    private String name;
    private String price;
    /**
     * Kept as received text; nothing here parses it as a date.
     */
    private String time;
    private String photo;
    private String detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
