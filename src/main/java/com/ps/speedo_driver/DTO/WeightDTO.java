/*
 * Holds one weight band as strings (an id, lower and upper bounds and an amount) and renders
 * itself as a range label for display.
 */
package com.ps.speedo_driver.DTO;

import androidx.annotation.NonNull;

public class WeightDTO {

    private String weight_id = "";
    private String weight_from = "";
    private String weight_to = "";
    private String weight_amount = "";

    public String getWeight_id() {
        return weight_id;
    }

    public void setWeight_id(String weight_id) {
        this.weight_id = weight_id;
    }

    public String getWeight_from() {
        return weight_from;
    }

    public void setWeight_from(String weight_from) {
        this.weight_from = weight_from;
    }

    public String getWeight_to() {
        return weight_to;
    }

    public void setWeight_to(String weight_to) {
        this.weight_to = weight_to;
    }

    public String getWeight_amount() {
        return weight_amount;
    }

    public void setWeight_amount(String weight_amount) {
        this.weight_amount = weight_amount;
    }

    /**
     * Builds the label by joining the two bounds with a hyphen and appending kg, so from "0" and
     * to "5" give "0-5kg", while unset bounds give "-kg"; an ArrayAdapter showing these objects
     * would display this text.
     */
    @NonNull
    @Override
    public String toString() {
        return new StringBuilder().append(this.weight_from).append("-").append(this.weight_to).append("kg").toString();
    }
}
