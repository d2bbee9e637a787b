/*
 * Tests ECPGServiceImpl against a new in-memory Derby database for each test, using the
 * ECPGExample helpers for settings, schema and gateway callbacks. Each test first calls getURL,
 * which builds the payment URL and inserts the order row. Callback tests then replay the gateway
 * notification through updateTransaction and check both the response and the stored row.
 */
package com.evvito.ecpg.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvito.ecpg.common.CommonConstants;
import com.evvito.ecpg.example.ECPGExample;
import com.evvito.ecpg.model.PaymentECPG;
import com.evvito.ecpg.model.ResponseECPG;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class ECPGServiceImplTest {

	/**
	 * Gives each test its own database name, so rows from earlier tests, such as A300, cannot leak
	 * into later ones within the same JVM.
	 */
	private static int databases = 0;
	private Connection conn;
	private ECPGService service = new ECPGServiceImpl();

	/**
	 * Settings are copied once per class, before any service call can read them.
	 */
	@BeforeClass
	public static void installSettings() throws Exception {
		ECPGExample.installSettings();
	}

	@Before
	public void openDatabase() throws Exception {
		conn = ECPGExample.openDatabase("test" + (++databases));
	}

	@After
	public void closeDatabase() throws Exception {
		conn.close();
	}

	private PaymentECPG order(String orderId, String trxMode, String returnURL) {
		PaymentECPG pay = new PaymentECPG();
		pay.setOrderId(orderId);
		pay.setTrxType("SALE");
		pay.setShopperRefNo("SHOPPER7");
		// The amount has cents so the tests can show that the URL drops them while the row keeps
		// them.
		pay.setAmount(1200.75);
		pay.setTrxMode(trxMode);
		// Install is always 3, but the basic-mode test expects INSTALL 0 in the stored row.
		pay.setInstall(3);
		pay.setReturnURL(returnURL);
		return pay;
	}

	/**
	 * Fails the test when no row matches, so callers can read columns straight away.
	 */
	private ResultSet row(String orderId) throws Exception {
		PreparedStatement st = conn.prepareStatement("SELECT * FROM ECOS.ECPG_INTERFACE WHERE ORDER_ID=?");
		st.setString(1, orderId);
		ResultSet rs = st.executeQuery();
		assertTrue(rs.next());
		return rs;
	}

	@Test
	public void payBasicBuildsURLAndRecordsOrder() throws Exception {
		String url = service.getURL(conn, order("A100", CommonConstants.TRANSMODE_BASIC, "https://shop.example.com/notify?shop=7&lang=en"));
		// Here 1200.75 becomes TransAmt=1200, the return URL is percent-encoded as NotifyURL, and
		// basic mode adds TransMode=0 with no Install parameter.
		assertEquals("https://payment.example.com/ecpg/pay?MerchantID=MERCHANT01&TerminalID=TERM01&OrderID=A100"
				+ "&TransAmt=1200&NotifyURL=https%3A%2F%2Fshop.example.com%2Fnotify%3Fshop%3D7%26lang%3Den&TransMode=0", url);
		ResultSet rs = row("A100");
		assertEquals("N", rs.getString("IS_VALID"));
		assertEquals(0, rs.getInt("INSTALL"));
		assertEquals(1200.75, rs.getDouble("CHARGE_AMT"), 0.001);
		assertEquals("SALE", rs.getString("TRX_TYPE"));
		assertEquals("SHOPPER7", rs.getString("SHOPPER_REF_NO"));
	}

	@Test
	public void payInstallmentFallsBackToSettingsReturnURL() throws Exception {
		String url = service.getURL(conn, order("A200", CommonConstants.TRANSMODE_INSTALLMENT, ""));
		// An empty returnURL makes the service fall back to the notify URL from the settings, and
		// instalment mode appends TransMode=1&Install=3.
		assertTrue(url, url.endsWith("&NotifyURL=http%3A%2F%2Flocalhost%3A8080%2Fshop%2Fecpg%2Fnotify&TransMode=1&Install=3"));
		assertEquals(3, row("A200").getInt("INSTALL"));
	}

	/**
	 * The second getURL for the same order id must throw SQLException instead of returning a URL.
	 */
	@Test(expected = SQLException.class)
	public void payDuplicateOrderGivesNoURL() throws Exception {
		service.getURL(conn, order("A300", CommonConstants.TRANSMODE_BASIC, ""));
		service.getURL(conn, order("A300", CommonConstants.TRANSMODE_BASIC, ""));
	}

	@Test
	public void callbackSuccessMarksOrderPaidAndKeepsIt() throws Exception {
		service.getURL(conn, order("B100", CommonConstants.TRANSMODE_BASIC, ""));
		ResponseECPG res = service.updateTransaction(conn, ECPGExample.callback("B100", "00", "0"));
		assertTrue(res.isValid());
		assertEquals(CommonConstants.TRANSMODE_BASIC, res.getTrxMode());
		ResultSet rs = row("B100");
		assertEquals("Y", rs.getString("IS_VALID"));
		assertEquals("A12345", rs.getString("APP_CODE"));
		assertEquals("SALE", rs.getString("STATUS"));
		assertEquals("00", rs.getString("ERROR_CODE"));
		// TransDate and TransTime from the callback are combined into the stored PAY_DATE.
		assertEquals(Timestamp.valueOf("2026-12-12 10:30:45"), rs.getTimestamp("PAY_DATE"));

		// A later declined callback for an already-paid order still reports valid and leaves
		// IS_VALID and ERROR_CODE unchanged.
		assertTrue(service.updateTransaction(conn, ECPGExample.callback("B100", "51", "0")).isValid());
		rs = row("B100");
		assertEquals("Y", rs.getString("IS_VALID"));
		assertEquals("00", rs.getString("ERROR_CODE"));
	}

	@Test
	public void callbackFailureOrUnknownOrderIsNotValid() throws Exception {
		service.getURL(conn, order("C100", CommonConstants.TRANSMODE_BASIC, ""));
		// A "51" decline is not valid, and the row keeps that code and the ResponseMsg text.
		assertFalse(service.updateTransaction(conn, ECPGExample.callback("C100", "51", "0")).isValid());
		ResultSet rs = row("C100");
		assertEquals("N", rs.getString("IS_VALID"));
		assertEquals("51", rs.getString("ERROR_CODE"));
		assertEquals("Declined", rs.getString("ERROR_DESC"));

		// An order that was never recorded yields an invalid response rather than an exception.
		assertFalse(service.updateTransaction(conn, ECPGExample.callback("NEVER", "00", "0")).isValid());
	}

	@Test
	public void callbackInstallmentRecordsAmounts() throws Exception {
		service.getURL(conn, order("D100", CommonConstants.TRANSMODE_INSTALLMENT, ""));
		// TransMode "1" makes the callback carry 3 instalments of 400 and a fee of 15, and these
		// are expected in the row.
		ResponseECPG res = service.updateTransaction(conn, ECPGExample.callback("D100", "00", "1"));
		assertTrue(res.isValid());
		assertEquals(3, res.getInstall());
		ResultSet rs = row("D100");
		assertEquals(400, rs.getDouble("FIRST_AMT"), 0.001);
		assertEquals(400, rs.getDouble("EACH_AMT"), 0.001);
		assertEquals(15, rs.getDouble("FEE"), 0.001);
	}
}
