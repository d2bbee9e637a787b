/*
 * Result of a gateway notification, as parsed by updateTransaction from the request parameters.
 * Status, codes, message, pay date and the instalment amounts are written to the database. The
 * valid flag is not taken from the request: it is reloaded from the table after the update.
 */
package com.evvito.ecpg.model;

import java.util.Date;

public class ResponseECPG extends CommonECPG {

	private String status; 	
	private String responseCode; 	
	private String responseMsg; 	
	private String authCode; 	
	private Date payDate; 		
	/**
	 * Both security flags come from Boolean.parseBoolean, so any value other than "true", in any
	 * case, gives false.
	 */
	private boolean foreign; 
	private boolean secureStatus; 
	/**
	 * Reflects the IS_VALID column after the update, not the response code of this notification
	 * alone.
	 */
	private boolean valid; 
	private String installType; 
	/**
	 * The instalment amounts and fee are filled in only for INSTALLMENT mode. In other modes they
	 * stay 0.0 and are stored as 0.
	 */
	private double firstAmt; 	
	private double eachAmt; 	
	private double fee;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getResponseCode() {
		return responseCode;
	}
	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}
	public String getResponseMsg() {
		return responseMsg;
	}
	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}
	public String getAuthCode() {
		return authCode;
	}
	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
	public Date getPayDate() {
		return payDate;
	}
	public void setPayDate(Date payDate) {
		this.payDate = payDate;
	}
	public boolean isForeign() {
		return foreign;
	}
	public void setForeign(boolean foreign) {
		this.foreign = foreign;
	}
	public boolean isSecureStatus() {
		return secureStatus;
	}
	public void setSecureStatus(boolean secureStatus) {
		this.secureStatus = secureStatus;
	}
	public boolean isValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}
	public String getInstallType() {
		return installType;
	}
	public void setInstallType(String installType) {
		this.installType = installType;
	}
	public double getFirstAmt() {
		return firstAmt;
	}
	public void setFirstAmt(double firstAmt) {
		this.firstAmt = firstAmt;
	}
	public double getEachAmt() {
		return eachAmt;
	}
	public void setEachAmt(double eachAmt) {
		this.eachAmt = eachAmt;
	}
	public double getFee() {
		return fee;
	}
	public void setFee(double fee) {
		this.fee = fee;
	}
	
	
	
	
}
