/*
 * Plain holder for one certificate entry read from a USB token: holder, issuer and the two
 * validity bounds, all kept as display strings. Nothing here parses or checks the dates, and
 * toString joins the four fields in declaration order.
 */
package com.tcs.efiling.form.config;

/**
 * A certificate found on the USB token, as shown in the certificate list.
 */
public class UsbTokenModel {

	private String issuedTo;
	private String issuedBy;
	private String validForm;
	private String validTill;

	public String getIssuedTo() {
		return issuedTo;
	}

	public void setIssuedTo(String issuedTo) {
		this.issuedTo = issuedTo;
	}

	public String getIssuedBy() {
		return issuedBy;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	public String getValidForm() {
		return validForm;
	}

	public void setValidForm(String validForm) {
		this.validForm = validForm;
	}

	public String getValidTill() {
		return validTill;
	}

	public void setValidTill(String validTill) {
		this.validTill = validTill;
	}

	@Override
	public String toString() {
		return "UsbTokenModel [issuedTo=" + issuedTo + ", issuedBy=" + issuedBy + ", validForm=" + validForm
				+ ", validTill=" + validTill + "]";
	}
}
