/*
 * Outgoing payment request. It adds the transaction type, shopper reference and an optional return
 * URL to the fields it inherits from CommonECPG.
 */
package com.evvito.ecpg.model;

public class PaymentECPG extends CommonECPG {

	private String trxType;
	private String shopperRefNo;
	/**
	 * When null or empty, the service falls back to the return.url setting for NotifyURL.
	 */
	private String returnURL;
	
	public String getTrxType() {
		return trxType;
	}
	public void setTrxType(String trxType) {
		this.trxType = trxType;
	}
	public String getShopperRefNo() {
		return shopperRefNo;
	}
	public void setShopperRefNo(String shopperRefNo) {
		this.shopperRefNo = shopperRefNo;
	}
	public String getReturnURL() {
		return returnURL;
	}
	public void setReturnURL(String returnURL) {
		this.returnURL = returnURL;
	}
	
	
}
