/*
 * Drives a page shown in a JavaFX WebEngine that lets the user pick form XML files, check them
 * against their schemas and submit them one by one as zipped SOAP attachments, optionally signed.
 * The FX-thread methods (browse, addMoreFiles, deleteFiles, the two start methods) keep FILE_MAP
 * and the page rows in step through executeScript. The start methods hand a copy of FILE_MAP to a
 * new instance run on its own thread, and call picks validation or submission from process. Worker
 * results reach the page only through Platform.runLater. The static request gathers page settings,
 * per-file values and the signature, and init must have set the connection, url and JAXB context
 * before any message is sent.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.FormUploadRequest;
import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.form.config.SchemaCheck;
import com.tcs.efiling.form.config.UsbTokenModel;
import com.tcs.efiling.form.config.UsbTokenUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.web.WebEngine;
import javafx.stage.FileChooser;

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
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;

/**
 * A JavaFX Task that validates or submits the selected form XML files. Most state is static, so
 * the UI-facing instance and the worker instances it starts share the engine, controller, FILE_MAP
 * and request. Only process, signerUtil, fileMap and the result fields belong to each instance.
 */
public class WebServiceUtilBulk extends Task<Void> {

	final static Logger LOG = Logger.getLogger(ValidationCacher.class);

	/**
	 * Created once by init and reused by every worker for each SOAP call.
	 */
	static SOAPConnectionFactory soapConnectionFactory;
	static SOAPConnection soapConnection;
	/**
	 * Empty until init reads the webservice.url property, and every message is posted to this
	 * value.
	 */
	static String url = "";
	static String xml;
	static MainController mainController;
	static WebEngine webServiceEngine;
	/**
	 * Selects the work done in call: 0 validates, 1 submits, and any other value does neither but
	 * still resets the page buttons.
	 */
	int process = 0;
	// The files a worker goes through, copied on the FX thread when it starts, so adding or
	// deleting files meanwhile does not change the map it iterates.
	Map<String, SchemaCheck> fileMap;
	static List<File> formFile;
	static File pfxFile;
	static File itrvSaveFile;
	String faultString;
	String ackNo;
	String transactionId;
	String emailId;
	boolean isUnderProcess = false;
	/**
	 * Shared by every instance and marshalled into each SOAP body; page setters, validateXml (form
	 * name, non-audit flag) and sendSoapMessage (signature, version, jar hash) all write to it.
	 */
	static FormUploadRequest request = new FormUploadRequest();
	/**
	 * Keys are row serial numbers as strings ("1", "2", ...) matching the page rows; insertion
	 * order is kept, so workers handle files in the order they were added.
	 */
	public static final Map<String, SchemaCheck> FILE_MAP = new LinkedHashMap<String, SchemaCheck>();
	
	/**
	 * Stays null until init succeeds; sendSoapMessage needs it to create the marshaller.
	 */
	static JAXBContext context = null;
	
	/**
	 * Every file here is attached to each outgoing message after the zipped form, so the same
	 * extras go with every form in a batch.
	 */
	public static Map<String, File> ALL_ATTACHMENTS = new HashMap<String, File>();
	SOAPMessage soapMessage;
	String msg;
	 
	public static void init() {
		try {
			// Setup only happens while the factory is null. If a step throws, the factory is reset
			// so the next call retries the whole setup.
			if (soapConnectionFactory == null) {
				soapConnectionFactory = SOAPConnectionFactory.newInstance();
				soapConnection = soapConnectionFactory.createConnection();
				url = FormConfigUtil.getConfigProperty("webservice.url");
				context = JAXBContext.newInstance(FormUploadRequest.class);
				LOG.info("webservie url: "+url);
			}
		} catch (Exception e) {
			LOG.error("Error in init", e);
			soapConnectionFactory = null;
		}

	}

	/**
	 * Zips the one form file into a temp file, signs the zip when a signer is set, marshals the
	 * shared request into the body, attaches the zip and then ALL_ATTACHMENTS, and posts the
	 * message synchronously to url.
	 */
	public SOAPMessage sendSoapMessage(File formFile) throws Exception {
		LOG.info("sendSoapMessage starts for file: "+formFile.getAbsolutePath());
		SecureRandom secureRandom = new SecureRandom();
		int random = secureRandom.nextInt();
		// The random int can be negative, giving a prefix such as "FormUpload-42"; createTempFile
		// adds its own unique part, so the name only needs to be a valid prefix.
		String zipFileName = "FormUpload" + random;
		File tempFile = File.createTempFile(zipFileName, ".zip");
		try (FileInputStream fis = new FileInputStream(formFile);
				FileOutputStream fos = new FileOutputStream(tempFile);
				ZipOutputStream zos = new ZipOutputStream(fos)) {
			// The entry holds only the file name, so the zip has one flat entry with no
			// directories.
			ZipEntry zipEntry = new ZipEntry(formFile.getName());
			zos.putNextEntry(zipEntry);
			int read = 0;
			while ((read = fis.read()) != -1) {
				zos.write(read);
			}
			zos.closeEntry();
		}
		LOG.info("createing temp zip file to send: "+tempFile.getAbsolutePath());
		// The signature covers the zip bytes, not the raw XML; with no signer, the request keeps
		// whatever signature it already held.
		if(signerUtil!=null) {
		String signature = signerUtil.initSignature(new FileInputStream(tempFile));
		request.setSignature(signature);
		}
		MessageFactory messageFactory = MessageFactory.newInstance();
		soapMessage = messageFactory.createMessage();
		
		SOAPPart soapPart = soapMessage.getSOAPPart();

		SOAPEnvelope envelope = soapPart.getEnvelope();

		SOAPBody soapBody = envelope.getBody();

		Marshaller marshaller = context.createMarshaller();

		// Version and jar hash are set on every send, so each message carries them whatever the
		// page set earlier.
		request.setVersion(mainController.getVersion());
		request.setJarHash(CommonUtil.getHash());
		marshaller.marshal(request, soapBody);
		
		DataHandler dh = new DataHandler(new FileDataSource(tempFile));

		// The form zip is added first, ahead of any extra attachments.
		AttachmentPart attachment = soapMessage.createAttachmentPart(dh);

		soapMessage.addAttachmentPart(attachment);
		
		if (!ALL_ATTACHMENTS.isEmpty()) {
			LOG.info("ALL_ATTACHMENTS: "+ALL_ATTACHMENTS);
			for (String key : ALL_ATTACHMENTS.keySet()) {
				File tempAttach = ALL_ATTACHMENTS.get(key);
				dh = new DataHandler(new FileDataSource(tempAttach));
				attachment = soapMessage.createAttachmentPart(dh);
				soapMessage.addAttachmentPart(attachment);
			}
		}
		
		LOG.info("before calling  url: ={}" + url);
		SOAPMessage response;
		try {
			// Blocks the worker thread until the server answers; it must not run on the FX thread.
			response = soapConnection.call(soapMessage, url);
		} finally {
			// The zip has been sent or the call failed; either way it is no longer needed.
			tempFile.delete();
		}
		 LOG.info("sendSoapMessage ends with response: "+response);
		return response;
	}

	static String exception="";
	/**
	 * Static and shared: validateXml gives each file a new list, and sendRequest clears and
	 * appends to whichever list it finds.
	 */
	static List<String> schemaError;
	/**
	 * Created lazily by validateXml with FormNameSpaceContext, so the Form: prefix in the queries
	 * resolves.
	 */
	public static XPath xpath;
	
	/**
	 * Submits one file and reports the result on the row with the given index. There are three
	 * outcomes, each sent to the page through runLater: no connection gives the form.net.error
	 * text, a SOAP fault or exception gives showFault, and success gives showResults with the
	 * transaction id and ack number.
	 */
	public void sendRequest(final String index,final File formFile) {
		 LOG.info("sendRequest starts");
		 
		 if(FormUtil.isConnected()) {
		try {
			 // Depends on schemaError already existing, which validateXml creates.
			 schemaError.clear();
			SOAPMessage response = sendSoapMessage(formFile);
			SOAPBody resBody = response.getSOAPPart().getEnvelope().getBody();
			SOAPFault soapFault = resBody.getFault();
			LOG.info("Soap fault: "+soapFault);			
			if (soapFault != null) {
				faultString = soapFault.getFaultString();
				// A fault string containing "error." is treated as a config key, so a fault
				// "error.x" is shown as the value of property error.x.
				if(faultString!=null && faultString.indexOf("error.")!=-1) {
					faultString=FormConfigUtil.getConfigProperty(faultString);
				}
				 // Single quotes become double quotes before escapeJs, so the text shows with
				 // double quotes on the page.
				 final String error=faultString.replaceAll("'", "\"");
				 schemaError.add(error);
				 Platform.runLater(new Runnable() {
						public void run() {
							webServiceEngine.executeScript("showFault('"+index+"','"+escapeJs(error)+"','"+escapeJs(formFile.getName())+"');");
						}
					});
			} else {
				// Success reads the first Result and AckNo elements of the body; Result becomes
				// the transaction id.
				transactionId = resBody.getElementsByTagName("Result").item(0).getTextContent();
				ackNo = resBody.getElementsByTagName("AckNo").item(0).getTextContent();
				LOG.info("transactionId:" + transactionId + ",ackNo:" + ackNo);
				// Final copies let the Runnable read the values after the fields change for the
				// next file.
				final String result=transactionId, ack=ackNo;
				 Platform.runLater(new Runnable() {
						public void run() {
							webServiceEngine.executeScript("showResults('"+index+"','"+escapeJs(result)+"','"+escapeJs(ack)+"');");
						}
					});
			}
		} catch (Exception e) {
			LOG.error("Error in sendRequest: ", e);
			// Uses the message, or toString when the message is null; a "404Not Found" text is
			// swapped for the configured connection error.
			exception=(e.getMessage()==null ? e.toString() : e.getMessage()).replace("'","\"");
			if(exception.indexOf("404Not Found")!=-1) {
				exception=FormConfigUtil.getConfigProperty("error.connecting.to.server");
			}
			 schemaError.add(exception);
			 final String error=exception;
			 Platform.runLater(new Runnable() {
					public void run() {
						webServiceEngine.executeScript("showFault('"+index+"','"+escapeJs(error)+"','"+escapeJs(formFile.getName())+"');");
					}
				});
		}
		 }else {
			 Platform.runLater(new Runnable() {
					public void run() {
						webServiceEngine.executeScript("showFault('"+index+"','"+escapeJs(FormConfigUtil.getConfigProperty("form.net.error"))+"','"+escapeJs(formFile.getName())+"');");
					}
				});
		 }

	}

	/**
	 * Runs on the FX thread: disables submit and validate, shows the note, then validates a
	 * snapshot of FILE_MAP on a new thread with process 0 and returns at once; call turns the
	 * buttons back on when the thread finishes.
	 */
	public void startValidationTask() {
		LOG.info("startValidationTask starts");
		webServiceEngine.executeScript("toggleSubmit(true);");
		webServiceEngine.executeScript("toggleValidate(true);");
		webServiceEngine.executeScript("document.getElementById('note').style.display='block';");

		WebServiceUtilBulk util = new WebServiceUtilBulk();
		util.isUnderProcess=true;
		util.process = 0;
		util.fileMap=new LinkedHashMap<String, SchemaCheck>(FILE_MAP);
		util.setMainController(mainController);
		Thread utilThread = new Thread(util);
		utilThread.start();
		LOG.info("startValidationTask ends after starting thread: ={}" + utilThread);
	}

	/**
	 * For each file it parses the document, reads form name, assessment year and schema version by
	 * XPath, then reads PAN and name with XPath expressions taken from the config keys
	 * form.<name>.pan and form.<name>.name. For example, form name "X" evaluates the value of
	 * property form.X.pan. Errors are stored on each SchemaCheck, and a single runLater pushes
	 * every row to the page at the end.
	 */
	public void validateXml() throws Exception {
		 LOG.info("validateXml starts for filematp."+fileMap);
		long startTime = System.currentTimeMillis();
		try {
			 if(xpath==null) {
			 xpath=XPathFactory.newInstance().newXPath();
			 xpath.setNamespaceContext(new FormNameSpaceContext());
			 }

			for (String index : fileMap.keySet()) {
				
			// A fresh list per file lets each SchemaCheck keep its own errors; reusing one list
			// would mix errors across rows.
			schemaError = new ArrayList<String>();
			 SchemaCheck sc=fileMap.get(index);
			 File fileProcess = sc.getFormFile();
			Document document=FormCacher.getDocument(fileProcess);
			
			 String formName=(String)xpath.evaluate("//Form:Form_Details/Form:FormName", document, XPathConstants.STRING);
			 String asstYear=(String) xpath.evaluate("//Form:Form_Details/Form:AssessmentYear", document, XPathConstants.STRING);
			 String xmlSchemaVer=(String) xpath.evaluate("//Form:Form_Details/Form:SchemaVer", document, XPathConstants.STRING);
			 String panProp="form."+formName+".pan";
			 String nameProp="form."+formName+".name";
			 panProp=FormConfigUtil.getConfigProperty(panProp);
			 nameProp=FormConfigUtil.getConfigProperty(nameProp);
			 String pan=(String) xpath.evaluate(panProp, document, XPathConstants.STRING);
			 String name=(String) xpath.evaluate(nameProp, document, XPathConstants.STRING);
			 sc.setPan(pan);
			 sc.setName(name);
			 LOG.info("validateXml for file: "+fileProcess.getAbsolutePath()+" formName: "+formName);
			 LOG.info("asstYear: "+asstYear+" panProp: "+panProp+",pan: "+pan+",nameProp: "+nameProp+",name: "+name);
			 // FORM15CA is looked up with the fixed year label "Current A.Y" and flag Y, all
			 // others with N; because request is shared, after the loop it holds the last file's
			 // form name and flag.
			 if("FORM15CA".equals(formName)) {
				 asstYear="Current A.Y";
				 request.setNonAuditFlag("Y");
			 }else {
			 request.setNonAuditFlag("N");
			 }
			 request.setFormName(formName);
			// Outcomes in order: an unknown form/year pair gives form.or.asstYear.invalid;
			// savedraft="yes" in any case gives the save-draft message; FORM15CA below the minimum
			// schema version gives not-supported; otherwise schemeValidate's list replaces the
			// empty one.
			if(FormConfigUtil.isFormValidToFile(formName,asstYear)){
			 String ver=FormConfigUtil.getVersion(formName,asstYear);
			 // getAttribute returns "" when the attribute is absent, so a missing attribute counts
			 // as not a draft.
			 String saveDraft=document.getDocumentElement().getAttribute("savedraft");
			 LOG.info("saveDraft : "+saveDraft);
			 if(saveDraft==null || !saveDraft.equalsIgnoreCase("yes")) {
				 // Versions are compared as strings, character by character; a positive result
				 // means the file's version sorts before the configured minimum.
				 if("FORM15CA".equals(formName) && FormConfigUtil.getFormVersion("form15ca.schema.min").compareTo(xmlSchemaVer)>0) {
					 schemaError.add(FormConfigUtil.getConfigProperty("form.schema.version.not.supported"));
				 }else {
			 schemaError=FormCacher.schemeValidate(fileProcess.getAbsolutePath(),formName,asstYear,ver);
				 }
			 }else {
				 schemaError.add(FormConfigUtil.getConfigProperty("form.xml.save.draft"));
			 }
			}else {
				schemaError.add(FormConfigUtil.getConfigProperty("form.or.asstYear.invalid"));
			 }
			
			sc.setSchemaError(schemaError);
			}
			
			// Walks FILE_MAP on the FX thread and, for each row, sets PAN and name, adds each
			// error or the no-errors marker, then re-enables the validate button.
			Platform.runLater(new Runnable() {
				public void run() {
					for (String index : FILE_MAP.keySet()) {
						
					 SchemaCheck sc=FILE_MAP.get(index);
					 String pan=sc.getPan();
					 String name=sc.getName();
					 List<String> schemaError=sc.getSchemaError();
					 File fileProcess = sc.getFormFile();
						// A non-empty PAN or a non-empty name each lead to a setPanAndName call
						// with both values.
						if(pan!=null && pan.trim().length()!=0) {
							webServiceEngine.executeScript("setPanAndName('"+index+"','"+escapeJs(pan)+"','"+escapeJs(name)+"');");
						}
						if(name!=null && name.length()!=0) {
							webServiceEngine.executeScript("setPanAndName('"+index+"','"+escapeJs(pan)+"','"+escapeJs(name)+"');");
						}
						for(String error:schemaError) {
							error=error.replaceAll("'", "\"");
							LOG.info("set schema error for index: "+index+" error: "+error);
							webServiceEngine.executeScript("setSchemaErrors('"+index+"','"+escapeJs(error)+"','"+escapeJs(fileProcess.getName())+"');");
						}
						if(schemaError==null || schemaError.isEmpty()){
							webServiceEngine.executeScript("setNoSchemaErrors('"+index+"');");
						}
					}
					webServiceEngine.executeScript("document.getElementsByName('validate')[0].removeAttribute('disabled');");
				}
			});

		} catch (Exception e) {
			LOG.error("error in validate xml: ", e);
			throw e;
		}

		long endTime = System.currentTimeMillis();
		// The size logged is that of the list for the last file handled.
		LOG.info("validateXml ends with schema error size: "+schemaError.size()+": time taken: " + (endTime - startTime));

	}

	

	/**
	 * Reports on the static list, which holds the last file's errors; an empty list gives the
	 * configured no.schema.error text instead.
	 */
	public Object getSchemaErrors() {
		if (schemaError.isEmpty()) {
			return FormConfigUtil.getConfigProperty("no.schema.error");
		}
		return schemaError;

	}
	
	/**
	 * Adds chosen files after the existing rows, numbering from the page's last serial number and
	 * skipping any file whose absolute path is already in FILE_MAP. For example, with SN "3" and
	 * two new files the keys are "4" and "5"; if the first is a duplicate, the second still gets
	 * "5".
	 */
	public void addMoreFiles() {
		try {
			LOG.info("addMoreFiles starts webServiceEngine:"+webServiceEngine);
			 openFileDialog();
			 
			 
			if(formFile!=null) {
				webServiceEngine.executeScript("toggleSubmit(true);");
				String lastSerialNo=(String)webServiceEngine.executeScript("getFileSN()");
				// parseInt throws when the page gives no number, and the catch below only logs it.
				int totalFileCount= Integer.parseInt(lastSerialNo);
				
				LOG.info("addMoreFiles SN "+lastSerialNo);
				for(int i=0;i<formFile.size();i++) {
					 File file=formFile.get(i);
					 int tempCount=totalFileCount+i+1;
					 boolean reapeat=false;
					 for(String mapFile:FILE_MAP.keySet()) {
						 if(FILE_MAP.get(mapFile).getFormFile().getAbsolutePath().equals(file.getAbsolutePath())) {
							 reapeat=true;
							 break;
						 }
					 }
					 if(!reapeat) {
						 SchemaCheck sc=new SchemaCheck();
						 sc.setFormFile(file);
					FILE_MAP.put(Integer.toString(tempCount),sc);
					 String fileName=file.getName();
					 webServiceEngine.executeScript("setFormFile('"+tempCount+"','"+escapeJs(fileName)+"')");
					 }
				}
			}
		} catch (Exception e) {
			LOG.error("browse error",e);
		}
	}
	/**
	 * Replaces the whole list: FILE_MAP is cleared before the dialog opens, so cancelling leaves
	 * it empty. Rows are keyed 1..n; with at least one file, browse is disabled and add/delete
	 * enabled.
	 */
	public void browse() {
		try {
			FILE_MAP.clear();
			LOG.info("Browse starts webServiceEngine:"+webServiceEngine);
			 openFileDialog();
				
			if(formFile!=null) {
				for(int i=0;i<formFile.size();i++) {
					 File file=formFile.get(i);
					 int tempCount=i+1;
					 SchemaCheck sc=new SchemaCheck();
					 sc.setFormFile(file);
					FILE_MAP.put(Integer.toString(tempCount),sc);
					 String fileName=file.getName();
					 webServiceEngine.executeScript("setFormFile('"+tempCount+"','"+escapeJs(fileName)+"')");
				}
				webServiceEngine.executeScript("document.getElementById('showXmls').style.display='block';");
				if(FILE_MAP.size()>0) {
					webServiceEngine.executeScript("document.getElementById('browseFile').disabled=true;");
					webServiceEngine.executeScript("document.getElementById('addMoreFiles').removeAttribute('disabled');");
					webServiceEngine.executeScript("document.getElementById('deleteFiles').removeAttribute('disabled');");
				}
			}
		} catch (Exception e) {
			LOG.error("browse error",e);
		}
	}
	
	
	static DocumentBuilderFactory dbf = DocumentBuilderFactory
			.newInstance();
	
	/**
	 * Set by validateDSC on the page-facing instance and copied into the submit worker; null means
	 * messages go unsigned.
	 */
	private SignerUtil signerUtil;

	

	/**
	 * Clears both FILE_MAP and the page rows.
	 */
	public void delete() {
		
		LOG.info("delete starts");
		FILE_MAP.clear();
		webServiceEngine.executeScript("clearFiles()");
		
		
		LOG.info("delete ends");
	}
	/**
	 * clearCheckedFiles returns a JS array of the checked row keys, and each is removed from
	 * FILE_MAP; once the map is empty the page controls go back to their starting state.
	 */
	public void deleteFiles() {
		
		LOG.info("delete starts");
		
		JSObject jsObject= (JSObject)webServiceEngine.executeScript("clearCheckedFiles()");
		
		// The JS array's length arrives as an Integer through JSObject.
		int rowLength=(Integer)jsObject.getMember("length");
		
		for(int i=0;i< rowLength;i++){
			String fileKey=(String) jsObject.getSlot(i);
			FILE_MAP.remove(fileKey);
		}
		if(FILE_MAP.size()==0) {
		webServiceEngine.executeScript("document.getElementById('showXmls').style.display='none'");
		webServiceEngine.executeScript("document.getElementById('browseFile').removeAttribute('disabled');");
		webServiceEngine.executeScript("document.getElementById('addMoreFiles').disabled=true;");
		webServiceEngine.executeScript("document.getElementById('deleteFiles').disabled=true;");
		webServiceEngine.executeScript("document.getElementById('all').checked=false;");
		webServiceEngine.executeScript("document.getElementById('note').style.display='none';");
		}
		
	}

	/**
	 * Runs on the worker thread. For process 1 it calls init and sends each file in fileMap order,
	 * then shows form.submitted even when single files failed, since sendRequest handles its own
	 * errors. For process 0 it validates. Any exception thrown here becomes an error dialog, and
	 * the buttons are always re-enabled last.
	 */
	@Override
	protected Void call() throws Exception {

		long startTime = System.currentTimeMillis();

		try {
			
			if (process == 1) {
				init();
				LOG.info("Thread call starts FILE_MAP size: ="+fileMap.size());
				
				isUnderProcess=true;
				for(String index:fileMap.keySet()) {
					
					File file=fileMap.get(index).getFormFile();
					if(signerUtil!=null) {
					}
					sendRequest(index,file);
				}
				Platform.runLater(new Runnable() {
					public void run() {
						mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("form.submitted"), false);
					}
				});
			}  else if (process == 0) {
				validateXml();
			}

		} catch (Exception e) {
			LOG.error("Error in call function", e);
			Platform.runLater(new Runnable() {
				public void run() {
					mainController.generateErrorDialog("Error at cliet side: " + e.getMessage(), true);
				}
			});
		}

		long endTime = System.currentTimeMillis();
		LOG.info("Thread call ends : time taken: " + (endTime - startTime));

		Platform.runLater(new Runnable() {
			public void run() {
				webServiceEngine.executeScript("toggleSubmit(false);");
				webServiceEngine.executeScript("toggleValidate(false);");
			}
		});
		 
		return null;
	}

	/**
	 * Does nothing unless the request's DSC flag is "Y", so setDscFlag must be called first. A
	 * checked typeOfDsc box loads the chosen pfx file with the keystoreKey password; otherwise it
	 * uses the USB token the page selected. Either way the cert chain goes into the request.
	 */
	public void validateDSC()throws Exception {
		String dscFlag = request.getDscFlag();
		if (dscFlag.equals("Y")) {
			String keyPass = (String) webServiceEngine.executeScript("document.getElementsByName('keystoreKey')[0].value");
			boolean usbTokenStatus=(Boolean) webServiceEngine.executeScript("document.getElementsByName('typeOfDsc')[0].checked");
			
			
			if(usbTokenStatus==true) {
			signerUtil = new SignerUtil();
			signerUtil.intCertChain(new FileInputStream(pfxFile), keyPass);
			setCertChain(signerUtil.getCertChain());
			LOG.info("certChain: "+signerUtil.getCertChain());
			}
			else {
				signerUtil =new SignerUtil();			
				
				String aliasKey=(String) webServiceEngine.executeScript("getTokenAlial()");
				
				// getTokenAlial gives a position as a string, so "1" picks the second key of
				// tokens, in the same order checkUsbToken listed the rows; this needs
				// checkUsbToken to have filled tokens.
				String alias=(String)tokens.keySet().toArray()[Integer.parseInt(aliasKey)];
				
				UsbTokenModel usbTokenModel=tokens.get(alias);
				
				LOG.info("usbTokenModel :- "+usbTokenModel);
				
				signerUtil.intCertChainUsbToken(UsbTokenUtil.keyStore,alias);
				setCertChain(signerUtil.getCertChain());
			}
			
			
		}
		
	}
	/**
	 * Boolean wrapper for the page: any exception from validateDSC is logged and gives false.
	 */
	public boolean validateDSCHtml() {
		boolean flag=false;
		try {
			validateDSC();
			flag=true;
		} catch (Exception e) {
			LOG.error("validateDSCHtml,",e);
		}
		return flag;
	}
	
	/**
	 * Set before loading, so tokens are read at most once per instance, even when that one read
	 * fails.
	 */
	boolean usbTokenLoaded=false;
	Map<String, UsbTokenModel> tokens;
	File initDirectory;
	/**
	 * Reads the USB token data and adds one page row per token, keyed by the map key that
	 * validateDSC later indexes into.
	 */
	public void checkUsbToken() {
		LOG.info("checkUsbToken starts");
		if(usbTokenLoaded) {
			return ;
		}
		usbTokenLoaded=true;
    	try {
			 tokens=UsbTokenUtil.getUsbTokenData();
			for(String key:tokens.keySet()) {
				UsbTokenModel token=tokens.get(key);
				System.out.println("token :- "+ token.toString());
				System.out.println("key :- "+key);
				webServiceEngine.executeScript("setUsbToken('"+escapeJs(key)+"','"+escapeJs(token.getIssuedBy())+"','"+escapeJs(token.getIssuedTo())+"','"+escapeJs(token.getValidForm())+"','"+escapeJs(token.getValidTill())+"')");
			}
		}
		catch (Exception e) {
			LOG.error("checkUsbToken",e);
		}
	}
/**
 * Checks the DSC first; on failure it shows a dialog (invalid.dsc.password when the message
 * mentions BadPaddingException) and calls only toggleSubmit(false) before returning. On success it
 * submits a snapshot of FILE_MAP on a new thread with process 1 and this instance's signer.
 */
public void startWebseviceTask(){
		
		
		LOG.info("startWebseviceTask starts");
		webServiceEngine.executeScript("toggleSubmit(true);");
		
			webServiceEngine.executeScript("toggleValidate(true);");
			try {
				validateDSC();
			} catch (Exception e) {
				String msg=e.getMessage();
				if(msg!=null && msg.indexOf("javax.crypto.BadPaddingException")!=-1) {
					mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("invalid.dsc.password"), true);
				}else {
					mainController.generateErrorDialog(e.getMessage(), true);
				}
				LOG.error("startWebseviceTask",e);
				webServiceEngine.executeScript("toggleSubmit(false);");
				return ;

			}
			
			
		WebServiceUtilBulk util = new WebServiceUtilBulk();
		util.isUnderProcess=true;
		util.process = 1;
		util.fileMap=new LinkedHashMap<String, SchemaCheck>(FILE_MAP);
		util.setMainController(mainController);
		util.signerUtil=signerUtil;
		Thread utilThread = new Thread(util);
		utilThread.start();
		LOG.info("startWebseviceTask ends after starting thread: ={}" + utilThread);
	}
	/**
	 * Lets the user pick a .pfx or .p12 file through the controller and shows its name, or clears
	 * the label when nothing is picked.
	 */
	public void keyStoreFile() {
		pfxFile=mainController.openFileDialog(false,".pfx,.p12", null); 
		
		if(pfxFile!=null) {
			webServiceEngine.executeScript("document.getElementById('pfxVal').textContent='"+escapeJs(pfxFile.getName())+"';");
		}else {
			webServiceEngine.executeScript("document.getElementById('pfxVal').innerHTML='';");
		}
	}
	
	private static String escapeJs(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '<': sb.append("\\u003c"); break;
			case '>': sb.append("\\u003e"); break;
			default:
				if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Uses the platform default charset to turn the hex text into bytes before decoding.
	 */
	public static void hexWriteToFile(String hexStr, String fileToWrite) throws Exception {
		FileOutputStream fos = new FileOutputStream(new File(fileToWrite));
		fos.write(decode(hexStr.getBytes()));
		fos.close();
	}
	// Converts ASCII hex digit pairs into the bytes they represent.
	public static byte[] decode(byte[] data) {
        // Each pair of input bytes gives one output byte; an odd length reads past the end on the
        // last pair and throws ArrayIndexOutOfBoundsException.
        byte[] result = new byte[data.length / 2];
        for (int i = 0, j = 0; i < data.length;) {
            int high = data[i++];
            int low = data[i++];

            high = (high >= '0' && high <= '9') ? high - '0'
                    : (high >= 'A' && high <= 'F') ? high - 'A' + 10
                            : (high >= 'a' && high <= 'f') ? high - 'a' + 10 : -1;
            if (high == -1) {
                throw new IllegalArgumentException("Invalid hex digit: " + data[i - 2]);
            }
            low = (low >= '0' && low <= '9') ? low - '0'
                    : (low >= 'A' && low <= 'F') ? low - 'A' + 10
                            : (low >= 'a' && low <= 'f') ? low - 'a' + 10 : -1;
            if (low == -1) {
                throw new IllegalArgumentException("Invalid hex digit: " + data[i - 1]);
            }
            // For example, "4A" gives high 4 and low 10, so 4*16+10 = 74; "ff" gives 255, stored
            // as byte -1.
            result[j++] = (byte) ((high << 4) + low);
        }
        return result;
    }
	
	public MainController getMainController() {
		return mainController;
	}

	/**
	 * Writes the static field, so every instance, including workers already running, sees the new
	 * controller.
	 */
	public void setMainController(MainController mainController) {
		WebServiceUtilBulk.mainController = mainController;
	}

	public WebEngine getWebServiceEngine() {
		return webServiceEngine;
	}

	public void setWebServiceEngine(WebEngine webServiceEngine) {
		WebServiceUtilBulk.webServiceEngine = webServiceEngine;
	}

	public void selectAllFiles(){
		LOG.info("Inside selectAllFiles");
		webServiceEngine.executeScript("selectAllFiles()");
	}
	
	/**
	 * Stores the chosen files in the static formFile, which is null when cancelled, and remembers
	 * the first file's folder as the starting folder for the next dialog.
	 */
	public void openFileDialog() {
		FileChooser fileChooser = new FileChooser();

		// Set extension filter
		FileChooser.ExtensionFilter extFilter = null;

		extFilter = new FileChooser.ExtensionFilter("ZIP file (.xml)", "*.xml");

		fileChooser.getExtensionFilters().add(extFilter);
		fileChooser.setInitialDirectory(initDirectory);
		fileChooser.setTitle("Open Form(XML) File.");
		formFile = fileChooser.showOpenMultipleDialog(null);
		
		if(formFile!=null && !formFile.isEmpty()) {
			if(formFile.get(0).getParentFile().isDirectory()) {
				initDirectory=formFile.get(0).getParentFile();
			}
		}
		
	}

	/**
	 * These setters write to the shared request, so each value stays in effect for every later
	 * submission until it is set again.
	 */
	public void setUserId(String userId) {
		request.setUserId(userId);
	}

	public void setDscFlag(String dscFlag) {
		request.setDscFlag(dscFlag);
	}

	public void setCertChain(String certChain) {
		request.setCertChain(certChain);
	}


	
	public void setFormName(String formName) {
		request.setFormName(formName);
	}
	
	public void setAsstYear(String asstYear) {
		request.setAsstYear(asstYear);
	}
	
	public void setNonAuditFlag(String auditFlag) {
		request.setNonAuditFlag(auditFlag);
	}
	
	public void setPassword(String password) {
		request.setPassword(password);
	}
	
	public void setDob(String dob) {
		request.setDob(dob);
	}

}
