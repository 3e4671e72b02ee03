/*
 * Mutable bean carrying a consent submission: company code, the consenting user's ID and names,
 * extra details in a ConsentAdditionalInfo object, a device ID, and device and consent provider
 * codes. It has no logic or validation. Every field starts null and is read or written only
 * through its getter and setter.
 */
package com.belremex.sdk.android.services.rest.request;

import com.belremex.sdk.android.domain.consent.ConsentAdditionalInfo;

public class AccidentAdviserPostConsent {

	private String companyCode;
	private String consentUserID;
	private String consentUserLastName;
	private String consentUserFirstName;
	/**
	 * Nested object that stays null unless set; the setter stores the given reference rather than
	 * a copy.
	 */
	private ConsentAdditionalInfo consentAdditionalInfo;
	private String deviceId;
	private String deviceProviderCode;
	private String consentProviderCode;

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getConsentUserID() {
		return consentUserID;
	}

	public void setConsentUserID(String consentUserID) {
		this.consentUserID = consentUserID;
	}

	public String getConsentUserLastName() {
		return consentUserLastName;
	}

	public void setConsentUserLastName(String consentUserLastName) {
		this.consentUserLastName = consentUserLastName;
	}

	public String getConsentUserFirstName() {
		return consentUserFirstName;
	}

	public void setConsentUserFirstName(String consentUserFirstName) {
		this.consentUserFirstName = consentUserFirstName;
	}

	public ConsentAdditionalInfo getConsentAdditionalInfo() {
		return consentAdditionalInfo;
	}

	public void setConsentAdditionalInfo(ConsentAdditionalInfo consentAdditionalInfo) {
		this.consentAdditionalInfo = consentAdditionalInfo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceProviderCode() {
		return deviceProviderCode;
	}

	public void setDeviceProviderCode(String deviceProviderCode) {
		this.deviceProviderCode = deviceProviderCode;
	}

	public String getConsentProviderCode() {
		return consentProviderCode;
	}

	public void setConsentProviderCode(String consentProviderCode) {
		this.consentProviderCode = consentProviderCode;
	}

}
