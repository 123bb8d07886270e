/*
 * Runs the JavaFX dialog that collects login details, digital signature settings and, for some
 * forms, PAN and revision details, then sends the form file held by the static MainController on a
 * background thread. initialize copies the form name, assessment year and version from
 * MainController. Through FormConfigUtil lookups these values decide which rows are enabled,
 * disabled or hidden, and the FXML handlers toggle rows as the user picks options. submit runs
 * validateParam, signs through validateDSCKey when a signature is needed, fills
 * WebServiceUtilSingle's shared static requests in initWebRequest, and starts that runner with
 * this controller in its static field. fetchCA takes a shorter path through validateCAParam and
 * GetCAUtil's static request, and setMainController must run before the FXML loader calls
 * initialize.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.FormUploadRequest;
import com.tcs.efiling.form.config.GetCARequest;
import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.form.config.SubmitFORMRequest;
import com.tcs.efiling.form.config.UsbTokenModel;
import com.tcs.efiling.form.config.UsbTokenUtil;

import java.io.FileInputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;

public class SubmitFORMDialogController implements Initializable {

	final static Logger LOG = Logger.getLogger(SubmitFORMDialogController.class);
	
	/**
	 * Set through setMainController's sibling setMyDialogStage by whoever opens the dialog; cancel
	 * hides this stage and needs it set.
	 */
	private Stage myDialogStage;
	
	private WebEngine itrEngine;
	/**
	 * One shared instance for the class; validateDob parses and then re-formats with it, so the
	 * pattern here fixes the only date layout the dialog accepts.
	 */
	public static final SimpleDateFormat DD_MM_YY_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	@FXML
	TextField userId;

	@FXML
	private TextField caPanText;
	@FXML
	private TextField asPanTextId;
	@FXML
	TextField password;

	@FXML
	TextField dob;
	
	@FXML
	private ComboBox caUserId;
	
	@FXML
	Text itr;

	@FXML
	Text asstYear;

	@FXML
	Text userPan;

	@FXML
	Text verifPan;

	@FXML
	ToggleGroup radioGroup;

	@FXML
	Button selectCerFile;
	
	@FXML 
	Button fetchCAButton;

	@FXML
	TextField passkey;

	@FXML
	Label label1;

	@FXML
	Label lavel2;

	@FXML
	HBox radioHbox;

	@FXML
	RadioButton radioYes;

	@FXML
	RadioButton radioNo;

	@FXML
	HBox keyFileHbox;
	
	@FXML
	GridPane gridpane2;
	
	@FXML
	Text errorText;	
	
	@FXML
	ProgressBar progress;
	
	@FXML
	HBox pfxHbox;
	
	@FXML
	HBox caUserLabelHbox;	
	
	@FXML
	HBox radioHboxLabel;

	@FXML
	HBox keyHbox;

	@FXML
	HBox key2Hbox;
	
	@FXML
	HBox sec44ABHbox;

	@FXML
	HBox sec44ABcheckHbox;	

	@FXML
	HBox dscTypeHbox;
	
	@FXML
	CheckBox sec44AB;
	
	@FXML
	Button submit;
	
	@FXML
	HBox dscTypeLabel;

	@FXML
	HBox usbtokenLabelHbox;
	
	@FXML
	HBox usbtokenComboHbox;

	@FXML
	HBox reasonHbox;
	
	@FXML
	HBox descHbox;
	
	@FXML
	HBox caUserComboHbox;	
	
	@FXML
	ComboBox usbCombo;

	@FXML
	ComboBox filingTypeCombo;

	@FXML
	VBox reasonBoxId;
		
	@FXML
	private TextArea descId;	
	
	@FXML
	private CheckBox reason1Type;	
	
	@FXML
	private CheckBox reason2Type;	
	
	@FXML
	private CheckBox reason3Type;
	
	@FXML
	private CheckBox reason4Type;
	
	@FXML
	RadioButton pfxtype;
	
	@FXML
	RadioButton usbToken;
	
	@FXML
	FlowPane mainFlowPane;
	
	@FXML
	Text keyFile;
	
	/**
	 * Static, so it must be set through setMainController before the FXML loader builds this
	 * controller, because initialize reads from it right away.
	 */
	private static MainController mainController;
	
	/**
	 * Copied from mainController in initialize, and every FormConfigUtil lookup in this class keys
	 * on it, so all the show, hide and validate choices depend on it.
	 */
	String itrNameVar;
	
	String asstYearVar;
	
	String versionVar;
		
	@SuppressWarnings("unchecked")
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		LOG.info("initialize submit itr starts");
		try {
			
			// These three values have to be read before addKeyEvent and the hide methods run,
			// since those branch on the form name and assessment year.
			itrNameVar = mainController.getItrName();
			asstYearVar = mainController.getAsstYear();
			versionVar = mainController.getVersion();
			
			FormCacher.initDoc(mainController.outputFileSubmit.getAbsolutePath());
			asstYear.setText(asstYearVar);
			
			// Drops the first four characters for display, so a name such as "FORM15CA" is shown
			// as "15CA".
			itr.setText(itrNameVar.substring(4));
						
			addKeyEvent();
						
			// The order matters: hideYesNoDsc runs last so that, for forms in the DSC-mandatory
			// map, it re-enables the DSC type row that hideDscRelated may have just disabled.
			hideDscRelated();
			
			initUsbTokens();
			
			hideReasonRelated();
			
			hideFecthCA();
			
			hideYesNoDsc();
			
			
			LOG.info("initialize ends");
		} catch (Exception e) {
			LOG.error("initialize error ", e);	
			mainController.generateErrorDialog("Error in submit,Please click submit again. ",true);
		}
		
	}
	
	private void initUsbTokens(){
		
		try {
			// Each key of the token map becomes one combo entry, and validateDSCKey later passes
			// the chosen entry as the key-store alias.
			Map<String,UsbTokenModel> tokens = UsbTokenUtil.getUsbTokenData();
			@SuppressWarnings("rawtypes")
			Iterator it = tokens.keySet().iterator();
			String key = null;
			while(it.hasNext()){
				key = (String) it.next();
				usbCombo.getItems().add(key);
			}
			
			usbCombo.getSelectionModel().selectFirst();
		
		} catch (Exception e) {
			LOG.error("initUsbTokens error",e);
		}
	}

	/**
	 * Installs input filters on the dialog's text fields. Calling setText inside a text listener
	 * fires the listener again with the new value, which is how a rejected edit snaps back to the
	 * old text.
	 */
	private void addKeyEvent() {
		userId.focusedProperty().addListener(new ChangeListener<Boolean>() {
    	    @Override
    	    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
    	        try {
    	            // Upper-cases the whole ID whenever focus enters or leaves the field.
    	            userId.setText(userId.getText().toUpperCase());
    	        } catch (Exception e) {
    	            System.err.println(e.getMessage());
    	        }
    	    }
    	});
		userId.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Any character outside letters and digits restores the previous text, and input
				// over ten characters is cut to ten and upper-cased.
				if (!newValue.matches("^[0-9A-Za-z]{0,10}$")) {
					userId.setText(oldValue);
				}
				 if (newValue != null && newValue.length() > 10) {
					 userId.setText(newValue.substring(0, 10).toUpperCase());  
		            }
				 
				 // DOB is not required for user IDs of this format
				 if (newValue.matches("^[A-Za-z]{4}[0-9]{5}[a-zA-Z]{1}$")) {
					 dob.setDisable(true);
					 dob.setPromptText("");
					 dob.setText("");
					 // Clears DOB on the shared request at once as well, so a DOB typed earlier
					 // for another ID is not sent; for example "ABCD12345E" disables the DOB
					 // field.
					 WebServiceUtilSingle.submitFORMRequest.setDob(null);
				 } else {
					 dob.setDisable(false);
					 dob.setPromptText("Enter DOB (DD/MM/YYYY)");
				 }
			}
		});
		
		// The PAN and description filters are only attached for forms where the CA flag holds, the
		// same forms whose PAN and reason rows are validated.
		if (FormConfigUtil.isCaFlag(
				itrNameVar, asstYearVar)){
			
			asPanTextId.focusedProperty().addListener(new ChangeListener<Boolean>() {
		    	    @Override
		    	    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		    	        try {
		    	        	asPanTextId.setText(asPanTextId.getText().toUpperCase());
		    	        } catch (Exception e) {
		    	            System.err.println(e.getMessage());
		    	        }
		    	    }
		    	});
			
			asPanTextId.textProperty().addListener(new ChangeListener<String>() {
		    	  public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		    		  if (!newValue.matches("^[0-9A-Za-z]{0,10}$")) {
		    			  asPanTextId.setText(oldValue);
		    		  }
		    		  if (newValue != null && newValue.length() > 10) {
		    			  asPanTextId.setText(newValue.substring(0, 10));  
		    		  }
		    	  }
		  }); 
			
			caPanText.focusedProperty().addListener(new ChangeListener<Boolean>() {
  	    	    @Override
  	    	    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
  	    	        try {
  	    	        	caPanText.setText(caPanText.getText().toUpperCase());
  	    	        } catch (Exception e) {
  	    	            System.err.println(e.getMessage());
  	    	        }
  	    	    }
  	    	});
			
			caPanText.textProperty().addListener(new ChangeListener<String>() {
  	    	  public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
  	    		  if (!newValue.matches("^[0-9A-Za-z]{0,10}$")) {
  	    			caPanText.setText(oldValue);
  	    		  }
  	    		  if (newValue != null && newValue.length() > 10) {
  	    			caPanText.setText(newValue.substring(0, 10));  
  	    		  }
  	    	  }
  	    	});	
			
			descId.textProperty().addListener(new ChangeListener<String>() {
		    	public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
		    		// The description accepts only letters and digits, up to 200 characters, so
		    		// spaces and punctuation are refused as they are typed.
		    		if (!newValue.matches("^[0-9A-Za-z]{0,200}$")) {
		    			descId.setText(oldValue);
		    		}
		    		if (newValue != null && newValue.length() > 200) {
		    			descId.setText(newValue.substring(0, 200));  
		    		}
		    	}
	    	});
			
	}
		
		
		password.textProperty().addListener(new ChangeListener<String>() {
		@Override
		public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				 // Password characters are not filtered, only the length is capped at 14;
				 // validatePassword adds the lower limit of 8.
				 if (newValue != null && newValue.length() > 14) {
					 password.setText(newValue.substring(0, 14));  
		            }
			}
	});		
		
		
		dob.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Only digits and '/' are let through, up to ten characters, which is exactly the
				// length of a dd/MM/yyyy date; validateDob checks that the date is real.
				if (!newValue.matches("^[0-9/]{0,10}$")) {
					dob.setText(oldValue);
				}	
				 if (newValue != null && newValue.length() > 10) {
					 dob.setText(newValue.substring(0, 10));  
		            }
			}
		});	
	
	}	
		
	
		@FXML
		public void hideDscTypeLabel() {
			dscTypeLabel.setDisable(true);
			dscTypeHbox.setDisable(true);
			hideOne();
			removeStyle();
		}
		
		@FXML
		public void showDscTypeLabel() {
			dscTypeLabel.setDisable(false);
			dscTypeHbox.setDisable(false);
			hideOne();
			removeStyle();
		}	
		
		
		@FXML
		public void checkReasonRequired() {
			// Only the "Revised" filing type opens the reason checkboxes; any other choice
			// disables them and clears the ticks and description through hideReasonRelated.
			if(filingTypeCombo.getValue().toString().equals("Revised")) {
				showOtherReason();
			}else {
				hideReasonRelated();
			}
		}		

		public void hideOne() {
			usbtokenLabelHbox.setDisable(true);
			usbtokenComboHbox.setDisable(true);
			pfxHbox.setDisable(true);
			keyFileHbox.setDisable(true);
			keyHbox.setDisable(true);
			key2Hbox.setDisable(true);
		}			
		
		public void hideDscRelated() {
			// The DSC type row is disabled for forms in the IndCo map and for forms where the CA
			// flag does not hold, so only the remaining CA-flag forms keep it enabled at start.
			if (FormConfigUtil.getFormNamesIndCo().containsKey(itrNameVar) ||
					!FormConfigUtil.isCaFlag(
					itrNameVar, asstYearVar)){
				dscTypeLabel.setDisable(true);
				dscTypeHbox.setDisable(true);
			}
			usbtokenLabelHbox.setDisable(true);
			usbtokenComboHbox.setDisable(true);
			pfxHbox.setDisable(true);
			keyFileHbox.setDisable(true);
			keyHbox.setDisable(true);
			key2Hbox.setDisable(true);
		}
		
		public void hideReasonRelated() {
			// Besides disabling the rows, this unticks all four reasons and empties the
			// description, so nothing from a previous "Revised" choice reaches initWebRequest.
			if (FormConfigUtil.isCaFlag(
					itrNameVar, asstYearVar)){
				reasonHbox.setDisable(true);
				reasonBoxId.setDisable(true);
				descHbox.setDisable(true);
				descId.setDisable(true);
				descId.clear();
				reason1Type.setSelected(false);
				reason2Type.setSelected(false);
				reason3Type.setSelected(false);
				reason4Type.setSelected(false);
			}
		}
		
		public void hideFecthCA() {
			// The CA user picker is hidden only when a form is in the IndCo map and the CA flag
			// does not hold; such forms skip validateCAUser too.
			if (!FormConfigUtil.isCaFlag(
					itrNameVar, asstYearVar) && FormConfigUtil.getFormNamesIndCo().containsKey(itrNameVar)){
				caUserLabelHbox.setVisible(false);
				caUserComboHbox.setVisible(false);
			}
		}
		
		public void hideYesNoDsc() {
			// For forms where a signature is mandatory the Yes/No question is hidden and the DSC
			// type row is enabled directly, and validateParam then checks only the DSC type.
			if(FormConfigUtil.getFormNamesDscMndtry().containsKey(itrNameVar)) {
				radioHboxLabel.setVisible(false);
				radioHbox.setVisible(false);
				radioYes.setVisible(false);
				radioNo.setVisible(false);
				dscTypeLabel.setDisable(false);
				dscTypeHbox.setDisable(false);
			}
		}
		
		public void showOtherReason() {
			if (FormConfigUtil.isCaFlag(
					itrNameVar, asstYearVar)){
				reasonHbox.setDisable(false);
				reasonBoxId.setDisable(false);
				// The free-text description opens only while the fourth reason is ticked;
				// otherwise it is disabled and emptied.
				if(getReason4Type().isSelected()) {
					descHbox.setDisable(false);
					descId.setDisable(false);
				}else {
					descHbox.setDisable(true);
					descId.setDisable(true);
					descId.clear();
				}

			}
		}
		
		
		@FXML
		public void showPfxLabel() {
			usbtokenLabelHbox.setDisable(true);
			usbtokenComboHbox.setDisable(true);
			keyFileHbox.setDisable(false);
			key2Hbox.setDisable(false);
			pfxHbox.setDisable(false);
			keyHbox.setDisable(false);
			removeStyle();
		}					
		
		@FXML
		public void showUsbLabel() {
			usbtokenLabelHbox.setDisable(false);
			usbtokenComboHbox.setDisable(false);
			keyFileHbox.setDisable(true);
			key2Hbox.setDisable(true);
			pfxHbox.setDisable(true);
			keyHbox.setDisable(true);	
			removeStyle();
		}
		
		@FXML
		public void dscMandatory() {
			LOG.info("dscMandatory starts");
			// Ticking the checkbox forces Yes and locks both radio buttons so a signature cannot
			// be declined; unticking unlocks them and clears Yes, leaving neither radio selected.
			if (sec44AB.isSelected()) {
				radioYes.setSelected(true);
				radioYes.setDisable(true);
				radioNo.setDisable(true);
				showDscTypeLabel();
			} else {
				radioYes.setSelected(false);
				radioYes.setDisable(false);
				radioNo.setDisable(false);
			}
			LOG.info("dscMandatory ends");
		}
		
		
		private void enableSec44AB() {
		
			// The 44AB rows are shown only when the form name is exactly "FORMBB", and hidden for
			// every other form.
			if (itrNameVar.equals("FORMBB")) {
				sec44ABHbox.setVisible(true);
				sec44ABcheckHbox.setVisible(true);
			} else {
				sec44ABHbox.setVisible(false);
				sec44ABcheckHbox.setVisible(false);
			}		
		}
		
		
		@FXML
		public void browse() {
			// The chosen file is kept on WebServiceUtilSingle, where validateDSCKey opens it for
			// signing. Cancelling the dialog stores null and clears the shown name.
			WebServiceUtilSingle.pfxFile = mainController.openFileDialog(false, ".pfx,.p12",null);
			if (WebServiceUtilSingle.pfxFile != null) { 
				keyFile.setText(WebServiceUtilSingle.pfxFile.getName());			
			} else {
				keyFile.setText("");
			}
					
		}
		
	@FXML
	public void submit() {
		try {
			// When validation fails the method returns before touching any shared state, and the
			// failing check has already set the error text and highlight.
			if(!validateParam()) {
				return;
			}
			LOG.info("itrNameVar in submit:"+itrNameVar);
			
			// Set on every submission: the shared flag decides which request initWebRequest fills
			// and whether validateDSCKey may skip signing, so a form after a 15CA one goes its own way.
			WebServiceUtilSingle.is15CA = FormConfigUtil.getFormNamesIndCo().containsKey(itrNameVar);
			
			errorText.setText("");
			// The controller and form file are placed in WebServiceUtilSingle's static fields
			// before validateDSCKey, which reads the form file from there to sign it.
			WebServiceUtilSingle util = new WebServiceUtilSingle();
			WebServiceUtilSingle.controller = this;
			WebServiceUtilSingle.itrFile = mainController.outputFileSubmit;
			// The signature and certificate chain are written to the shared requests first, then
			// initWebRequest adds the remaining fields, and only then does the worker thread
			// start.
			if (validateDSCKey(util)) {			
				progress.setVisible(true);
				progress.setProgress(ProgressBar.INDETERMINATE_PROGRESS);			
				initWebRequest();
				// The submit button is disabled while the worker thread runs, so a second click
				// cannot start a second upload.
				getSubmit().setDisable(true);
				Thread thread = new Thread(util);
				thread.start();			
			}
		} catch (Exception e) {
			LOG.error("submit error ", e);
			mainController.generateErrorDialog("Error in in submit,Please click on Submit again. ",true);
		}	
	}
	
	@FXML
	public void fetchCA() {
		try {
			LOG.info("Inside fetchCA method starts");
			if(!validateCAParam()) {
				return;
			}
			errorText.setText("");
			
			GetCAUtil util = new GetCAUtil();
			// The request object is a static one shared through GetCAUtil, so each fetch
			// overwrites the fields left by the previous fetch.
			GetCARequest getCARequest= GetCAUtil.getCARequest;  
			GetCAUtil.controller = this;
			progress.setVisible(true);
			progress.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
			getCARequest.setUserId(userId.getText());
			getCARequest.setAsstYear(asstYearVar);
			getCARequest.setFormName(itrNameVar);
			getCARequest.setDob(dob.getText());
			getCARequest.setPassword(password.getText());
			// Only the first entry of the CA list is kept and selected, dropping entries from an
			// earlier fetch; an empty list makes get(0) throw, and the catch below reports it.
			String select = (String) getCaUserId().getItems().get(0);
			List<String> list = new ArrayList<>();
			list.add(select);
			getCaUserId().getItems().clear();		
			getCaUserId().getItems().addAll(list);
			getCaUserId().getSelectionModel().selectFirst();
			Thread thread = new Thread(util);
			thread.start();
		} catch (Exception e) {
			LOG.error("submit error ", e);
			mainController.generateErrorDialog("Error in in submit,Please click on Submit again. ",true);
		}	
	}
	
	public void initWebRequest() {
		// is15CA was set in submit from the IndCo map, so this choice picks which of the two
		// shared request objects gets the field values.
		if(WebServiceUtilSingle.is15CA) {
			LOG.info("For 15CA");
			FormUploadRequest request = WebServiceUtilSingle.request15CA;
			request.setUserId(userId.getText());
			request.setFormName(itrNameVar);
			// FORM15CA is sent with no assessment year, while other forms in this branch carry the
			// dialog's year.
			if(itrNameVar.equalsIgnoreCase("FORM15CA")) {
				request.setAsstYear(null);
			}else {
				request.setAsstYear(asstYearVar);
			}
			// IDs of four letters, five digits and one letter send no DOB, as in the listener and
			// in validateDob.
			if (userId.getText().matches("^[A-Za-z]{4}[0-9]{5}[a-zA-Z]{1}$")) {
				request.setDob(null);
			} else {
				request.setDob(dob.getText());
			}
			// The DSC flag is "Y" when the user chose Yes or the form is in the DSC-mandatory map,
			// and "N" otherwise.
			if(radioYes.isSelected() || FormConfigUtil.getFormNamesDscMndtry().containsKey(itrNameVar)) {
				request.setDscFlag("Y");
			}else {
				request.setDscFlag("N");
			}
			
			request.setNonAuditFlag("Y");
			request.setPassword(password.getText());
			request.setVersion(versionVar);
			request.setJarHash(CommonUtil.getHash());
		}else {
			SubmitFORMRequest request = WebServiceUtilSingle.submitFORMRequest;
			String listReason = null;
			LOG.info("userId. :"+userId);
			LOG.info("userId.getText( ) :"+userId.getText());
			request.setUserId(userId.getText());
			request.setFormName(itrNameVar);
			request.setAsstYear(asstYearVar);
			request.setDob(dob.getText());
			// Inside this branch is15CA is false, so the form is not in the IndCo map and the CA
			// user is sent whenever the CA flag does not hold, the same case validateCAUser
			// checks.
			if (!FormConfigUtil.isCaFlag(
					itrNameVar, asstYearVar) && !FormConfigUtil.getFormNamesIndCo().containsKey(itrNameVar)){
				request.setCaUserId((String) getCaUserId().getValue());
			}
			if (!FormConfigUtil.isCaFlag(
					itrNameVar, asstYearVar)){
				LOG.info("Inside initWebRequest");
				if(radioYes.isSelected()) {
					request.setDscFlag("Y");
				}else {
					request.setDscFlag("N");
				}
			}
			// CA-flag forms send the two PANs, filing type, revision reasons and description
			// instead of a DSC flag.
			if (FormConfigUtil.isCaFlag(
					itrNameVar, asstYearVar)){
				request.setCaUserPan(caPanText.getText());
				request.setAsPan(asPanTextId.getText());
				request.setFormType((String) filingTypeCombo.getValue());
				// comma-separated list of the selected revision reasons
				if(reason1Type.isSelected()) {
					listReason="1";
				}
				if(reason2Type.isSelected()) {
					listReason = listReason == null ? "2" : listReason + ",2";
				}	
				if(reason3Type.isSelected()) {
					listReason = listReason == null ? "3" : listReason + ",3";
				}	
				if(reason4Type.isSelected()) {
					listReason = listReason == null ? "4" : listReason + ",4";
				}
				// With reasons 2 and 4 ticked the value is "2,4"; with none ticked it stays null,
				// which validateReason only allows when the filing type is not "Revised".
				request.setRevisionReason(listReason);
				request.setDescription(descId.getText());
			}
			request.setVersion(versionVar);
			request.setJarHash(CommonUtil.getHash());
			request.setPassword(password.getText());
		}
		
	}
	
	
	
	/**
	 * Signs the form file when a signature is required and stores the signature and certificate
	 * chain on both shared requests, so whichever one initWebRequest fills already carries them.
	 * Returns false, with the message in errorText, when signing fails.
	 */
	public boolean validateDSCKey(WebServiceUtilSingle util) {
		boolean flag = true;
		try {
			// Signing is skipped, returning true, for 15CA forms or forms without the CA flag, but
			// only when Yes is not chosen and the form is not in the DSC-mandatory map; CA-flag
			// forms outside the 15CA path are signed in every case.
			if((WebServiceUtilSingle.is15CA || !FormConfigUtil.isCaFlag(itrNameVar, asstYearVar)) && !radioYes.isSelected()
					&& !FormConfigUtil.getFormNamesDscMndtry().containsKey(itrNameVar)) {
				return flag;
			}
			SignerUtil signerUtil = new SignerUtil();
			
			if (usbToken.isSelected()) {
				LOG.info("usb token selected");
				String alias = (String) usbCombo.getValue();
				// The token path uses the key store held by UsbTokenUtil and the alias picked in
				// the combo, then signs the form file's bytes.
				signerUtil.intCertChainUsbToken(UsbTokenUtil.keyStore, alias);
				WebServiceUtilSingle.submitFORMRequest.setCertChain(signerUtil.getCertChain());
				WebServiceUtilSingle.request15CA.setCertChain(signerUtil.getCertChain());
				String signature=signerUtil.initSignature(new FileInputStream(WebServiceUtilSingle.itrFile));
				WebServiceUtilSingle.submitFORMRequest.setSignature(signature);
				WebServiceUtilSingle.request15CA.setSignature(signature);
				
			}else {
				LOG.info("pfx file selected");
				// Any DSC type other than token takes the key file path, opening the file chosen
				// in browse with the typed passkey.
				signerUtil.signFile(new FileInputStream(WebServiceUtilSingle.itrFile),
						new FileInputStream(WebServiceUtilSingle.pfxFile), passkey.getText());
				WebServiceUtilSingle.submitFORMRequest.setCertChain(signerUtil.getCertChain());
				WebServiceUtilSingle.submitFORMRequest.setSignature(signerUtil.getSignature());
				WebServiceUtilSingle.request15CA.setCertChain(signerUtil.getCertChain());
				WebServiceUtilSingle.request15CA.setSignature(signerUtil.getSignature());
				
			}
							
		} catch (Exception e) {
			String msg = e.getMessage();
			// When the exception message contains a BadPaddingException, the configured
			// invalid-password text is shown instead of the raw message.
			if (msg != null && msg.indexOf("javax.crypto.BadPaddingException") != -1) {
				errorText.setText(FormConfigUtil.getConfigProperty("invalid.dsc.password"));
				
			} else {
				errorText.setText(e.getMessage());
			}
			LOG.error("validateDSCKey error: ", e);
			flag = false;
		}
		LOG.info("validateDSCKey ends with flag: "+flag);
		return flag;
	}		
	
	@FXML
	public void newUser() {
		LOG.info("newUser starts");
		// Opens the registration page in the system browser through the application's host
		// services.
		MainLoader.hostServices.showDocument("https://incometaxindiaefiling.gov.in/e-Filing/Registration/RegistrationHome.html");
		LOG.info("newUser ends");		
	}
	
	
	@FXML
	public void hideLabel() {
		LOG.info("hideLabel starts");
		radioHbox.getStyleClass().add("red-focused-Vbox-White");
		keyFileHbox.getStyleClass().remove("red-focused-Vbox");
		passkey.getStyleClass().remove("red-focused-class");
	}
	

	@FXML
	public void cancel() {
		LOG.info("cancel caled");
		myDialogStage.hide();
	}
	
	
	/**
	 * Checks that Yes or No is chosen and, on Yes, the signing details. It also returns false,
	 * with no new message, for an ID shaped like "ABCCD1234E" (three letters, C, a letter, four
	 * digits, a letter) unless Yes is chosen.
	 */
	public boolean validateDscFlag() {
		boolean flag = true;
		// Resets the highlights first, so only the problems found in this pass stay marked.
		removeStyle();
		if (!radioYes.isSelected() && !radioNo.isSelected()) {
			radioHbox.getStyleClass().remove("red-focused-Vbox-White");
			radioHbox.getStyleClass().add("red-focused-Vbox");
			flag = false;
			errorText.setText("Please select Yes or No option");
		}else {
			if(radioYes.isSelected()) {
				flag = validateDscType();
			}
		}
		String userIdVal = userId.getText();
		if (userIdVal != null && userIdVal.trim().toUpperCase()
				.matches("[A-Za-z]{3}[Cc]{1}[A-Za-z]{1}[0-9]{4}[A-Za-z]{1}$") && !radioYes.isSelected()) {
			radioHbox.getStyleClass().remove("red-focused-Vbox-White");
			radioHbox.getStyleClass().add("red-focused-Vbox");
			flag = false;
		}
		return flag;
	}
	
	public void removeStyle() {
		removeStyle(usbtokenComboHbox);
		removeStyle(keyFileHbox);
		removeStyle(key2Hbox);
		// The DSC type and radio rows are reset only for forms in the IndCo map; for other forms
		// their current highlight stays.
		if(FormConfigUtil.getFormNamesIndCo().containsKey(itrNameVar)) {
			removeStyle(dscTypeHbox);
			removeStyle(radioHbox);
		}
		
		passkey.getStyleClass().remove("red-focused-class");
	}
	
	/**
	 * Strips every style class the box has and adds only the white class, so any red border on it
	 * is removed.
	 */
	public void removeStyle(HBox hbox) {
		ObservableList<String> styleList = hbox.getStyleClass();
		hbox.getStyleClass().removeAll(styleList);
		hbox.getStyleClass().add("red-focused-Vbox-White");			
	}
	
	
	public boolean validateDscType() {
		boolean flag = true;
		// Each failing part is highlighted in turn, but only a missing DSC type puts a message in
		// errorText; the token and key file checks fail without one.
		if(!pfxtype.isSelected() && !usbToken.isSelected()) {
			flag=false;
			dscTypeHbox.getStyleClass().remove("red-focused-Vbox-White");
			dscTypeHbox.getStyleClass().add("red-focused-Vbox");
			errorText.setText("Please select type of DSC.");
		}else {
			dscTypeHbox.getStyleClass().remove("red-focused-Vbox");
			dscTypeHbox.getStyleClass().add("red-focused-Vbox-White");
		}
		if (usbToken.isSelected()) {
			// "Select Certificate" is the combo's placeholder entry and counts as no token chosen.
			if ("Select Certificate".equals(usbCombo.getValue())) {
				usbtokenComboHbox.getStyleClass().remove("red-focused-Vbox-White");
				usbtokenComboHbox.getStyleClass().add("red-focused-Vbox");
				flag = false;
			}else {
				usbtokenComboHbox.getStyleClass().add("red-focused-Vbox-White");
			}
		}
		if(pfxtype.isSelected()) {
			passkey.getStyleClass().remove("red-focused-class");
			// A key file counts as chosen when browse has put its name in keyFile, so an empty
			// name means none was picked or the dialog was cancelled.
			if(keyFile.getText().length()==0) {
				keyFileHbox.getStyleClass().remove("red-focused-Vbox-White");
				keyFileHbox.getStyleClass().add("red-focused-Vbox");				
				flag = false;
			}else {
				keyFileHbox.getStyleClass().add("red-focused-Vbox-White");
			}
			if(passkey.getText().length()==0) {
				passkey.getStyleClass().add("red-focused-class");
				flag = false;
			}else {
				passkey.getStyleClass().remove("red-focused-class");
			}
		}
		return flag;
	}	

	public boolean validateUserId() {
		boolean flag = true;
		errorText.setText("");
		// Both checks use the trimmed text; the input filter already limits the ID to ten letters
		// and digits, so only exactly ten passes.
		if (userId.getText().trim().length() == 0) {
			userId.getStyleClass().add("red-focused-class");
			flag = false;
			userId.requestFocus();
			errorText.setText("Please enter the User ID.");
		} else if (userId.getText().trim().length() < 10) {
			userId.getStyleClass().add("red-focused-class");
			userId.requestFocus();
			flag = false;
			errorText.setText("Invalid User ID. Please retry.");
		} else {
			userId.getStyleClass().remove("red-focused-class");
		}
		return flag;
	}
	
	public boolean validateAsPan() {
		boolean flag = true;
		if (asPanTextId.getText().trim().length() == 0) {
			asPanTextId.getStyleClass().add("red-focused-class");
			asPanTextId.requestFocus();
			flag = false;
			errorText.setText("Please enter Assessee PAN");
		} else if (asPanTextId.getText().trim().length() < 10) {
			asPanTextId.getStyleClass().add("red-focused-class");
			asPanTextId.requestFocus();
			flag = false;
			errorText.setText("Invalid Assessee PAN. Please retry.");
		} else if (!asPanTextId.getText().trim().toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]{1}")) {
			asPanTextId.getStyleClass().add("red-focused-class");
			asPanTextId.requestFocus();
			flag = false;
			errorText.setText("Invalid Assessee PAN. Please retry.");
		} else {
			asPanTextId.getStyleClass().remove("red-focused-class");
		}
		return flag;
	}
	
	public boolean validateCaPan() {
		boolean flag = true;
		if (caPanText.getText().trim().length() == 0) {
			caPanText.requestFocus();
			caPanText.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please enter CA PAN");
		} else if (caPanText.getText().trim().length() < 10) {
			caPanText.getStyleClass().add("red-focused-class");
			caPanText.requestFocus();
			flag = false;
			errorText.setText("Invalid CA PAN. Please retry.");
		} else if (!caPanText.getText().trim().toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]{1}")) {
			caPanText.getStyleClass().add("red-focused-class");
			caPanText.requestFocus();
			flag = false;
			errorText.setText("Invalid CA PAN. Please retry.");
		} else {
			caPanText.getStyleClass().remove("red-focused-class");
		}
		return flag;
	}
	
	public boolean validateformType() {
		boolean flag = true;
		// "Select Filing Type" is the placeholder entry, so leaving it selected fails the check.
		if(filingTypeCombo.getValue().toString().equals("Select Filing Type")) {
			filingTypeCombo.requestFocus();
			filingTypeCombo.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please select filing type");	
		}else {
			filingTypeCombo.getStyleClass().remove("red-focused-class");	
		}
		return flag;
	}
	
	public boolean validateReason() {
		boolean flag = true;
		// "Revised" filings need at least one of the four reasons ticked; other filing types pass
		// without any.
		if(filingTypeCombo.getValue().toString().equals("Revised") && !reason1Type.isSelected() && !reason2Type.isSelected() && !reason3Type.isSelected()&& !reason4Type.isSelected()) {
			reasonBoxId.getStyleClass().remove("red-focused-Vbox-White");
			reasonBoxId.getStyleClass().add("red-focused-class");
			reasonBoxId.getStyleClass().add("red-focused-Vbox");
			reasonBoxId.requestFocus();

			flag = false;
			errorText.setText("Please select reason for revision");	
		}else {
			reasonBoxId.getStyleClass().remove("red-focused-Vbox");
			reasonBoxId.getStyleClass().add("red-focused-Vbox-White");
			reasonBoxId.getStyleClass().remove("red-focused-class");
		}
		return flag;
	}
	
	public boolean validateOtherReason() {
		boolean flag = true;
		// The description is needed only when the filing is "Revised" and the fourth reason is
		// ticked, and whitespace alone counts as empty.
		if(filingTypeCombo.getValue().toString().equals("Revised") && reason4Type.isSelected() &&   descId.getText().trim().length() == 0) {
			descId.getStyleClass().add("red-focused-class");
			descId.requestFocus();
			flag = false;
			errorText.setText("Please enter description");	
		}else {
			descId.getStyleClass().remove("red-focused-class");
		}
		return flag;
	}

	public boolean validateCAUser() {
		boolean flag = true;
		// Only forms without the CA flag and outside the IndCo map must pick a CA user; "Select
		// CA" is the placeholder that fails.
		if (!FormConfigUtil.isCaFlag(
				itrNameVar, asstYearVar) && !FormConfigUtil.getFormNamesIndCo().containsKey(itrNameVar)){
			if(getCaUserId().getValue().toString().equals("Select CA")) {
				getCaUserId().getStyleClass().add("red-focused-class");
				caUserId.requestFocus();
				flag = false;
				errorText.setText("Please select CA User");	
			}else {
				getCaUserId().getStyleClass().remove("red-focused-class");	
			}
		}		
		return flag;
	}

	public boolean validatePassword() {
		boolean flag = true;
		errorText.setText("");
		if (password.getText().trim().length() == 0) {
			password.getStyleClass().add("red-focused-class");
			flag = false;
			password.requestFocus();
			errorText.setText("Please enter a Password.");
		} else if (password.getText().trim().length() < 8) {
			password.getStyleClass().add("red-focused-class");
			flag = false;
			password.requestFocus();
			errorText.setText("Invalid Password. Please retry.");
		} else {
			password.getStyleClass().remove("red-focused-class");
		}
		return flag;

	}	

	/**
	 * IDs matching four letters, five digits and one letter skip the DOB check. Any other ID needs
	 * a real date written as dd/MM/yyyy; "31/02/2020" or "01/01/80" is refused.
	 */
	public boolean validateDob() {

		boolean flag = true;
		errorText.setText("");
		if (userId != null && userId.getText().trim().toUpperCase()
				.matches("[A-Z]{4}[0-9]{5}[A-Z]{1}")) {
			// DOB is not required for user IDs of this format
		} else {
			if (dob.getText().trim().length() == 0) {
				dob.getStyleClass().add("red-focused-class");
				flag = false;
				dob.requestFocus();
				errorText.setText("Please enter a Date of Birth/Incorporation");
			} else {
				try {
					// The parser rolls 31/02 over to March and reads "80" as the year 80, so the date must
					// come back as typed.
					if (!DD_MM_YY_DATE_FORMAT.format(DD_MM_YY_DATE_FORMAT.parse(dob.getText())).equals(dob.getText())) {
						throw new ParseException(dob.getText(), 0);
					}
					dob.getStyleClass().remove("red-focused-class");
				} catch (Exception e) {
					dob.getStyleClass().add("red-focused-class");
					flag = false;
					dob.requestFocus();
					errorText.setText("Incorrect Date of Birth/Incorporation. Please retry");
				}
			}
		}	
		return flag;

	}	
	
	/**
	 * The checks run in order and short-circuit at the first failure, so later checks neither run
	 * nor change their highlights, and errorText holds the first problem found.
	 */
	public boolean validateParam() {
	boolean flag = true;
	flag = flag && validateUserId();
	flag = flag && validatePassword();
	flag = flag && validateDob();
	// CA-flag forms check both PANs, the filing type and the reasons; all other forms check the CA
	// user instead.
	if (FormConfigUtil.isCaFlag(
			itrNameVar, asstYearVar)){
	flag = flag && validateAsPan();
	flag = flag && validateCaPan();
	flag = flag && validateformType();
	flag = flag && validateformType();
	flag = flag && validateReason();
	flag = flag && validateOtherReason();
	}else {
		flag = flag && validateCAUser();
	}
	// A Yes/No answer is asked for only when the form has no CA flag and no mandatory signature;
	// every other form goes straight to the DSC type check.
	if (!FormConfigUtil.isCaFlag(
			itrNameVar, asstYearVar) && !FormConfigUtil.getFormNamesDscMndtry().containsKey(itrNameVar)) {
		LOG.info("check dsc");
		flag = flag && validateDscFlag();
	} else {
		LOG.info("check dsc type");
		flag = flag && validateDscType();
	}
	return flag;
	}	
	
	/**
	 * fetchCA needs only the login fields, so the PAN, reason and signature checks are left out.
	 */
	public boolean validateCAParam() {
		boolean flag = true;
		flag = flag && validateUserId();
		flag = flag && validatePassword();
		flag = flag && validateDob();	
		return flag;
	}	

	public Stage getMyDialogStage() {
		return myDialogStage;
	}

	public void setMyDialogStage(Stage myDialogStage) {
		this.myDialogStage = myDialogStage;
	}

	public WebEngine getItrEngine() {
		return itrEngine;
	}

	public void setItrEngine(WebEngine itrEngine) {
		this.itrEngine = itrEngine;
	}

	public TextField getUserId() {
		return userId;
	}

	public void setUserId(TextField userId) {
		this.userId = userId;
	}

	public TextField getPassword() {
		return password;
	}

	public void setPassword(TextField password) {
		this.password = password;
	}

	public TextField getDob() {
		return dob;
	}

	public void setDob(TextField dob) {
		this.dob = dob;
	}
	

	public Text getItr() {
		return itr;
	}

	public void setItr(Text itr) {
		this.itr = itr;
	}

	public Text getAsstYear() {
		return asstYear;
	}

	public void setAsstYear(Text asstYear) {
		this.asstYear = asstYear;
	}

	public Text getUserPan() {
		return userPan;
	}

	public void setUserPan(Text userPan) {
		this.userPan = userPan;
	}

	public Text getVerifPan() {
		return verifPan;
	}

	public void setVerifPan(Text verifPan) {
		this.verifPan = verifPan;
	}

	public ToggleGroup getRadioGroup() {
		return radioGroup;
	}

	public void setRadioGroup(ToggleGroup radioGroup) {
		this.radioGroup = radioGroup;
	}

	public Button getSelectCerFile() {
		return selectCerFile;
	}

	public void setSelectCerFile(Button selectCerFile) {
		this.selectCerFile = selectCerFile;
	}

	public TextField getPasskey() {
		return passkey;
	}

	public void setPasskey(TextField passkey) {
		this.passkey = passkey;
	}

	public Label getLabel1() {
		return label1;
	}

	public void setLabel1(Label label1) {
		this.label1 = label1;
	}

	public Label getLavel2() {
		return lavel2;
	}

	public void setLavel2(Label lavel2) {
		this.lavel2 = lavel2;
	}

	public HBox getRadioHbox() {
		return radioHbox;
	}

	public void setRadioHbox(HBox radioHbox) {
		this.radioHbox = radioHbox;
	}
	

	public MainController getMainController() {
		return mainController;
	}

	/**
	 * Static setter that fills the field initialize reads; it has to be called before the dialog's
	 * FXML is loaded.
	 */
	public static void setMainController(MainController controller) {
		SubmitFORMDialogController.mainController = controller;
	}

	public RadioButton getRadioYes() {
		return radioYes;
	}

	public void setRadioYes(RadioButton radioYes) {
		this.radioYes = radioYes;
	}

	public RadioButton getRadioNo() {
		return radioNo;
	}

	public void setRadioNo(RadioButton radioNo) {
		this.radioNo = radioNo;
	}

	public HBox getKeyFileHbox() {
		return keyFileHbox;
	}

	public void setKeyFileHbox(HBox keyFileHbox) {
		this.keyFileHbox = keyFileHbox;
	}

	

	public Text getErrorText() {
		return errorText;
	}

	/**
	 * Sets the text shown by the existing error node rather than replacing the field;
	 * WebServiceUtilSingle and GetCAUtil can reach this controller through their static fields.
	 */
	public void setErrorText(String errorText) {
		this.errorText.setText(errorText);
	}		

	public Text getKeyFile() {
		return keyFile;
	}

	public void setKeyFile(Text keyFile) {
		this.keyFile = keyFile;
	}

	
	public String getItrNameVar() {
		return itrNameVar;
	}

	public void setItrNameVar(String itrNameVar) {
		this.itrNameVar = itrNameVar;
	}

	public String getAsstYearVar() {
		return asstYearVar;
	}

	public void setAsstYearVar(String asstYearVar) {
		this.asstYearVar = asstYearVar;
	}

	public ProgressBar getProgress() {
		return progress;
	}

	public void setProgress(ProgressBar progress) {
		this.progress = progress;
	}

	public Button getSubmit() {
		return submit;
	}

	public void setSubmit(Button submit) {
		this.submit = submit;
	}

	public TextField getCaPanText() {
		return caPanText;
	}

	public TextField getAsPanTextId() {
		return asPanTextId;
	}

	public ComboBox getCaUserId() {
		return caUserId;
	}

	public TextArea getDescId() {
		return descId;
	}

	public CheckBox getReason1Type() {
		return reason1Type;
	}

	public CheckBox getReason2Type() {
		return reason2Type;
	}

	public CheckBox getReason3Type() {
		return reason3Type;
	}

	public void setReason3Type(CheckBox reason3Type) {
		this.reason3Type = reason3Type;
	}

	public CheckBox getReason4Type() {
		return reason4Type;
	}

	public void setAsPanTextId(TextField asPanTextId) {
		this.asPanTextId = asPanTextId;
	}

	
	
}
