/*
 * Holds one booking as plain text fields, each with a getter and a setter, and no logic of its
 * own. Every text field starts as an empty string and rating starts at 0, so a field that is never
 * set reads back as empty text rather than null. Track_Driver reads the booking id, both addresses
 * and both coordinate pairs from the instance that MyOrderFragmet.requestDTO holds.
 */
package com.ps.speedo_driver.DTO;

/**
 * One booking of the rider, as MyOrderFragmet reads it from the server.
 */
public class RequestDTO {

    /**
     * Track_Driver puts "#SPD" in front of this text for its order label, so an id of "1042" shows
     * as "#SPD1042".
     */
    private String booking_id = "";
    private String user_id = "";
    /**
     * Coordinates are kept as text, not numbers. Track_Driver joins latitude and longitude with a
     * comma into its route, so "12.97" and "77.59" become "12.97,77.59", and any text stored here
     * goes into the route unchanged.
     */
    private String source_latitude = "";
    private String source_longitude = "";
    /**
     * The drop point is kept and used like the source pair above; Track_Driver places it after the
     * route's destination parameter.
     */
    private String destination_latitude = "";
    private String destination_longitude = "";
    /**
     * Track_Driver shows this text and destination_address as they stand in its from and to
     * labels; neither is derived from the coordinates.
     */
    private String source_address = "";
    private String destination_address = "";
    private String booking_type = "";
    /**
     * Distance and duration stay as whatever text was stored; nothing in this class parses or
     * checks them.
     */
    private String calculated_distance = "";
    private String distance_duration = "";
    private String weight = "";
    /**
     * The three image fields are independent text slots, and each stays empty until its own setter
     * is called.
     */
    private String image1 = "";
    private String image2 = "";
    private String image3 = "";
    private String booking_status = "";
    /**
     * Amounts are text as well, so any sum or comparison has to parse them first.
     */
    private String total_amount = "";
    private String payment_type = "";
    private String payment_status = "";
    private String sender_name = "";
    private String sender_number = "";
    private String sender_alternate_number = "";
    private String sender_address = "";
    private String reciever_name = "";
    private String reciever_number = "";
    private String reciever_alternate_number = "";
    private String reciever_address = "";
    /**
     * Day and date fields are plain text, and this class enforces no format on them.
     */
    private String pickup_day = "";
    private String booking_date = "";
    private String booking_update_date = "";
    private String delivered_date_time = "";
    private String assigned_work_to = "";
    /**
     * This is the only numeric field. It reads 0 until setRating is called, so 0 cannot tell an
     * unrated booking from one rated 0.
     */
    private int rating = 0;
    private String vehicle_number = "";
    private String remark = "";

    /**
     * Getters return the stored reference directly: empty text by default, but null if a setter
     * was given null.
     */
    public String getBooking_id() {
        return booking_id;
    }

    /**
     * Setters store the given value as is, with no trimming and no checks.
     */
    public void setBooking_id(String booking_id) {
        this.booking_id = booking_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getSource_latitude() {
        return source_latitude;
    }

    public void setSource_latitude(String source_latitude) {
        this.source_latitude = source_latitude;
    }

    public String getSource_longitude() {
        return source_longitude;
    }

    public void setSource_longitude(String source_longitude) {
        this.source_longitude = source_longitude;
    }

    public String getDestination_latitude() {
        return destination_latitude;
    }

    public void setDestination_latitude(String destination_latitude) {
        this.destination_latitude = destination_latitude;
    }

    public String getDestination_longitude() {
        return destination_longitude;
    }

    public void setDestination_longitude(String destination_longitude) {
        this.destination_longitude = destination_longitude;
    }

    public String getSource_address() {
        return source_address;
    }

    public void setSource_address(String source_address) {
        this.source_address = source_address;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public void setDestination_address(String destination_address) {
        this.destination_address = destination_address;
    }

    public String getBooking_type() {
        return booking_type;
    }

    public void setBooking_type(String booking_type) {
        this.booking_type = booking_type;
    }

    public String getCalculated_distance() {
        return calculated_distance;
    }

    public void setCalculated_distance(String calculated_distance) {
        this.calculated_distance = calculated_distance;
    }

    public String getDistance_duration() {
        return distance_duration;
    }

    public void setDistance_duration(String distance_duration) {
        this.distance_duration = distance_duration;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }

    public String getImage3() {
        return image3;
    }

    public void setImage3(String image3) {
        this.image3 = image3;
    }

    public String getBooking_status() {
        return booking_status;
    }

    public void setBooking_status(String booking_status) {
        this.booking_status = booking_status;
    }

    public String getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(String total_amount) {
        this.total_amount = total_amount;
    }

    public String getPayment_type() {
        return payment_type;
    }

    public void setPayment_type(String payment_type) {
        this.payment_type = payment_type;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getSender_number() {
        return sender_number;
    }

    public void setSender_number(String sender_number) {
        this.sender_number = sender_number;
    }

    public String getSender_alternate_number() {
        return sender_alternate_number;
    }

    public void setSender_alternate_number(String sender_alternate_number) {
        this.sender_alternate_number = sender_alternate_number;
    }

    public String getSender_address() {
        return sender_address;
    }

    public void setSender_address(String sender_address) {
        this.sender_address = sender_address;
    }

    public String getReciever_name() {
        return reciever_name;
    }

    public void setReciever_name(String reciever_name) {
        this.reciever_name = reciever_name;
    }

    public String getReciever_number() {
        return reciever_number;
    }

    public void setReciever_number(String reciever_number) {
        this.reciever_number = reciever_number;
    }

    public String getReciever_alternate_number() {
        return reciever_alternate_number;
    }

    public void setReciever_alternate_number(String reciever_alternate_number) {
        this.reciever_alternate_number = reciever_alternate_number;
    }

    public String getReciever_address() {
        return reciever_address;
    }

    public void setReciever_address(String reciever_address) {
        this.reciever_address = reciever_address;
    }

    public String getPickup_day() {
        return pickup_day;
    }

    public void setPickup_day(String pickup_day) {
        this.pickup_day = pickup_day;
    }

    public String getBooking_date() {
        return booking_date;
    }

    public void setBooking_date(String booking_date) {
        this.booking_date = booking_date;
    }

    public String getBooking_update_date() {
        return booking_update_date;
    }

    public void setBooking_update_date(String booking_update_date) {
        this.booking_update_date = booking_update_date;
    }

    public String getDelivered_date_time() {
        return delivered_date_time;
    }

    public void setDelivered_date_time(String delivered_date_time) {
        this.delivered_date_time = delivered_date_time;
    }

    public String getAssigned_work_to() {
        return assigned_work_to;
    }

    public void setAssigned_work_to(String assigned_work_to) {
        this.assigned_work_to = assigned_work_to;
    }

    /**
     * Returns the int as it was set; no range is enforced, so negative or very large values pass
     * through.
     */
    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getVehicle_number() {
        return vehicle_number;
    }

    public void setVehicle_number(String vehicle_number) {
        this.vehicle_number = vehicle_number;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
