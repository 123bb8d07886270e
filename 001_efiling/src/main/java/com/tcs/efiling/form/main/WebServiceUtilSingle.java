/*
 * Sends a form XML file and its attachments to a SOAP web service as a JavaFX background Task.
 * When the task runs, call() runs init() and then sendRequest() on the worker thread. sendRequest
 * marshals either submitFORMRequest or request15CA into the SOAP body, attaches a zip of itrFile
 * plus ALL_ATTACHMENTS, and then reads either a fault or the result fields from the reply. Nearly
 * all state is static and must be set before the task starts: itrFile (through browse or
 * setItrFile), mainController, controller and the request objects. Dialog updates are posted with
 * Platform.runLater, results go to SubmitFORMSuccessController, and schemaError keeps the texts
 * that getSchemaErrors returns.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.DownloadFORMV;
import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.FormUploadRequest;
import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.form.config.SubmitFORMRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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

public class WebServiceUtilSingle extends Task<Void> {

	final static Logger LOG = Logger
			.getLogger(WebServiceUtilSingle.class);

	/**
	 * init uses a null factory to mean "not yet set up", and every instance of the task shares
	 * this one connection.
	 */
	static SOAPConnectionFactory soapConnectionFactory;
	static SOAPConnection soapConnection;
	static String url = "";

	/**
	 * This is static, so calling setMainController on any instance changes it for all instances.
	 */
	static MainController mainController;
	/**
	 * createZipFile always reads this file, so it must be non-null before a request is sent.
	 */
	static File itrFile;
	static String asstYear;
	static String itrName;
	static String ver;
	static File pfxFile;

	/**
	 * Chooses which request object sendRequest sends and which reply tags it reads.
	 */
	static boolean is15CA = false;

	/**
	 * faultString is a field rather than a local because the runLater callback reads it after
	 * sendRequest has moved on.
	 */
	String faultString;
	String formName;
	String transactionId;
	String emailId;
	String caEmailId;
    String ackNo;
	static boolean isUnderProcess = false;

	/**
	 * Callers fill these two request objects before the task starts; sendRequest only marshals
	 * them.
	 */
	public static SubmitFORMRequest submitFORMRequest = new SubmitFORMRequest();
	static FormUploadRequest request15CA = new FormUploadRequest();

	/**
	 * Every branch of sendRequest and call() uses this dialog, so it must be set before the task
	 * runs.
	 */
	public static SubmitFORMDialogController controller;

	static DownloadFORMV downloadFORMV = new DownloadFORMV();

	static JAXBContext submitFORMContext = null;
	static JAXBContext itrvContext = null;

	/**
	 * The key becomes a prefix of the zip entry name: key "a" with file "x.pdf" gives the entry
	 * "a_x.pdf".
	 */
	public static Map<String, File> ALL_ATTACHMENTS = new HashMap<>();
	String msg;
	File itrvFile;

	/**
	 * Runs its setup only while soapConnectionFactory is still null. The JAXB context knows
	 * both request classes, so later submissions of either kind can be marshalled. Any
	 * exception is logged and resets the factory, so the next call retries the setup.
	 */
	public static void init() {

		try {

			if (soapConnectionFactory == null) {

				soapConnectionFactory = SOAPConnectionFactory.newInstance();
				soapConnection = soapConnectionFactory.createConnection();
				url = FormConfigUtil.getConfigProperty("webservice.url");

				submitFORMContext = JAXBContext.newInstance(FormUploadRequest.class,
						SubmitFORMRequest.class);

				LOG.info("webservie url: " + url);
			}
		} catch (Exception e) {
			LOG.error("Error in init", e);
			soapConnectionFactory = null;
		}
	}

	/**
	 * The zip file is built even when isAttachment is false, and deleted once the call returns or
	 * fails. soapConnection.call blocks until the service answers.
	 */
	public SOAPMessage sendSoapMessage(boolean isAttachment,
			JAXBContext context, Object obj) throws Exception {

		LOG.info("sendSoapMessage starts with obj: " + obj + " ,isAttachment: "
				+ isAttachment);

		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage request = messageFactory.createMessage();
		SOAPPart soapPart = request.getSOAPPart();
		SOAPEnvelope envelope = soapPart.getEnvelope();
		SOAPBody soapBody = envelope.getBody();

		// The context must know obj's class; submitFORMContext knows both request classes.
		Marshaller marshaller = context.createMarshaller();
		marshaller.marshal(obj, soapBody);

		// The zip is created before the try block, so if creation throws there is no file for
		// finally to delete.
		File zipFile = createZipFile();

		try {
			if (isAttachment) {
				DataHandler dh = new DataHandler(new FileDataSource(zipFile));
				AttachmentPart attachment = request.createAttachmentPart(dh);
				request.addAttachmentPart(attachment);
			}

			LOG.info("url:" + url);

			// url and soapConnection come from init, which call() runs before sendRequest.
			return soapConnection.call(request, url);
		} finally {
			zipFile.delete();
		}
	}

	/**
	 * Builds a new temp zip on each call; createTempFile adds its own unique part after
	 * "FormUpload" and the random int. itrFile is always the first entry, and one entry follows
	 * for each ALL_ATTACHMENTS pair.
	 */
	public File createZipFile() throws Exception {

		LOG.info("Inside createZipFile");

		SecureRandom secureRandom = new SecureRandom();
		int random = secureRandom.nextInt();

		String zipFileName = "FormUpload" + random;
		File tempFile = File.createTempFile(zipFileName, ".zip");

		// Closing the zip stream writes the central directory, so it must happen before the file
		// is returned or attached: the try block closes it on leaving.
		try (FileOutputStream fos = new FileOutputStream(tempFile);
				ZipOutputStream zos = new ZipOutputStream(fos)) {

			ZipEntry zipEntry = new ZipEntry(itrFile.getName());
			zos.putNextEntry(zipEntry);

			int read = 0;
			try (FileInputStream fis = new FileInputStream(itrFile)) {
				// Copies one byte at a time until read returns -1 at the end of the file.
				while ((read = fis.read()) != -1) {
					zos.write(read);
				}
			}
			zos.closeEntry();

			if (!ALL_ATTACHMENTS.isEmpty()) {
				
				LOG.info("ALL_ATTACHMENTS: "+ALL_ATTACHMENTS);
				
				for (String key : ALL_ATTACHMENTS.keySet()) {
					
					LOG.info("key in ALL_ATTACHMENTS: "+key);
					
					File tempAttach = ALL_ATTACHMENTS.get(key);
					
					zipEntry = new ZipEntry(key + "_" + tempAttach.getName());
					// The attachment stream opens before putNextEntry, so a file that can't be
					// opened throws before its entry is started.
					try (FileInputStream fis = new FileInputStream(tempAttach)) {

						zos.putNextEntry(zipEntry);
						while ((read = fis.read()) != -1) {
							zos.write(read);
						}
					}

					zos.closeEntry();
				}
			}
		}

		LOG.info("tempFile:" + tempFile.getAbsolutePath());

		return tempFile;
	}

	/**
	 * Posts an error and does nothing more when FormUtil.isConnected() is false. Otherwise it
	 * sends the request and shows either the fault text or the success view. Any exception is
	 * turned into error text, and both of these paths end by setting progress to 1.
	 */
	public void sendRequest() {

		if (FormUtil.isConnected()) {

			LOG.info("sendRequest starts");

			try {

				// Cleared first so that getSchemaErrors reports only this attempt.
				schemaError.clear();
				SOAPMessage response = null;

				// Both branches pass true, so the zip is always attached.
				if (!is15CA) {
					response = sendSoapMessage(true, submitFORMContext,
							submitFORMRequest);
				} else {
					response = sendSoapMessage(true, submitFORMContext,
							request15CA);
				}

				// Prints the whole reply to standard output as well as to the log.
				response.writeTo(System.out);

				SOAPBody resBody = response.getSOAPPart().getEnvelope()
						.getBody();

				CommonUtil.writeSoapToLog(LOG, response);

				SOAPFault soapFault = resBody.getFault();

				LOG.info("Soap fault: " + soapFault);

				if (soapFault != null) {

					String faultActor = soapFault.getFaultActor();
					faultString = soapFault.getFaultString();

					// fault strings containing an error key are mapped to the configured message
					if (faultString != null && faultString.indexOf("error.") != -1) {
						faultString = FormConfigUtil.getConfigProperty(faultString);
					}
					String faultCode = soapFault.getFaultCode();

					// Parts are joined with <br/> for HTML display, for example "FaultActor:
					// null<br/>FaultCode: ...<br/>Fault: ...".
					String error = "FaultActor: " + faultActor + "<br/>"
							+ "FaultCode: " + faultCode + "<br/>" + "Fault: "
							+ faultString;

					schemaError.add(error);

					// call() runs off the FX thread, so dialog controls are changed only through
					// runLater.
					Platform.runLater(new Runnable() {

						@Override
						public void run() {

							controller.setErrorText(faultString);

						}
					});

				} else {

					if (is15CA) {
						// A missing Result tag makes item(0) null, and the resulting exception
						// reaches the catch below; AckNo and EmailId are optional.
						transactionId = resBody.getElementsByTagName("Result")
								.item(0).getTextContent();
						
						if(resBody.getElementsByTagName("AckNo").item(0) != null) {

						ackNo = resBody.getElementsByTagName("AckNo")
								.item(0).getTextContent();
						SubmitFORMSuccessController.setAckNo(ackNo);

						}
						
						if(resBody.getElementsByTagName("EmailId").item(0) != null) {

						emailId = resBody.getElementsByTagName("EmailId")
								.item(0).getTextContent();
						SubmitFORMSuccessController.setEmailId(emailId);

						}

						LOG.info("transactionId: " + transactionId);
						LOG.info("ackNo: " + ackNo);

						SubmitFORMSuccessController.setTransactionId(transactionId);
						SubmitFORMSuccessController
								.setFormName(request15CA.getFormName());

					} else {

						LOG.info("Before setting from response");

						// In this branch all four tags are needed; if any is absent, the exception
						// goes to the catch and is shown as error text.
						formName = resBody.getElementsByTagName("FormName")
								.item(0).getTextContent();
						caEmailId = resBody.getElementsByTagName("CaEmailId")
								.item(0).getTextContent();
						transactionId = resBody
								.getElementsByTagName("TransactionId").item(0)
								.getTextContent();
						emailId = resBody.getElementsByTagName("EmailId")
								.item(0).getTextContent();

						LOG.info("formName: " + formName + " ,transactionId:"
								+ transactionId + ",emailId:" + emailId
								+ "caEmailId:" + caEmailId);

						SubmitFORMSuccessController.setEmailId(emailId);
						SubmitFORMSuccessController.setCaEmailId(caEmailId);
						SubmitFORMSuccessController
								.setTransactionId(transactionId);
						SubmitFORMSuccessController
								.setFormName(submitFORMRequest.getFormName());
					}

					// Closes the progress dialog before opening the success view; an exception
					// from the view becomes an error dialog.
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							controller.cancel();
							try {
								mainController.generateSubmitFORMSuccess();
							} catch (Exception e) {
								LOG.error("errori ", e);
								mainController.generateErrorDialog(
										e.getMessage(), true);
							}
						}
					});

				}

				// Runs after both the fault branch and the success branch.
				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						controller.getProgress().setProgress(1);
					}
				});

			} catch (Exception e) {
				LOG.error("Error in sendRequest: ", e);
				final String errorSubmit = e.getMessage();

				schemaError.add(e.getMessage());

				Platform.runLater(new Runnable() {

					@Override
					public void run() {
						// An exception with no message falls back to the fixed "Service
						// Unavailable" text.
						controller.setErrorText(errorSubmit == null ? "Service Unavailable.Please Try later"
								: errorSubmit);
						controller.getProgress().setProgress(1);
					}
				});
			}
		} else {
			// schemaError is not cleared on this path, so errors from an earlier attempt remain.
			Platform.runLater(new Runnable() {

				@Override
				public void run() {
					controller.setErrorText(FormConfigUtil.getConfigProperty("form.net.error"));
					controller.getProgress().setProgress(1);
				}
			});
		}
	}

	static List<String> schemaError = new ArrayList<>();

	/**
	 * Returns a configured String when there are no errors and the List otherwise, so callers must
	 * check which type they got.
	 */
	public Object getSchemaErrors() {
		if (schemaError.isEmpty()) {
			return FormConfigUtil.getConfigProperty("no.schema.error");
		} else {
			return schemaError;
		}
	}

	/**
	 * A cancelled dialog gives null and nothing more happens. A failure while reading the chosen
	 * file shows the invalid-XML dialog.
	 */
	public void browse() {

		try {
			LOG.info("Browse starts webServiceEngine:");

			itrFile = mainController
					.openFileDialog(false, ".xml", null);

			if (itrFile != null) {
				setFORMFileConfig();
			}

		} catch (Exception e) {
			mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("invalid.xml.file"),true);
			LOG.error("browse error", e);
		}
	}

	/**
	 * FormCacher.initDoc runs before the FormUtil getters; afterwards asstYear and itrName are
	 * stored in statics, and the verification PAN, DOB and PAN are only logged.
	 */
	public void setFORMFileConfig() throws Exception {

		FormCacher.initDoc(itrFile.getAbsolutePath());

		FormUtil itrUtil = new FormUtil();

		asstYear = itrUtil.getAsstYear();

		itrName = itrUtil.getFORMName();

		String verficationPan = FormUtil.getVerificationPAN();
		String dob = FormUtil.getDOB();
		String userPan = FormUtil.getPAN();
		
		LOG.info("asstYear: " + asstYear + ",itrName" + itrName
				+ ",verficationPan:" + verficationPan + ",dob:" + dob
				+ ",userPan:" + userPan);

		String sendVal = asstYear + "," + itrName + "," + verficationPan + ","
				+ dob + "," + userPan;

	}

	static DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();


	/**
	 * All exceptions are caught so that the submit button is re-enabled after every run.
	 */
	@Override
	protected Void call() throws Exception {
		try {
			init();
			LOG.info("Thread call starts");
			
			long startTime = System.currentTimeMillis();
			sendRequest();

			long endTime = System.currentTimeMillis();
			
			LOG.info("Thread call ends : time taken: " + (endTime - startTime));
		} catch (Exception e) {
			LOG.error("Error in call function", e);
		}
		Platform.runLater(new Runnable() {

			@Override
			public void run() {
				controller.getSubmit().setDisable(false);
			}
		});
		return null;
	}


	public void keyStoreFile() {

		// Stores the chosen .pfx or .p12 file, or null if the dialog is cancelled.
		pfxFile = mainController.openFileDialog(false, ".pfx,.p12", null);

		if (pfxFile != null) {
		}
	}


	/**
	 * Decodes hex text through decode and writes the bytes to fileToWrite, replacing whatever it
	 * held.
	 */
	public static void hexWriteToFile(String hexStr, File fileToWrite)
			throws Exception {

		LOG.info("Writing to file: " + fileToWrite.getAbsolutePath());

		FileOutputStream fos = new FileOutputStream(fileToWrite);

		fos.write(decode(hexStr.getBytes()));

		fos.close();
	}

	/**
	 * Reads two characters per pass and turns each pair into one byte, so data needs an even
	 * length. For example, "4F" gives 0x40 + 15 = 0x4F.
	 */
	public static byte[] decode(byte[] data) {
		int j = 0;
		byte[] result = new byte[data.length / 2];

		for (int i = 0; i < data.length;) {
			byte c = data[i++];
			byte d = data[i++];

			byte b;

			// The first character becomes the high four bits; upper- and lower-case letters are
			// both accepted.
			if (c >= '0' && c <= '9') {
				b = (byte) ((c - '0') << 4);
			} else if (c >= 'A' && c <= 'F') {
				b = (byte) ((c - 'A' + 10) << 4);
			} else if (c >= 'a' && c <= 'f') {
				b = (byte) ((c - 'a' + 10) << 4);
			} else {
				throw new IllegalArgumentException("Invalid hex digit: "
						+ c);
			}

			if (d >= '0' && d <= '9') {
				// Byte overflow still gives the right value: "FF" gives (byte)240 = -16, then -16
				// + 15 = -1, which is 0xFF.
				b += (byte) (d - '0');
			} else if (d >= 'A' && d <= 'F') {
				b += (byte) (d - 'A' + 10);
			} else if (d >= 'a' && d <= 'f') {
				b += (byte) (d - 'a' + 10);
			} else {
				throw new IllegalArgumentException("Invalid hex digit: "
						+ d);
			}

			result[j++] = b;
		}

		return result;
	}
	
	public MainController getMainController() {
		return mainController;
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	public static File getItrFile() {
		return itrFile;
	}

	public static void setItrFile(File itrFile) {
		WebServiceUtilSingle.itrFile = itrFile;
	}

}
