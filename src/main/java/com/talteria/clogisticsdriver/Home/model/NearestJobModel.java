/*
 * Holds one nearby job exactly as the list response gives it. Every value is kept as text, so
 * figures such as total_price and distance are never parsed here and show as they came. A field
 * that is never set stays null, and its getter then returns null.
 */
package com.talteria.clogisticsdriver.Home.model;

/**
 * One open job near the driver, as the nearest-booking list sends it.
 */
public class NearestJobModel {
    /**
     * All size and count values are plain Strings, so no unit or number check happens in this
     * class.
     */
    private String jobid, userid, cartype, customer_name, customer_img, weight, height, width, quantity;
    /**
     * total_price and distance are read back unchanged for display.
     */
    private String pickuplocation, droplocation, total_price, distance;

    public String getJobid() { return jobid; }
    public void setJobid(String jobid) { this.jobid = jobid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getCartype() { return cartype; }
    public void setCartype(String cartype) { this.cartype = cartype; }
    public String getCustomer_name() { return customer_name; }
    public void setCustomer_name(String customer_name) { this.customer_name = customer_name; }
    public String getCustomer_img() { return customer_img; }
    public void setCustomer_img(String customer_img) { this.customer_img = customer_img; }
    public void setWeight(String weight) { this.weight = weight; }
    public void setHeight(String height) { this.height = height; }
    public void setWidth(String width) { this.width = width; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    public String getPickuplocation() { return pickuplocation; }
    public void setPickuplocation(String pickuplocation) { this.pickuplocation = pickuplocation; }
    public String getDroplocation() { return droplocation; }
    public void setDroplocation(String droplocation) { this.droplocation = droplocation; }
    public String getTotal_price() { return total_price; }
    public void setTotal_price(String total_price) { this.total_price = total_price; }
    public String getDistance() { return distance; }
    public void setDistance(String distance) { this.distance = distance; }
}
