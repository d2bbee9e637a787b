/*
 * Holds an order's id, charge amount, transaction mode and instalment count as plain mutable
 * fields, set and read only through paired getters and setters.
 */
package com.evvito.ecpg.model;

public class CommonECPG {

	private String orderId;
	private double amount;
	private String trxMode;
	private int install;
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public String getTrxMode() {
		return trxMode;
	}
	public void setTrxMode(String trxMode) {
		this.trxMode = trxMode;
	}
	public int getInstall() {
		return install;
	}
	public void setInstall(int install) {
		this.install = install;
	}
	
}
