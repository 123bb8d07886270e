/*
 * Runs as a JavaFX Task that sends a request over SOAP to the configured web service and fills the
 * controller's CA user list from the reply. call() first runs init, which builds the shared
 * connection, URL and JAXB contexts once per class. It then runs sendRequest, which marshals the
 * static getCARequest into a SOAP body and posts it. Faults and exceptions are recorded in
 * schemaError and shown as the controller's error text. Every UI change goes through
 * Platform.runLater because the network call runs on the worker thread, and the static controller
 * must be set before the task runs.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.GetCARequest;
import com.tcs.efiling.form.config.GetCAResponse;
import com.tcs.efiling.form.config.Logger;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.text.Font;
import javafx.stage.StageStyle;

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

public class GetCAUtil extends Task<Void> {

	static final Logger LOG = Logger.getLogger(GetCAUtil.class);
	static SOAPConnectionFactory soapConnectionFactory;
	static SOAPConnection soapConnection;
	static JAXBContext getCAContent = null;
	static String url = "";
	String faultString;
	public static SubmitFORMDialogController controller;
	static MainController mainController;
	
	
    static JAXBContext responseContext;

    /**
     * Shared by all instances; whatever it holds when sendRequest runs is what gets sent.
     */
    public static GetCARequest getCARequest = new GetCARequest();

    /**
     * Cleared at the start of each request, so it holds only that request's fault or exception
     * message.
     */
    static List<String> schemaError = new ArrayList<String>();

    /**
     * Guarded by soapConnectionFactory being null, so setup runs once and later tasks reuse the
     * same connection, URL and contexts. Exceptions are logged, not thrown.
     */
    public static void init() {
		try {
			if (soapConnectionFactory == null) {
				soapConnectionFactory = SOAPConnectionFactory.newInstance();
				soapConnection = soapConnectionFactory.createConnection();
				url = FormConfigUtil.getConfigProperty("webservice.url");
				getCAContent = JAXBContext.newInstance(GetCARequest.class);
                                responseContext = JAXBContext.newInstance(GetCAResponse.class);
			}
		} catch (Exception e) {
			LOG.error("Exception in init", e);
		}
	}

	/**
	 * Builds an empty SOAP message, marshals obj straight into its body, logs it and makes a
	 * blocking call to url on the shared connection. init must have run first.
	 */
	public static SOAPMessage sendSoapMessage(JAXBContext context, Object obj) throws Exception {
		MessageFactory messageFactory = MessageFactory.newInstance();
		SOAPMessage request = messageFactory.createMessage();
		SOAPPart soapPart = request.getSOAPPart();
		SOAPEnvelope envelope = soapPart.getEnvelope();
		SOAPBody soapBody = envelope.getBody();
		Marshaller marshaller = context.createMarshaller();
		marshaller.marshal(obj, soapBody);
		CommonUtil.writeSoapToLog(LOG, request);
		LOG.info("url:" + url);
		return soapConnection.call(request, url);
	}
        
    public void sendRequest() {
        LOG.info("sendRequest starts");
        List<String> caUserIds = new ArrayList<String>();
		try {
			schemaError.clear();
            SOAPMessage response = sendSoapMessage(getCAContent, getCARequest);
            SOAPBody resBody = response.getSOAPPart().getEnvelope().getBody();
            CommonUtil.writeSoapToLog(LOG, response);
			SOAPFault soapFault = resBody.getFault();
			LOG.info("Soap fault: " + soapFault);
			// For a fault, the actor, code and string are joined with <br/> into one schemaError
			// entry, while only the fault string is shown to the user.
			if (soapFault != null) {
				String faultActor = soapFault.getFaultActor();
				faultString = soapFault.getFaultString();
				String faultCode = soapFault.getFaultCode();
				String error = "FaultActor: " + faultActor + "<br/>" + "FaultCode: " + faultCode + "<br/>" + "Fault: " + faultString;
				schemaError.add(error);
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						controller.setErrorText(faultString);
					}
				});
			} else {
				// Unmarshals the first child of the body as the response, and collects each CA
				// user's id in order.
				Node caNode = resBody.getFirstChild();
				GetCAResponse getCAResponse = (GetCAResponse) responseContext.createUnmarshaller().unmarshal(caNode);
                                
				for (int i=0;i<getCAResponse.getCaUsers().size();i++){
                     caUserIds.add(getCAResponse.getCaUsers().get(i).getUserId());
                                        }
				// The ids are appended to the combo box's existing items, and a popup then shows a
				// configured message. Any failure while doing this goes to mainController's error
				// dialog.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						try {
							controller.getCaUserId().getItems().addAll(caUserIds);
                            NewFormDialog myDialog = new NewFormDialog(null, true, "IMPORTANT !!!","PopUp.fxml");
							PopUpController popUpStartController = (PopUpController) myDialog.getController();
							popUpStartController.setMyDialogStage(myDialog);
                                                        popUpStartController.setJavascript("");
                                                        popUpStartController.decorate(StageStyle.DECORATED);
                                                        popUpStartController.getMsgText().setFont(new Font(14));
							popUpStartController.showDialogMin(FormConfigUtil.getConfigProperty("form.get.ca.list.mesg"));
						} catch (Exception e) {
                            LOG.error("errori ", e);
							mainController.generateErrorDialog(e.getMessage(), true);
						}
					}
				});
			}
			// Progress is set to 1 after both the fault and the success branch, but not when an
			// exception is thrown.
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					controller.getProgress().setProgress(1);
				}
			});
		} catch (Exception e) {
			LOG.error("Error in sendRequest: ", e);
			schemaError.add(e.getMessage());
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					controller.setErrorText(e.getMessage());
				}
			});
		}
	}

    public GetCARequest getGetCARequest() {
        return getCARequest;
    }

    /**
     * Both accessors work on the static field, so setting it through one instance changes the
     * request for every GetCAUtil.
     */
    public void setGetCARequest(GetCARequest getCARequest) {
        GetCAUtil.getCARequest = getCARequest;
    }

    /**
     * sendRequest handles its own exceptions, so the task finishes normally even when the request
     * fails.
     */
    @Override
    protected Void call() throws Exception {
		init();
		sendRequest();
		return null;
	}

}
