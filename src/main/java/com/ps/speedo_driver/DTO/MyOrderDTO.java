/*
 * Plain value holder for one order row, keeping a destination address, a date, a time and a status
 * as strings with no parsing or checks.
 */
package com.ps.speedo_driver.DTO;

public class MyOrderDTO {
	
	/**
	 * Fields are package-private, so classes in this package can read them directly; the empty
	 * defaults are always overwritten by the constructor, which stores whatever it is given, null
	 * included.
	 */
	String strDestinationAddress="";
	String strDate="";
	String strTime="";
	String strStatus="";	
	
	public MyOrderDTO(String strDestinationAddress, String strDate, String strTime, String strStatus) {
		super();
		this.strDestinationAddress = strDestinationAddress;
		this.strDate = strDate;
		this.strTime = strTime;
		this.strStatus = strStatus;
	}
	public String getStrDestinationAddress() {
		return strDestinationAddress;
	}
	public void setStrDestinationAddress(String strDestinationAddress) {
		this.strDestinationAddress = strDestinationAddress;
	}
	public String getStrDate() {
		return strDate;
	}
	public void setStrDate(String strDate) {
		this.strDate = strDate;
	}
	public String getStrTime() {
		return strTime;
	}
	public void setStrTime(String strTime) {
		this.strTime = strTime;
	}
	public String getStrStatus() {
		return strStatus;
	}
	public void setStrStatus(String strStatus) {
		this.strStatus = strStatus;
	}
	
}
