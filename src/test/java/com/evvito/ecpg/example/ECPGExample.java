package com.evvito.ecpg.example;

import com.evvito.ecpg.common.CommonConstants;
import com.evvito.ecpg.model.PaymentECPG;
import com.evvito.ecpg.model.ResponseECPG;
import com.evvito.ecpg.service.ECPGService;
import com.evvito.ecpg.service.ECPGServiceImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The caller's part: pays an instalment order and plays the gateway's callback for it.
 * In-memory Derby stands in for DB2 and MockHttpServletRequest for the web container.
 */
public class ECPGExample {

	public static void main(String[] args) throws Exception {
		installSettings();
		Connection conn = openDatabase("example");
		ECPGService service = new ECPGServiceImpl();

		PaymentECPG pay = new PaymentECPG();
		pay.setOrderId("ORD1001");
		pay.setTrxType("SALE");
		pay.setShopperRefNo("SHOPPER7");
		// 1200 matches the callback's 3 instalments of 400.
		pay.setAmount(1200);
		pay.setTrxMode(CommonConstants.TRANSMODE_INSTALLMENT);
		pay.setInstall(3);
		// getURL also inserts the order row, so a second payment for the same order on one
		// database throws.
		System.out.println("Payment page: " + service.getURL(conn, pay));

		// "1" is the instalment TransMode that callback() compares against, so the instalment
		// fields are sent.
		ResponseECPG res = service.updateTransaction(conn, callback("ORD1001", "00", "1"));
		System.out.println("order=" + res.getOrderId() + " mode=" + res.getTrxMode() + " valid=" + res.isValid()
				+ " amount=" + res.getAmount() + " install=" + res.getInstall() + " firstAmt=" + res.getFirstAmt()
				+ " eachAmt=" + res.getEachAmt() + " fee=" + res.getFee());
		conn.close();
	}

	/** Copies the shipped settings to the one place the library reads them. */
	public static void installSettings() throws Exception {
		File settings = new File("/data/ecpg/ecpg.properties");
		// The parent directories may not exist yet; REPLACE_EXISTING lets repeated runs overwrite
		// the earlier copy.
		settings.getParentFile().mkdirs();
		Files.copy(Paths.get("conf/ecpg.properties"), settings.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Opens a new in-memory Derby database holding the table made from the shipped schema. */
	public static Connection openDatabase(String name) throws Exception {
		// An in-memory database outlives its connection until the JVM ends, so each call needs a
		// new name to start empty.
		Connection conn = DriverManager.getConnection("jdbc:derby:memory:" + name + ";create=true");
		// The whole file runs as a single execute, so it must hold exactly one statement.
		byte[] schema = Files.readAllBytes(Paths.get(ECPGExample.class.getResource("/ECPG_INTERFACE.sql").toURI()));
		Statement st = conn.createStatement();
		st.execute(new String(schema, "UTF-8"));
		st.close();
		return conn;
	}

	/** The gateway's notify callback for an order; TransMode 1 carries 3 instalments of 400 and a fee of 15. */
	public static MockHttpServletRequest callback(String orderId, String responseCode, String transMode) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/ecpg/notify");
		request.setParameter("TransCode", "SALE");
		request.setParameter("OrderID", orderId);
		// TransDate (yyyyMMdd) and TransTime (HHmmss) together become the stored PAY_DATE.
		request.setParameter("TransDate", "20261212");
		request.setParameter("TransTime", "103045");
		request.setParameter("TransAmt", "1200");
		request.setParameter("ApproveCode", "A12345");
		request.setParameter("ResponseCode", responseCode);
		// Only the success code gets "Approved", so a failure stores ERROR_DESC "Declined".
		request.setParameter("ResponseMsg", CommonConstants.STATUS_SUCCESS.equals(responseCode) ? "Approved" : "Declined");
		request.setParameter("FOREIGN", "false");
		request.setParameter("SECURE_STATUS", "true");
		request.setParameter("TransMode", transMode);
		// FirstAmt + 2 x EachAmt = 400 + 800 = 1200, the TransAmt.
		if (String.valueOf(CommonConstants.TRANSMODE_INT_INSTALLMENT).equals(transMode)) {
			request.setParameter("InstallType", "I");
			request.setParameter("Install", "3");
			request.setParameter("FirstAmt", "400");
			request.setParameter("EachAmt", "400");
			request.setParameter("Fee", "15");
		}
		return request;
	}
}
