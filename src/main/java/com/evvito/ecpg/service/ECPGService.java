/*
 * Contract for the two steps of a gateway payment: build the redirect URL, then record the
 * gateway's notification.
 */
package com.evvito.ecpg.service;

import com.evvito.ecpg.model.PaymentECPG;
import com.evvito.ecpg.model.ResponseECPG;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

public interface ECPGService {
	
	public String getURL(Connection conn, PaymentECPG pay) throws Exception;
	
	public ResponseECPG updateTransaction(Connection conn, HttpServletRequest request) throws Exception; 
}
