/*
 * Mutable holder for one rider's report as the report list receives it: delivery counts, meter
 * start and end readings, cash collected, a remark and a timestamp. Every value is a string with
 * no conversion or validation, and each getter and setter pair only reads or replaces one field.
 */
package com.ps.speedo_driver.DTO;

public class RiderReportDTO {
    /**
     * Each field starts as an empty string, so a getter called before its setter returns "" rather
     * than null; ReportFragmet keeps that convention by writing "" for any key missing from the
     * server's JSON.
     */
    private String report_id = "";
    private String rider_id = "";
    private String total_deliveries = "";
    private String cash_deliveries = "";
    private String other_deliveries = "";
    /**
     * Start and end readings are stored side by side with no check that the end is not below the
     * start; any difference has to be computed by the caller after parsing both.
     */
    private String meter_start_point = "";
    private String meter_end_point = "";
    private String cash_collection = "";
    private String remark = "";
    private String report_date_and_time = "";

    /**
     * Returns the timestamp exactly as the server sent it; no format is parsed or enforced here.
     */
    public String getReport_date_and_time() {
        return report_date_and_time;
    }

    public void setReport_date_and_time(String report_date_and_time) {
        this.report_date_and_time = report_date_and_time;
    }

    public String getReport_id() {
        return report_id;
    }

    public void setReport_id(String report_id) {
        this.report_id = report_id;
    }

    public String getRider_id() {
        return rider_id;
    }

    public void setRider_id(String rider_id) {
        this.rider_id = rider_id;
    }

    public String getTotal_deliveries() {
        return total_deliveries;
    }

    public void setTotal_deliveries(String total_deliveries) {
        this.total_deliveries = total_deliveries;
    }

    public String getCash_deliveries() {
        return cash_deliveries;
    }

    public void setCash_deliveries(String cash_deliveries) {
        this.cash_deliveries = cash_deliveries;
    }

    public String getOther_deliveries() {
        return other_deliveries;
    }

    public void setOther_deliveries(String other_deliveries) {
        this.other_deliveries = other_deliveries;
    }

    public String getMeter_start_point() {
        return meter_start_point;
    }

    public void setMeter_start_point(String meter_start_point) {
        this.meter_start_point = meter_start_point;
    }

    public String getMeter_end_point() {
        return meter_end_point;
    }

    public void setMeter_end_point(String meter_end_point) {
        this.meter_end_point = meter_end_point;
    }

    public String getCash_collection() {
        return cash_collection;
    }

    public void setCash_collection(String cash_collection) {
        this.cash_collection = cash_collection;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
