/*
 * Drives both sides of a gateway payment. getURL builds the redirect URL from configured merchant
 * data and the payment, then inserts the pending order row. The URL is returned only if exactly
 * one row was inserted. updateTransaction turns the gateway's notification parameters into a
 * ResponseECPG, updates that order's row, and sets the response's validity from the row's stored
 * IS_VALID flag. It therefore expects getURL to have created the row first. Both methods log any
 * exception and rethrow it.
 */
package com.evvito.ecpg.service;

import com.evvito.ecpg.common.CommonConstants;
import com.evvito.ecpg.common.CommonProperties;
import com.evvito.ecpg.dao.ECPGInterface;
import com.evvito.ecpg.model.PaymentECPG;
import com.evvito.ecpg.model.ResponseECPG;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class ECPGServiceImpl implements ECPGService {

	private Logger log = Logger.getLogger(ECPGServiceImpl.class);
	private CommonProperties prop = new CommonProperties();
	private ECPGInterface db = new ECPGInterface();
	
	/**
	 * The URL is built completely before the insert runs, but it is returned only after the insert
	 * succeeds. An insert count other than 1 becomes an SQLException.
	 */
	public String getURL(Connection conn, PaymentECPG pay) throws Exception {
        StringBuffer url = new StringBuffer();
		try{
		url.append(prop.getPaymentURL());
		url.append(CommonConstants.QUESTION);
        // The single-argument URLEncoder.encode uses the platform's default character encoding.
        url.append("MerchantID=" + URLEncoder.encode(prop.getMerchantId()));
        url.append(CommonConstants.AMPERSAND);
        
        url.append("TerminalID=" + URLEncoder.encode(prop.getTerminalId()));
		url.append(CommonConstants.AMPERSAND);
        
		url.append("OrderID=" + URLEncoder.encode(pay.getOrderId()));
		url.append(CommonConstants.AMPERSAND);
        
		// The amount is sent as an integer by truncation, so 1500.75 goes out as TransAmt=1500.
		// The full double is still what gets stored in the database.
		url.append("TransAmt=" + ((int) pay.getAmount()));
		url.append(CommonConstants.AMPERSAND);
        
		if(pay.getReturnURL() != null && !pay.getReturnURL().equalsIgnoreCase("")){
			url.append("NotifyURL=" + URLEncoder.encode(pay.getReturnURL()));
		}else{
			log.warn("Return URL is empty. Getting default return URL");
			url.append("NotifyURL=" + URLEncoder.encode(prop.getReturnURL()));
		}
		url.append(CommonConstants.AMPERSAND);
		
		// BASIC maps to TransMode=0. INSTALLMENT maps to TransMode=1 plus an Install count. Any
		// other mode, BONUS included, is only logged, so the URL then ends with the trailing
		// ampersand after NotifyURL and carries no TransMode.
		if(pay.getTrxMode().equalsIgnoreCase(CommonConstants.TRANSMODE_BASIC)){
			url.append("TransMode=" + CommonConstants.TRANSMODE_INT_BASIC);
		}else if(pay.getTrxMode().equalsIgnoreCase(CommonConstants.TRANSMODE_INSTALLMENT)){
			url.append("TransMode=" + CommonConstants.TRANSMODE_INT_INSTALLMENT);
			url.append(CommonConstants.AMPERSAND);
			url.append("Install=" + pay.getInstall());
		}else{
			log.error("Invalid Transaction Mode");
		}
		
		int updatedRec = db.insertTransaction(conn, pay);
		if(updatedRec != 1){
			throw new SQLException("Insert Fail. Order ID[" + pay.getOrderId() + "]");
		}
		
		}catch (Exception e) {
        	log.error(e.getMessage(), e);
            throw e;
        } 
		return url.toString();
	}

	/**
	 * Starts with valid false so that the flag stays false unless the database lookup at the end
	 * succeeds.
	 */
	public ResponseECPG updateTransaction(Connection conn, HttpServletRequest request) throws Exception {
			ResponseECPG res = new ResponseECPG();
			try{
				res.setValid(false);
				
	            res.setStatus(request.getParameter("TransCode"));
                
	            res.setOrderId(request.getParameter("OrderID"));
	            
	            // Joins the date and time parameters into one 14-digit string: an 8-digit date and
	            // a 6-digit time are parsed as yyyyMMddHHmmss. A missing part yields "null" in the
	            // text and a ParseException.
	            res.setPayDate(new SimpleDateFormat("yyyyMMddHHmmss").parse(request.getParameter("TransDate")+request.getParameter("TransTime")));
	            
	            res.setAmount(Double.parseDouble(request.getParameter("TransAmt")));
                
	            res.setAuthCode(request.getParameter("ApproveCode"));
                
	            res.setResponseCode(request.getParameter("ResponseCode"));
            
	            res.setResponseMsg(request.getParameter("ResponseMsg"));
            
	            res.setForeign(Boolean.parseBoolean(request.getParameter("FOREIGN")));
                
	            res.setSecureStatus(Boolean.parseBoolean(request.getParameter("SECURE_STATUS")));
                
	            String trxMode = request.getParameter("TransMode");
	            // Maps the numeric mode back to text: "1" gives INSTALLMENT, "2" gives BONUS, and
	            // anything unmatched gives "UNKNOWN". A missing TransMode parameter throws
	            // NullPointerException.
	            res.setTrxMode(
	            					trxMode.equalsIgnoreCase(String.valueOf(CommonConstants.TRANSMODE_INT_BASIC)) ? 
	            							CommonConstants.TRANSMODE_BASIC : 
	            								trxMode.equalsIgnoreCase(String.valueOf(CommonConstants.TRANSMODE_INT_INSTALLMENT)) ?
	            										CommonConstants.TRANSMODE_INSTALLMENT : trxMode.equalsIgnoreCase(String.valueOf(CommonConstants.TRANSMODE_INT_BONUS)) ?
	            												CommonConstants.TRANSMODE_BONUS : "UNKNOWN");
	            
	            
	            // The instalment parameters are required only in INSTALLMENT mode, and a missing
	            // or non-numeric one fails with a NumberFormatException.
	            if(res.getTrxMode().equalsIgnoreCase(CommonConstants.TRANSMODE_INSTALLMENT)){
	            	res.setInstallType(request.getParameter("InstallType"));
	            	res.setInstall(Integer.parseInt(request.getParameter("Install")));
	            	res.setFirstAmt(Double.parseDouble(request.getParameter("FirstAmt")));
	            	res.setEachAmt(Double.parseDouble(request.getParameter("EachAmt")));
	            	res.setFee(Double.parseDouble(request.getParameter("Fee")));
	            }
	             
	            int updatedRec = db.updateStatusByOrderNo(conn, res);
	            // A count of 0 is expected when the order is already valid or has no row. It is
	            // only logged, and the flow still goes on to read validity.
	            if(updatedRec != 1){
	            	log.warn("Update Fail. Order ID[" + res.getOrderId() + "]");
	            }

	            // Validity is read from the stored row, so a repeated notification for an order
	            // that already succeeded still returns valid true.
	            res.setValid(db.isTrxValid(conn, res.getOrderId()));
	            return res;
			}catch (Exception e) {
	        	log.error(e.getMessage(), e);
	            throw e;
	        } 
	}
	
	
}
