/*
 * Data access for the ECOS.ECPG_INTERFACE table, which tracks each gateway order through its life.
 * insertTransaction writes a new row with IS_VALID 'N' when the payment URL is built.
 * updateStatusByOrderNo later records the gateway's notification, setting IS_VALID to 'Y' only for
 * response code "00". isTrxValid reads that flag back. Every method uses the caller's Connection
 * and closes only the statements and result sets it opens itself.
 */
package com.evvito.ecpg.dao;

import com.evvito.ecpg.common.CommonConstants;
import com.evvito.ecpg.model.PaymentECPG;
import com.evvito.ecpg.model.ResponseECPG;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.log4j.Logger;

public class ECPGInterface {

	private Logger log = Logger.getLogger(ECPGInterface.class);
	
	/**
	 * Inserts one row for the order and returns the number of rows inserted. An SQLException is
	 * logged and swallowed, so the method returns 0 in that case, and the service treats any count
	 * other than 1 as a failed insert.
	 */
	public int insertTransaction(Connection conn, PaymentECPG pay){
		int updatedRecords = 0;
        PreparedStatement sqlStatement = null;
        // The parameter index is pre-incremented before each set call, so the set calls must stay
        // in the same order as the placeholders in the SQL.
        int i = 0;
        try {
            sqlStatement = conn.prepareStatement("INSERT INTO ECOS.ECPG_INTERFACE(" +
            		       "ORDER_ID, " +		
            		       "TRX_TYPE, " +		
            		       "SHOPPER_REF_NO, " +		
            		       "CHARGE_AMT, " +		
            		       "TRX_MODE, " +		
            		       "INSTALL, " +		
            		       "IS_VALID, " +		
            		       "CREATE_DATETIME, " +	
            		       "MODIFY_DATETIME) " +	
            		       "VALUES (?,?,?,?,?,?,?,CURRENT TIMESTAMP,CURRENT TIMESTAMP)");
            sqlStatement.setString(++i, pay.getOrderId());
            sqlStatement.setString(++i, pay.getTrxType());
            sqlStatement.setString(++i, pay.getShopperRefNo());
            sqlStatement.setDouble(++i, pay.getAmount());
            sqlStatement.setString(++i, pay.getTrxMode());
            // INSTALL holds the payment's instalment count only in INSTALLMENT mode and is 0 for
            // every other mode.
            if(pay.getTrxMode().equalsIgnoreCase(CommonConstants.TRANSMODE_INSTALLMENT)){
            	sqlStatement.setInt(++i, pay.getInstall());
            }else{
            	sqlStatement.setInt(++i, 0);
            }
            
            // A new row always starts as not valid, and only a successful notification can set it
            // to 'Y'.
            sqlStatement.setString(++i, CommonConstants.IS_VALID_N);
            
            updatedRecords = sqlStatement.executeUpdate();
            log.info(updatedRecords + "  transaction record inserted. Order ID[" + pay.getOrderId() + "]");
        } catch (SQLException e) {
        	log.error(e.getMessage(), e);
        } finally {
            if (sqlStatement != null) {
                try {
                    sqlStatement.close();
                } catch (SQLException e) {}
            }
        }
        return updatedRecords;
	}
	
	/**
	 * Writes the notification's result onto the order's row and returns the affected row count.
	 * Unlike the insert, an SQLException is logged and then rethrown to the service.
	 */
	public int updateStatusByOrderNo(Connection conn, ResponseECPG res) throws SQLException {
        int updatedRecords = 0;
        PreparedStatement sqlStatement = null;
        int i = 0;
        try {
            // The IS_VALID != 'Y' guard freezes a row once it has succeeded. A second notification
            // for an order already marked 'Y' matches no row and returns 0, so earlier success
            // data is never overwritten.
            sqlStatement = conn.prepareStatement(" UPDATE ECOS.ECPG_INTERFACE " +
            		                             "SET APP_CODE=?, " +			   
            		                             "STATUS=?, " +			       
            		                             "ERROR_CODE=?, " +			   
            		                             "ERROR_DESC=?, " +			   
            		                             " FIRST_AMT=?, " +			   
            		                             "EACH_AMT=?, " +			       
            		                             "FEE=?, " +		           
            		                             " IS_VALID=?, " +			   
            		                             "PAY_DATE=?, " +			   
            		                             "MODIFY_DATETIME=CURRENT TIMESTAMP " +  
            		                             "WHERE ORDER_ID=? " +	
            		                             "AND IS_VALID != ?");

            sqlStatement.setString(++i, res.getAuthCode());
            sqlStatement.setString(++i, res.getStatus());
            sqlStatement.setString(++i, res.getResponseCode());
            sqlStatement.setString(++i, res.getResponseMsg());
            sqlStatement.setDouble(++i, res.getFirstAmt());
            sqlStatement.setDouble(++i, res.getEachAmt());
            sqlStatement.setDouble(++i, res.getFee());
            // The row becomes valid only when the response code equals "00", compared without
            // case. Any other code, such as "05", stores 'N'. A null response code throws
            // NullPointerException here.
            sqlStatement.setString(++i, res.getResponseCode().equalsIgnoreCase(CommonConstants.STATUS_SUCCESS) ? CommonConstants.IS_VALID_Y : CommonConstants.IS_VALID_N);
            // The Date is converted to a JDBC Timestamp by its millisecond value, so a null pay
            // date fails here.
            sqlStatement.setTimestamp(++i, new Timestamp(res.getPayDate().getTime()));
            sqlStatement.setString(++i, res.getOrderId());
            sqlStatement.setString(++i, CommonConstants.IS_VALID_Y);

            updatedRecords = sqlStatement.executeUpdate();
            log.info(updatedRecords + "  transaction status updated. Order No[" + res.getOrderId() + "]");
        } catch (SQLException e) {
        	log.error("Update STATUS fail for Order No[" + res.getOrderId() + "]");
        	log.error(e.getMessage(), e);
        	throw e;
        } finally {
            if (sqlStatement != null) {
                try {
                    sqlStatement.close();
                } catch (SQLException e) {}
            }
        }
        return updatedRecords;
    }
	
	/**
	 * Reports whether the order's row has IS_VALID 'Y'. It returns false when no row matches, and
	 * reads only the first row if several share the order ID.
	 */
	public boolean isTrxValid(Connection conn, String orderId) throws SQLException {
		boolean valid = false;
		PreparedStatement sqlStatement = null;
		ResultSet rs = null;
		try {
			sqlStatement = conn.prepareStatement("SELECT IS_VALID FROM ECOS.ECPG_INTERFACE WHERE ORDER_ID=? ");
			sqlStatement.setString(1, orderId);
			rs = sqlStatement.executeQuery();
			if (rs.next()) {
				// Compares the raw column value with "Y" exactly, so only an upper-case Y counts
				// as valid.
				valid = rs.getObject("IS_VALID").equals(CommonConstants.IS_VALID_Y);
			}
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
			throw e;
		} finally {
			try {
				if (rs != null) rs.close();
				if (sqlStatement != null) sqlStatement.close();
			} catch (SQLException e) {}
		}
		
		return valid;
	}
	
	
}
