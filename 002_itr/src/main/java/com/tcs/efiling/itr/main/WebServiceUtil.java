/*
 * Submits an income tax return XML file to a SOAP web service as a background JavaFX task, and
 * passes the result back to the UI. call runs init, which builds the shared connection, URL and
 * JAXB contexts, and then runs sendRequest. sendRequest marshals the static request into a SOAP
 * body, attaches the chosen return file and posts it. A fault puts its text on the dialog
 * controller. A success hands the acknowledgement fields to the success screen and writes the
 * hex-encoded ITRV payload to a temporary zip file. Most state is static, so the controllers and
 * the return file must be set before the task runs.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.DownloadITRV;
import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;
import com.tcs.efiling.itr.config.SubmitITRRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Task;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

/**
 * Extends Task so that call() runs the network exchange off the JavaFX application thread, which
 * is why every UI change from it goes through Platform.runLater.
 */
public class WebServiceUtil extends Task<Void> {
	static final Logger LOG = Logger.getLogger(WebServiceUtil.class);
	static SOAPConnectionFactory soapConnectionFactory = null;
	static SOAPConnection soapConnection = null;
	static String url = "";
	static MainController mainController;
	static File itrFile;
	static String asstYear;
	static String itrName;
	static String ver;
	static File pfxFile;
	/**
	 * Read by the runLater callback that shows the fault, which runs later on the FX thread.
	 */
	String faultString;
	String ackNo;
	String transactionId;
	String emailId;
	static boolean isUnderProcess = false;
	public static SubmitITRRequest submitITRRequest = new SubmitITRRequest();
	public static SubmitItrDialogController controller;
	static DownloadITRV downloadITRV = new DownloadITRV();

	static JAXBContext submitITRContext = null;
	static JAXBContext itrvContext = null;
	String msg;
	File itrvFile;

	/**
	 * The body runs only while the factory is still null, so the connection, URL and both JAXB
	 * contexts are set up once. Any exception is logged and not rethrown, and the factory is
	 * cleared so that the next call sets them up again.
	 */
	public static void init() {
		try {
			if (soapConnectionFactory == null) {
				soapConnectionFactory = SOAPConnectionFactory.newInstance();
				soapConnection = soapConnectionFactory.createConnection();
				url = ITRConfigUtil.getConfigProperty("webservice.url");
				submitITRContext = JAXBContext.newInstance(SubmitITRRequest.class);
				itrvContext = JAXBContext.newInstance(DownloadITRV.class);
				LOG.info("webservie url: " + url);
			}
		} catch (Exception e) {
			soapConnectionFactory = null;
			LOG.error("Error in init", e);
		}
	}

	/**
	 * Builds a new message, marshals obj directly into the SOAP body, adds the static itrFile as
	 * an attachment when asked, logs the request and blocks in SOAPConnection.call until the
	 * response arrives. init must have succeeded first, or soapConnection and url are unset.
	 */
	public SOAPMessage sendSoapMessage(boolean isAttachment, JAXBContext context, Object obj) throws Exception {
		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage request = messageFactory.createMessage();
		SOAPPart soapPart = request.getSOAPPart();
		SOAPEnvelope envelope = soapPart.getEnvelope();
		SOAPBody soapBody = envelope.getBody();
		Marshaller marshaller = context.createMarshaller();
		marshaller.marshal(obj, soapBody);
		if (isAttachment) {
			DataHandler dh = new DataHandler(new FileDataSource(itrFile));
			AttachmentPart attachment = request.createAttachmentPart(dh);
			request.addAttachmentPart(attachment);
		}
		CommonUtil.writeSoapToLog(LOG, request);
		return soapConnection.call(request, url);
	}

	/**
	 * Runs on the task thread and ends in one of three ways: a SOAP fault, a success whose fields
	 * feed the success screen, or an exception. In the fault and exception cases the message is
	 * recorded in schemaError and shown as the dialog's error text.
	 */
	public void sendRequest() {
		LOG.info("sendRequest starts");
		try {
			// Without this, errors from an earlier submission would still come back from
			// getSchemaErrors.
			schemaError.clear();
			SOAPMessage response = sendSoapMessage(true, submitITRContext, submitITRRequest);
			SOAPBody resBody = response.getSOAPPart().getEnvelope().getBody();

			CommonUtil.writeSoapToLog(LOG, response);
			SOAPFault soapFault = resBody.getFault();
			LOG.info("Soap fault: " + soapFault);
			if (soapFault != null) {
				String faultActor = soapFault.getFaultActor();
				faultString = soapFault.getFaultString();
				String faultCode = soapFault.getFaultCode();
				String error = "FaultActor: " + faultActor + "<br/>" + "FaultCode: " + faultCode + "<br/>" + "Fault: "
						+ faultString;
				schemaError.add(error);
				Platform.runLater(new Runnable() {

					@Override
					public void run() {

						controller.setErrorText(faultString);
					}
				});
			} else {
				// Takes the first element with each name anywhere in the body. If one is absent,
				// item(0) is null and the resulting NullPointerException is handled by the catch
				// below.
				ackNo = resBody.getElementsByTagName("AckNo").item(0).getTextContent();
				String itrv = resBody.getElementsByTagName("ITRV").item(0).getTextContent();
				transactionId = resBody.getElementsByTagName("TransactionId").item(0).getTextContent();
				emailId = resBody.getElementsByTagName("EmailId").item(0).getTextContent();
				SubmitITRSuccessController.setAckNo(ackNo);
				SubmitITRSuccessController.setEmailId(emailId);
				SubmitITRSuccessController.setTransactionId(transactionId);
				SubmitITRSuccessController.setDscFlag(submitITRRequest.getDscFlag());

				LOG.info("ackNo: " + ackNo + " ,transactionId:" + transactionId + ",emailId:" + emailId);

				Platform.runLater(new Runnable() {

					public void run() {
						String text = ITRConfigUtil.getConfigProperty("dsc.msg.text");
						// The dialog is cancelled before the file is written, so a failure here is
						// reported in a separate error dialog and not as the dialog's error text.
						controller.cancel();
						try {
							SecureRandom secureRandom = new SecureRandom();
							itrvFile = File.createTempFile("ITRvFile" + secureRandom.nextInt(), ".zip");
							hexWriteToFile(itrv, itrvFile);
							mainController.generateSubmitITRSuccess(text, itrvFile);
						} catch (Exception e) {
							LOG.error("errori ", e);
							mainController.generateErrorDialog(ITRConfigUtil.getConfigProperty("error.itr.submit"),
									true);
						}
					}

				});
			}
			// Queued after the success or fault runnable, so the progress bar fills once the
			// response is handled. It is skipped when an exception is thrown.
			Platform.runLater(new Runnable() {

				public void run() {
					controller.getProgress().setProgress(1.0);

				}

			});

		} catch (Exception e) {
			LOG.error("Error in sendRequest: ", e);
			schemaError.add(e.getMessage());
			Platform.runLater(new Runnable() {

				public void run() {
					controller.setErrorText(e.getMessage());
				}

			});
		}
	}

	/**
	 * Static, so every instance shares one list. sendRequest clears it at the start of each
	 * submission.
	 */
	static List<String> schemaError = new ArrayList<>();

	/**
	 * Returns the configured "no.schema.error" message when the list is empty and the list itself
	 * otherwise, which is why the return type is Object.
	 */
	public Object getSchemaErrors() {
		if (schemaError.isEmpty()) {
			return ITRConfigUtil.getConfigProperty("no.schema.error");
		}
		return schemaError;
	}

	public void browse() {
		try {
			LOG.info("Browse starts webServiceEngine:");
			// A null result still overwrites itrFile but skips parsing. An exception while parsing
			// shows the invalid-file dialog.
			itrFile = mainController.openFileDialog(false, ".xml", null);
			if (itrFile != null) {
				setITRFileConfig();
			}
		} catch (Exception e) {

			mainController.generateErrorDialog(ITRConfigUtil.getConfigProperty("invalid.xml.file"), true);
			LOG.error("browse error", e);
		}

	}

	/**
	 * Loads the file into ITRCacher before the ITRUtil reads that follow. Only the assessment year
	 * and form name are kept in statics; the other values are just logged.
	 */
	public void setITRFileConfig() throws Exception {
		ITRCacher.initDoc(itrFile.getAbsolutePath());
		ITRUtil itrUtil = new ITRUtil();
		asstYear = itrUtil.getAsstYear();
		itrName = itrUtil.getITRName();
		String verficationPan = ITRUtil.getVerificationPAN();
		String dob = ITRUtil.getDOB();
		String userPan = ITRUtil.getPAN();
		LOG.info("asstYear: " + asstYear + ",itrName" + itrName + ",verficationPan:" + verficationPan + ",dob:" + dob
				+ ",userPan:" + userPan);
		String sendVal = asstYear + "," + itrName + "," + verficationPan + "," + dob + "," + userPan;
	}

	static DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	
	@Override
	protected Void call() throws Exception {

		try {

			init();
			LOG.info("Thread call starts");
			long time1 = System.currentTimeMillis();
			sendRequest();
			long time2 = System.currentTimeMillis();
			LOG.info("Thread call ends : time taken: " + (time2 - time1));
		} catch (Exception e) {
			LOG.error("Error in call function", e);

		}
		// Runs whether or not the request succeeded, so the user can submit again. The task always
		// completes with null.
		Platform.runLater(new Runnable() {

			public void run() {
				controller.getSubmit().setDisable(false);
			}

		});

		return null;
	}

	public void keyStoreFile() {
		pfxFile = mainController.openFileDialog(false, ".pfx" + "," +
				".p12", null);
		if (pfxFile != null) {

		}

	}

	/**
	 * Decodes the whole hex string in memory and writes the bytes, replacing any existing content.
	 * try-with-resources closes the stream even when the write fails.
	 */
	public static void hexWriteToFile(String hexStr, File fileToWrite) throws Exception {
		LOG.info("Writing to file: " + fileToWrite.getAbsolutePath());
		try (FileOutputStream fos = new FileOutputStream(fileToWrite)) {
			fos.write(decode(hexStr.getBytes()));
		}
	}

	/**
	 * Turns each pair of ASCII hex digits (high digit first, either case) into one byte, so the
	 * input needs an even length and the output is half as long. Any other character throws
	 * IllegalArgumentException.
	 */
	public static byte[] decode(byte[] data) {
		byte[] result = new byte[data.length / 2];
		byte c, d, b;
		int j = 0;
		for (int i = 0; i < data.length;) {
			c = data[i++];
			d = data[i++];

			// The first digit fills the high four bits. For "FF", 15 << 4 = 240, which casts to
			// byte -16, and adding 15 gives -1, or 0xFF. For "4F", 64 + 15 = 79.
			if (c >= '0' && c <= '9')
				b = (byte) ((c - '0') << 4);
			else if (c >= 'A' && c <= 'F')
				b = (byte) ((c - 'A' + 10) << 4);
			else if (c >= 'a' && c <= 'f')
				b = (byte) ((c - 'a' + 10) << 4);
			else
				throw new IllegalArgumentException("Invalid hex digit: " + c);

			if (d >= '0' && d <= '9')
				b += (byte) (d - '0');
			else if (d >= 'A' && d <= 'F')
				b += (byte) (d - 'A' + 10);
			else if (d >= 'a' && d <= 'f')
				b += (byte) (d - 'a' + 10);
			else
				throw new IllegalArgumentException("Invalid hex digit: " + d);

			result[j++] = b;
		}

		return result;
	}

	// get-set methods

	public MainController getMainController() {
		return mainController;
	}
	public void setMainController(MainController mainController) {
		WebServiceUtil.mainController = mainController;
	}
	public static File getItrFile() {
		return itrFile;
	}

	public static void setItrFile(File itrFile) {
		WebServiceUtil.itrFile = itrFile;
	}

}
