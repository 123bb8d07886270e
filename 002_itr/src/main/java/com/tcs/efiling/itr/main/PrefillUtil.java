/*
 * Sends one SOAP prefill request and copies the returned values into the ITR form shown in a
 * WebEngine. Each PrefillUtil is a JavaFX Task started on a plain thread, and call() times
 * sendRequest(). sendRequest() marshals the shared PrefillRequest into a SOAP body, posts it to
 * the configured URL, flattens the PrefillXML reply into XML_VALUES through collectXmlValues, and
 * pushes those values into the page on the JavaFX thread. The connection, JAXB context, request
 * and value map are static, so every instance shares them.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;
import com.tcs.efiling.itr.config.PrefillRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.web.WebEngine;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PrefillUtil extends Task<Void>{

	private static final Logger LOG = Logger.getLogger(PrefillUtil.class);

	/**
	 * Created once in the static block. A failure there is only logged and leaves these null, so
	 * the later call throws and takes the error path in sendRequest.
	 */
	static SOAPConnectionFactory soapConnectionFactory;
	static SOAPConnection soapConnection ;

	static String url = "";

	String xml;

	MainController mainController;

	PrefillItrDialogController prefillController;

	File itrFile;

	String error;

	String result = "";
	File pfxFile;

	Node itrNode;

	WebEngine itrEngine;

	static JAXBContext prefillContext = null;

	/**
	 * One request object serves the whole class; each constructor call overwrites its fields, so
	 * the values sent are those of the latest construction.
	 */
	static PrefillRequest prefillRequest = new PrefillRequest();
	/**
	 * Maps a form field name to every value found for it, in document order.
	 */
	static Map<String, List<String>> XML_VALUES;

	static {
		init();
		XML_VALUES  = new HashMap<String, List<String>>();
	}

	public PrefillUtil() {

	}

	/**
	 * Writes into the shared static request, not into fields of this instance.
	 */
	public PrefillUtil(String userId, String password, String dob, String itr, String asstYear, String addrFlag) {
		prefillRequest.setUserId(userId);
		prefillRequest.setPassword(password);
		prefillRequest.setDob(dob);
		prefillRequest.setItr(itr);
		prefillRequest.setAsstYear(asstYear);
		prefillRequest.setAddrFlag(addrFlag);
	}

	public static void init() {
		try {
			soapConnectionFactory = SOAPConnectionFactory.newInstance();
			soapConnection = soapConnectionFactory.createConnection();
			url =  ITRConfigUtil.getConfigProperty("webservice.url");
			prefillContext = JAXBContext.newInstance(PrefillRequest.class);
			LOG.info("webservie url: "+url);
		} catch(Exception e) {
			LOG.error("Error in init",e);
		}
	}



	@Override
	protected Void call() throws Exception {
		try {
			LOG.info("call starts ");
			long time1 = System.currentTimeMillis();
			sendRequest();
			long time2 = System.currentTimeMillis();
			LOG.info("call ends Time taken:" + (time2 - time1));
		}catch(Exception e) {
			LOG.error("Error in call", e);
		}
		return null;
	}

	// Escapes a value for use inside a single-quoted JavaScript string
	private static String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; it's becomes it\'s.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}


	public void sendRequest() {
		LOG.info("sendRequest starts");
		try { 
			MessageFactory messageFactory = MessageFactory.newInstance();
			SOAPMessage request = messageFactory.createMessage();
			SOAPPart soapPart = request.getSOAPPart();

			// SOAP Envelope
			SOAPEnvelope envelope = soapPart.getEnvelope();

			// SOAP Body
			SOAPBody soapBody = envelope.getBody();
			Marshaller marshaller = prefillContext.createMarshaller();
			marshaller.marshal(prefillRequest, soapBody);
						
			SOAPMessage response = soapConnection.call(request, url);		
			
			CommonUtil.writeSoapToLog(LOG, response);

			SOAPBody resBody = response.getSOAPPart().getEnvelope().getBody();
			
			SOAPFault soapFault = resBody.getFault();
			
			LOG.info("Soap fault: "+soapFault);
			// A fault only shows its fault string in the dialog and stops the bar, and the dialog
			// stays open.
			if(soapFault != null) {
				soapFault.getFaultActor();			
				String errorMsg = soapFault.getFaultString();			
				soapFault.getFaultCode();
				error = errorMsg;
				
	        	Platform.runLater(new Runnable() {
			          @Override
			          public void run() {
			        	  prefillController.progress.setProgress(1f);
			        	  prefillController.errorText.setText(error);
			          }
		        });				
			} else {
				itrNode = resBody.getElementsByTagName("PrefillXML").item(0);

				// Clearing first keeps values from an earlier reply out of this one.
				XML_VALUES.clear();
				// The path starts at "ITR" and leaves out the PrefillXML element's own name, so a
				// child named "PAN" is looked up as "ITR/PAN".
				collectXmlValues(itrNode, "ITR");

				LOG.info("XML_VALUES: "+XML_VALUES);

				Platform.runLater(new Runnable() {
					@Override
					public void run() {

						itrEngine.executeScript("deleteRowsPrefill('"+mainController.itrName+"')");

						for(String key: XML_VALUES.keySet()) {

							List<String> vals = XML_VALUES.get(key);
							for(int i = 0;i < vals.size(); i++) {
								String val = vals.get(i);
								try {
									// For keys holding "[0]", the i-th value goes to row i: a key
									// "t[0].amt" with three values sets t[0].amt, t[1].amt and
									// t[2].amt. Other keys receive each value in turn under the
									// same key.
									if(key.indexOf("[0]") != -1) {
										itrEngine.executeScript("setValues('"+key.replace("[0]", "["+i+"]")+"','"+escapeJs(val)+"','0')");
									}else {
										itrEngine.executeScript("setValues('"+key+"','"+escapeJs(val)+"','0')");
									}
								} catch(Exception e) {
									LOG.error("Error setting "+key+" val:"+val);
								}
							}

						}

						itrEngine.executeScript("prefill();");
						prefillController.progress.setProgress(1f);
						prefillController.cancel();
						mainController.generateErrorDialog(ITRConfigUtil.getConfigProperty("msg.prefill.success"),false);
						LOG.info("Prefill done successfully");
					}
				});
			}

		} catch(Exception e) {
			LOG.error("Error in sendRequest: ",e);

			// The runnable captures the exception, and it resets the bars and closes the dialog on
			// the JavaFX thread.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					mainController.getVaidationBar().setProgress(1f);
					LOG.error("Exception in submit: ", e);	
					ErrorDialogController errorDialogController = mainController.generateErrorDialog(ITRConfigUtil.getConfigProperty("error.prefill"), true);
					errorDialogController.setType(1);
					prefillController.progress.setProgress(1f);
					prefillController.cancel();
				}
			});	

		}

		LOG.info("sendrequest ends");
	}

	/**
	 * Walks the DOM depth-first, building a slash-separated path from the given prefix and each
	 * child's name with any namespace prefix cut, so "ns2:PAN" adds "/PAN". Text nodes are not
	 * descended into.
	 */
	public static void collectXmlValues(Node node, String nodeName) {
		if(node.getNodeType() != Node.TEXT_NODE) {
			NodeList nodeList = node.getChildNodes();
			Node nodeTemp = null;
			int nodeCount = nodeList.getLength();

			for(int i = 0 ;i < nodeCount ; i++ ) {
				nodeTemp = nodeList.item(i);

				String name = nodeTemp.getNodeName();
				if(name.contains(":"))
					name = name.substring(name.lastIndexOf(":") + 1);

				if(nodeTemp.getNodeType() != Node.TEXT_NODE)
					collectXmlValues(nodeTemp, nodeName+"/"+name);
			}
		}

		// An element with no child or a single child node counts as a value holder and its text is
		// recorded; elements with more children only pass their path on.
		if(node != null && node.getNodeType() == Node.ELEMENT_NODE && node.getChildNodes().getLength() <= 1) {
			String fieldName = ValidationCacher.XPATH_TO_FIELD.get(nodeName); 
			String val = node.getTextContent();
			// ISO dates are turned into the form's day-first style, so "2019-04-01" becomes
			// "01/04/2019".
			if(val.matches("^[0-9]{4}(-)[0-9]{2}(-)[0-9]{2}$")) {
				val = val.substring(8) + "/" + val.substring(5, 7) + "/" + val.substring(0, 4);
			}
			LOG.debug("fieldname: "+fieldName + ",nodeName: "+nodeName+",val: "+val);			
			// Paths that have no entry in ValidationCacher.XPATH_TO_FIELD are dropped.
			if(fieldName != null ) {
				if(XML_VALUES.containsKey(fieldName)) {
					List<String> oldList = XML_VALUES.get(fieldName);
					oldList.add(val);					
				} else {
					List<String> newList = new ArrayList<String>();
					newList.add(val);
					XML_VALUES.put(fieldName, newList);
				}
			}


		}
	}

	public MainController getMainController() {
		return mainController;
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
	}

	public PrefillItrDialogController getPrefillController() {
		return prefillController;
	}

	public void setPrefillController(PrefillItrDialogController prefillController) {
		this.prefillController = prefillController;
	}

	public WebEngine getItrEngine() {
		return itrEngine;
	}

	public void setItrEngine(WebEngine itrEngine) {
		this.itrEngine = itrEngine;
	}


}
