/*
 * Carries the signed-in rider's details as seven text fields, each empty until set. SignInActivity
 * fills every field from the login result before it hands the object to SessionManager.
 */
package com.ps.speedo_driver.DTO;

/**
 * The signed-in rider, as the login answer gives it and SessionManager keeps it.
 */
public class UserDTO {

    /**
     * ReportActivity sends this value as the rider_id parameter of each new report, reading it
     * through SessionManager when the request body is built.
     */
    private String rider_id = "";
    private String rider_name = "";
    private String email = "";
    private String mobile_number = "";
    private String father_name = "";
    private String address = "";
    private String city = "";

    public String getRider_id() {
        return rider_id;
    }

    public void setRider_id(String rider_id) {
        this.rider_id = rider_id;
    }

    public String getRider_name() {
        return rider_name;
    }

    public void setRider_name(String rider_name) {
        this.rider_name = rider_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile_number() {
        return mobile_number;
    }

    public void setMobile_number(String mobile_number) {
        this.mobile_number = mobile_number;
    }

    public String getFather_name() {
        return father_name;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
