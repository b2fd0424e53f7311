/*
 * Holds one booking from the driver's booking list as plain text fields. Every value, whether a
 * coordinate, a date, a price or a flag, is stored exactly as sent, with no parsing or conversion.
 * Fields that were never set stay null. Only some fields have getters: id, weight, quantity, drop
 * location, price, date, status and distance.
 */
package com.talteria.clogisticsdriver.previous_booking.model;

/**
 * One of the driver's bookings, as the driver booking list sends it.
 */
public class DriverBookingListModel {
    /**
     * Size, weight and quantity stay Strings, so any arithmetic on them needs the caller to parse
     * them first.
     */
    private String id, userid, driverid, bookingtype, weight, height, width, quantity, type;
    /**
     * Pickup and drop coordinates are stored as text, not as doubles.
     */
    private String pickuplocation, droplocation, totalprice, pickuplat, pickuplang, droplat, droplang;
    /**
     * status and the yes/no style fields are kept as the text the list sent, so callers compare
     * strings rather than numbers or booleans.
     */
    private String bookingdate, status, ridestatus, ispaid, cartype, asap, fragiledelivery, isaccepted, locationdistance;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setUserid(String userid) { this.userid = userid; }
    public void setDriverid(String driverid) { this.driverid = driverid; }
    public void setBookingtype(String bookingtype) { this.bookingtype = bookingtype; }
    public String getWeight() { return weight; }
    public void setWeight(String weight) { this.weight = weight; }
    public void setHeight(String height) { this.height = height; }
    public void setWidth(String width) { this.width = width; }
    public String getQuantity() { return quantity; }
    public void setQuantity(String quantity) { this.quantity = quantity; }
    public void setType(String type) { this.type = type; }
    public void setPickuplocation(String pickuplocation) { this.pickuplocation = pickuplocation; }
    public String getDroplocation() { return droplocation; }
    public void setDroplocation(String droplocation) { this.droplocation = droplocation; }
    public String getTotalprice() { return totalprice; }
    public void setTotalprice(String totalprice) { this.totalprice = totalprice; }
    public void setPickuplat(String pickuplat) { this.pickuplat = pickuplat; }
    public void setPickuplang(String pickuplang) { this.pickuplang = pickuplang; }
    public void setDroplat(String droplat) { this.droplat = droplat; }
    public void setDroplang(String droplang) { this.droplang = droplang; }
    public String getBookingdate() { return bookingdate; }
    public void setBookingdate(String bookingdate) { this.bookingdate = bookingdate; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setRidestatus(String ridestatus) { this.ridestatus = ridestatus; }
    public void setIspaid(String ispaid) { this.ispaid = ispaid; }
    public void setCartype(String cartype) { this.cartype = cartype; }
    public void setAsap(String asap) { this.asap = asap; }
    public void setFragiledelivery(String fragiledelivery) { this.fragiledelivery = fragiledelivery; }
    public void setIsaccepted(String isaccepted) { this.isaccepted = isaccepted; }
    public String getLocationdistance() { return locationdistance; }
    public void setLocationdistance(String locationdistance) { this.locationdistance = locationdistance; }
}
