/*
 * Reads gateway settings from a fixed properties file on disk, loading it into one static
 * Properties object the first time any getter needs it. Each getter fetches its key on every call,
 * logs an error when the value is missing or empty, and returns the value as it is, null included.
 */
package com.evvito.ecpg.common;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class CommonProperties {

	private static Logger log = Logger.getLogger(CommonProperties.class);
	
	private static final String PROPERTIES_FILE = "/data/ecpg/ecpg.properties";
	private static Properties prop = new Properties();
	private String paymentURL;
	private String merchantId;
	private String terminalId;
	private String returnURL;

	/**
	 * Lazily loads the file only while the shared Properties is empty. If opening or reading
	 * fails, the error is only logged and the still-empty object is returned, so the next call
	 * tries the load again.
	 */
	private static Properties getProp() {
		if (prop.isEmpty()) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(PROPERTIES_FILE);
				prop.load(fis);
			} catch (FileNotFoundException e) {
				log.error(e.getMessage(), e);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			} finally {
				// The stream is closed whether or not the load succeeded, and a failure to close
				// is ignored.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {}
				}
			}
			
		}

		return prop;
	}

	/**
	 * Returns the payment.url value. A missing key gives null, which the caller then appends to
	 * the URL as the text "null".
	 */
	public String getPaymentURL() {
		paymentURL = getProp().getProperty("payment.url");
		if(paymentURL == null || paymentURL.equalsIgnoreCase("")){
			log.error("Payment URL cannot be empty!");
		}
		
		return paymentURL;
	}

	public String getMerchantId() {
		merchantId = getProp().getProperty("merchant.id");
		if(merchantId == null || merchantId.equalsIgnoreCase("")){
			log.error("Merchant ID cannot be empty!");
		}
		
		return merchantId;
	}

	public String getTerminalId() {
		terminalId = getProp().getProperty("terminal.id");
		if(terminalId == null || terminalId.equalsIgnoreCase("")){
			log.error("Terminal ID cannot be empty!");
		}
		
		return terminalId;
	}
	
	/**
	 * Supplies the return.url default that the service uses as NotifyURL when the payment carries
	 * no return URL of its own.
	 */
	public String getReturnURL() {
		returnURL = getProp().getProperty("return.url");
		if(returnURL == null || returnURL.equalsIgnoreCase("")){
			log.error("returnURL is empty!");
		}
		return this.returnURL;
	}

}
