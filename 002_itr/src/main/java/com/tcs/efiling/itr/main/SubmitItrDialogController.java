/*
 * Drives the ITR submission dialog. initialize copies the ITR name, assessment year and version
 * from the static mainController, loads the submit output file through ITRCacher, fills the PAN,
 * date-of-birth and verification fields, and starts with every DSC row disabled. Radio and
 * checkbox handlers enable the rows for the chosen signing route, and the style helpers swap the
 * red and white highlight classes. submit runs validateParam, then validateDSCKey to sign the
 * output file, then initWebRequest, and hands the filled request to a WebServiceUtil run on a new
 * thread. State is passed through WebServiceUtil's static fields (controller, itrFile, pfxFile,
 * submitITRRequest), and setMainController must be called before initialize runs.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.form.config.UsbTokenModel;
import com.tcs.efiling.form.main.SignerUtil;
import com.tcs.efiling.itr.config.Logger;
import com.tcs.efiling.itr.config.SubmitITRRequest;
import com.tcs.efiling.itr.config.UsbTokenUtil;

import java.io.FileInputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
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
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;

public class SubmitItrDialogController implements Initializable {

	static final Logger LOG = Logger.getLogger(SubmitItrDialogController.class);

	private Stage myDialogStage;

	private WebEngine itrEngine;

	/**
	 * Strict resolving with uuuu rejects impossible dates: "31/02/2020" fails, and so does
	 * "29/02/2021", while "29/02/2020" parses. dd and MM need two digits each, so "1/02/2020" also
	 * fails.
	 */
	public static final DateTimeFormatter DD_MM_YY_DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/uuuu")
			.withResolverStyle(ResolverStyle.STRICT);

	@FXML
	TextField userId;

	@FXML
	TextField password;

	@FXML
	TextField dob;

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
	ComboBox usbCombo;

	@FXML
	RadioButton pfxtype;

	@FXML
	RadioButton usbToken;

	@FXML
	Text keyFile;

	/**
	 * Static so that setMainController can inject it before this controller instance exists.
	 * initialize, browse, submit and validateDscFlag all read it.
	 */
	private static MainController mainController;

	/**
	 * Copied from mainController in initialize and compared with names such as "ITR-1" or "ITR-6"
	 * by the enable and validation logic. It stays null if initialize fails before this point.
	 */
	String itrNameVar;

	String asstYearVar;

	String versionVar;

	@Override
	public void initialize(URL url, ResourceBundle rb) {
		LOG.info("initialize submit itr starts");
		try {
			itrNameVar = mainController.getItrName();
			asstYearVar = mainController.getAsstYear();
			versionVar = mainController.getVersion();

			// The submit output file is loaded through ITRCacher before the ITRUtil getters below
			// are read for PAN, DOB and verification PAN.
			ITRCacher.initDoc(mainController.outputFileSubmit.getAbsolutePath());
			
			String verficationPanVar = ITRUtil.getVerificationPAN();
			String dobVar = ITRUtil.getDOB();
			String userPanVar = ITRUtil.getPAN();

			// The PAN fills both the editable user ID and the read-only PAN text. Only the first
			// can change, and initWebRequest sends both.
			userId.setText(userPanVar);
			userPan.setText(userPanVar);
			asstYear.setText(asstYearVar);
			dob.setText(dobVar);
			itr.setText(itrNameVar);
			verifPan.setText(verficationPanVar);
			
			// After these calls the 44AB rows are shown or hidden, the input filters are attached,
			// every DSC row is disabled, and the token list is filled.
			enableSec44AB();
			addKeyEvent();
			hideDscRelated();
			initUsbTokens();
		} catch (Exception e) {
			LOG.error("initialize error ",e);
			mainController.generateErrorDialog("Error in submit,Please click submit again. ",true);
		}
	}
	
	/**
	 * Lists each token key from UsbTokenUtil in the combo and selects the first. The selected
	 * value later becomes the signing alias in validateDSCKey. On an exception this method only
	 * logs, so the combo keeps whatever entries were already added.
	 */
	private void initUsbTokens()
	{
		try {
			Map<String, UsbTokenModel> tokens =  UsbTokenUtil.getUsbTokenData();
			for(String key : tokens.keySet())
			{
				usbCombo.getItems().add(key);
			}
			usbCombo.getSelectionModel().selectFirst();
		} catch (Exception e) {
			LOG.error("initUsbTokens error",e);
		}

	}

	private void addKeyEvent() {

		// Fires on both gaining and losing focus and upper-cases the text. The resulting text
		// change then passes through the filter below.
		userId.focusedProperty().addListener(new ChangeListener<Boolean>() {

			@Override
			public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) {
				try {
					userId.setText(userId.getText().toUpperCase());

				} catch (Exception e) {
					System.err.println(e.getMessage());
				}
			}
		});

		userId.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
				// Any change that leaves characters other than ASCII letters and digits, or more
				// than 10 of them, is undone by restoring oldValue. For example, typing a space or
				// an 11th character reverts to the previous text.
				if (!newValue.matches("^[0-9A-Za-z]{0,10}$")) {
					userId.setText(oldValue);
				}
				if (newValue != null && newValue.length() > 10) {
					userId.setText(newValue.substring(0, 10));
				}
			}
		});

		password.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {

				// Longer input is cut to its first 14 characters rather than rejected, so pasting
				// 16 characters keeps 14.
				if (newValue != null && newValue.length() > 14) {
					password.setText(newValue.substring(0, 14));
				}
			}
		});

		dob.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
				// Allows only digits and slashes, up to 10 characters, which is the shape of
				// dd/MM/uuuu. Anything else reverts to the previous text. The real date check
				// happens in validateDob.
				if (!newValue.matches("^[0-9/]{0,10}$")) {
					dob.setText(oldValue);
				}
				if (newValue != null && newValue.length() > 10) {
					dob.setText(newValue.substring(0, 10));
				}
			}
		});

	}

	/**
	 * Disables the DSC type row and, through hideOne, every token and PFX row, then resets the
	 * highlights.
	 */
	@FXML
	public void hideDscTypeLabel() {
		dscTypeLabel.setDisable(true);
		dscTypeHbox.setDisable(true);
		hideOne();
		removeStyle();
	}

	/**
	 * Enables only the DSC type row. The token and PFX rows stay disabled until showUsbLabel or
	 * showPfxLabel picks one.
	 */
	@FXML
	public void showDscTypeLabel() {
		dscTypeLabel.setDisable(false);
		dscTypeHbox.setDisable(false);
		hideOne();
		removeStyle();
	}

	/**
	 * Disables the token and PFX rows but leaves the DSC type row as it is.
	 */
	public void hideOne() {
		usbtokenLabelHbox.setDisable(true);
		usbtokenComboHbox.setDisable(true);
		pfxHbox.setDisable(true);
		keyFileHbox.setDisable(true);
		keyHbox.setDisable(true);
		key2Hbox.setDisable(true);
	}

	/**
	 * Sets the starting state used by initialize: the same rows as hideOne, plus the DSC type row
	 * disabled.
	 */
	public void hideDscRelated() {
		dscTypeLabel.setDisable(true);
		dscTypeHbox.setDisable(true);
		usbtokenLabelHbox.setDisable(true);
		usbtokenComboHbox.setDisable(true);
		pfxHbox.setDisable(true);
		keyFileHbox.setDisable(true);
		keyHbox.setDisable(true);
		key2Hbox.setDisable(true);
	}

	/**
	 * Enables the PFX file and passkey rows and disables the token rows. showUsbLabel does the
	 * reverse, and both clear the red highlights.
	 */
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
		LOG.info("dscMandatory starts::" + itrNameVar);
		// When the 44AB box is ticked, or the ITR is ITR-6 in any case, DSC is forced to Yes and
		// both radios are locked. The type choice is also cleared, so PFX or token must be picked
		// again. Unticking only unlocks the radios, and Yes stays selected.
		if (sec44AB.isSelected() || itrNameVar.equalsIgnoreCase("ITR-6")) {
			radioYes.setSelected(true);
			radioYes.setDisable(true);
			radioNo.setDisable(true);
			pfxtype.setSelected(false);
			usbToken.setSelected(false);
			showDscTypeLabel();
		} else {
			radioYes.setDisable(false);
			radioNo.setDisable(false);
		}
		LOG.info("dscMandatory ends");
	}

	private void enableSec44AB() {
		
		// Uses an exact, case-sensitive match. ITR-1, ITR-2 and ITR-4S hide the 44AB row and
		// checkbox; every other name shows them.
		if(itrNameVar.equals("ITR-1") || itrNameVar.equals("ITR-2") || itrNameVar.equals("ITR-4S")) {
			sec44ABHbox.setVisible(false);
			sec44ABcheckHbox.setVisible(false);
		} else {
			sec44ABHbox.setVisible(true);
			sec44ABcheckHbox.setVisible(true);
		}
	}

	@FXML
	public void browse() {
		// The chosen file goes into WebServiceUtil.pfxFile, where validateDSCKey reads it. Its
		// name goes into keyFile, whose non-empty text is what validateDscType checks. On a null
		// result keyFile's text is left unchanged.
		WebServiceUtil.pfxFile = mainController.openFileDialog(false, ".pfx,.p12", null);
		if(WebServiceUtil.pfxFile!=null) {
			keyFile.setText(WebServiceUtil.pfxFile.getName());	
		}

	}

	/**
	 * Order matters here. WebServiceUtil.itrFile must be set before validateDSCKey opens it for
	 * signing. The signature and certificate chain that step stores go into the same shared
	 * request that initWebRequest then fills with the form values. Nothing is shown or sent if any
	 * validation fails.
	 */
	@FXML
	public void submit() {
		if (ITRUtil.isConnected()) {
			try {

				if (validateParam()) {
					errorText.setText("");
					WebServiceUtil util = new WebServiceUtil();
					WebServiceUtil.controller = this;
					WebServiceUtil.itrFile = mainController.outputFileSubmit;
					if (validateDSCKey(util)) {
						progress.setVisible(true);
						// A negative progress value makes the JavaFX bar indeterminate.
						progress.setProgress(-1f);
						initWebRequest();
						// Disabling the button stops a second click from starting another upload
						// thread while this one runs.
						getSubmit().setDisable(true);
						Thread thread = new Thread(util);
						thread.start();
					}
				}
			} catch (Exception e) {
				LOG.error("submit error ",e);
				mainController.generateErrorDialog("Error in in submit,Please click on Submit again. ",true);
			}
		} else {
			LOG.error("submit error : Failed to connect" );
			mainController.generateErrorDialog("Please check your Internet connectivity ",true);
		}

	}

	/**
	 * Copies the form values onto the shared WebServiceUtil.submitITRRequest without replacing it,
	 * so the certChain and signature already set by validateDSCKey are kept. The DSC flag comes
	 * from radioYes and the 44AB flag from the checkbox, each sent as "Y" or "N".
	 */
	public void initWebRequest() {
		SubmitITRRequest request = WebServiceUtil.submitITRRequest;
		request.setUserId(userId.getText());
		request.setItr(itrNameVar);
		request.setAsstYear(asstYearVar);
		request.setDob(dob.getText());
		request.setPan(userPan.getText());
		request.setVersion(versionVar);
		request.setJarHash(CommonUtil.getHash());

		if (radioYes.isSelected()) {
			request.setDscFlag("Y");
		} else {
			request.setDscFlag("N");
		}

		request.setPassword(password.getText());

		if (sec44AB.isSelected()) {
			request.setSection44AB("Y");
		} else {
			request.setSection44AB("N");
		}
		request.setVerifPan(verifPan.getText());

	}

	/**
	 * Signs only when DSC is Yes; with No it returns true and leaves the request untouched. The
	 * token route uses the combo value as the alias in UsbTokenUtil.keyStore and signs the ITR
	 * file stream. The PFX route signs with the PFX file and passkey. Any exception, such as a
	 * wrong passkey or a null pfxFile, returns false and shows the password message, so submit
	 * stops before showing progress.
	 */
	public boolean validateDSCKey(WebServiceUtil util) {
		boolean flag = true;
		try {
			if (radioYes.isSelected()) {
				SignerUtil signerUtil = new SignerUtil();
				if(usbToken.isSelected()) {
					LOG.info("usb token selected");
					String alias = (String) usbCombo.getValue();
					signerUtil.intCertChainUsbToken(UsbTokenUtil.keyStore, alias);
					WebServiceUtil.submitITRRequest.setCertChain(signerUtil.getCertChain());
					String signature = signerUtil.initSignature(new FileInputStream(WebServiceUtil.itrFile));
					WebServiceUtil.submitITRRequest.setSignature(signature);
				}else {
					LOG.info("pfx file selected");
					signerUtil.signFile(new FileInputStream(WebServiceUtil.itrFile), new FileInputStream(WebServiceUtil.pfxFile), passkey.getText());
					WebServiceUtil.submitITRRequest.setCertChain(signerUtil.getCertChain());
					WebServiceUtil.submitITRRequest.setSignature(signerUtil.getSignature());
				}
			}

		} catch (Exception e) {
			errorText.setText("Please enter valid DSC password");
			LOG.error("validateDSCKey error: ", e);
			flag = false;
		}
		LOG.info("validateDSCKey ends with flag: " + flag);
		return flag;
	}

	@FXML
	public void newUser() {
		LOG.info("newUser starts");
		MainLoader.hostServices
				.showDocument("https://incometaxindiaefiling.gov.in/e-Filing/Registration/RegistrationHome.html");
		LOG.info("newUser ends");
	}

	@FXML
	public void hideLabel() {
		LOG.info("hideLabel starts");
		
			// Adds the white class to radioHbox without removing red from it, and clears the red
			// marks from the PFX file row and the passkey.
			radioHbox.getStyleClass().add("red-focused-Vbox-White");
			keyFileHbox.getStyleClass().remove("red-focused-Vbox");
			passkey.getStyleClass().removeAll("red-focused-class");
	}

	/**
	 * Closes the dialog.
	 */
	@FXML
	public void cancel() {
		LOG.info("cancel caled");
		myDialogStage.hide();
	}

	/**
	 * Starts from clean highlights. If neither radio is chosen, radioHbox turns red and the check
	 * fails. Yes defers to validateDscType. No with ITR-6 (mainController's name, exact case)
	 * shows a dialog but does not change flag. The user-ID check below runs in every case.
	 */
	public boolean validateDscFlag() {
		boolean flag = true;

		removeStyle();

		if (radioYes.isSelected() || radioNo.isSelected()) {
			if (radioYes.isSelected()){
				flag = validateDscType();	
			}else if(radioNo.isSelected() && mainController.getItrName().equals("ITR-6")) {
				mainController.generateErrorDialog("DSC is mandatory for ITR 6. Please provide DSC details",true);
			}
		} else {
			radioHbox.getStyleClass().remove("red-focused-Vbox-White");
			radioHbox.getStyleClass().add("red-focused-Vbox");
			flag = false;
		}
		String userIdVal = userId.getText();
		// After trimming and upper-casing, the regex needs three letters, then C, one letter, four
		// digits and one letter; for example "ABCCD1234E" matches. Such an ID fails and reddens
		// the DSC row unless Yes is chosen or the ITR is ITR-5.
		if(userIdVal!=null &&
			userIdVal.trim().toUpperCase().matches("[A-Za-z]{3}[Cc]{1}[A-Za-z]{1}[0-9]{4}[A-Za-z]{1}$") 
			&& !radioYes.isSelected()
			&& ! itrNameVar.equalsIgnoreCase("ITR-5")) {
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
		removeStyle(dscTypeHbox);
		removeStyle(radioHbox);
		passkey.getStyleClass().removeAll("red-focused-class");
	}

	/**
	 * Strips every style class from the box and then adds the white class, which resets any red
	 * mark.
	 */
	public void removeStyle(HBox hbox) {
		ObservableList<String> styleList = hbox.getStyleClass();
		hbox.getStyleClass().removeAll(styleList);
		hbox.getStyleClass().add("red-focused-Vbox-White");
	}

	/**
	 * All checks run even after one fails, so every missing piece is reddened at once. On passing
	 * paths the white class is added without removing red, which relies on the removeStyle call in
	 * validateDscFlag having cleared it first. A combo value of "Select Certificate" counts as no
	 * token chosen.
	 */
	public boolean validateDscType() {
		boolean flag = true;

		if (!pfxtype.isSelected() && !usbToken.isSelected()) {
			flag = false;
			dscTypeHbox.getStyleClass().remove("red-focused-Vbox-White");
			dscTypeHbox.getStyleClass().add("red-focused-Vbox");
		} else {
			dscTypeHbox.getStyleClass().add("red-focused-Vbox-White");
		}
		if (usbToken.isSelected()) {
			if ("Select Certificate".equals((String) usbCombo.getValue())) {
				usbtokenComboHbox.getStyleClass().remove("red-focused-Vbox-White");
				usbtokenComboHbox.getStyleClass().add("red-focused-Vbox");
				flag = false;
			} else {
				usbtokenComboHbox.getStyleClass().add("red-focused-Vbox-White");
			}
		}

		if (pfxtype.isSelected()) {
			passkey.getStyleClass().removeAll("red-focused-class");

			// keyFile's text is set only by browse, so an empty value means no PFX file has been
			// chosen.
			if (keyFile.getText().length() == 0) {
				keyFileHbox.getStyleClass().remove("red-focused-Vbox-White");
				keyFileHbox.getStyleClass().add("red-focused-Vbox");
				flag = false;
			} else {
				keyFileHbox.getStyleClass().add("red-focused-Vbox-White");
			}

			if (passkey.getText().length() == 0) {
				passkey.getStyleClass().add("red-focused-class");
				flag = false;
			} else {
				passkey.getStyleClass().removeAll("red-focused-class");
			}
		}

		return flag;
	}

	public boolean validateUserId() {
		boolean flag = true;
		errorText.setText("");

		// Fails on a blank or shorter-than-10 trimmed value. The listener caps the raw text at 10
		// and bars spaces, so a passing ID has exactly 10 characters.
		if (userId.getText().trim().length() == 0) {
			userId.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please enter the User ID.");
		} else if (userId.getText().trim().length() < 10) {
			userId.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Invalid User ID. Please retry.");
		} else {
			userId.getStyleClass().removeAll("red-focused-class");
		}

		return flag;
	}

	public boolean validatePassword() {
		boolean flag = true;
		errorText.setText("");

		// Fails on a blank or shorter-than-8 trimmed value. Combined with the 14-character cap in
		// the listener, an accepted password is 8 to 14 characters long.
		if (password.getText().trim().length() == 0) {
			password.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please enter a Password.");
		} else if (password.getText().trim().length() < 8) {
			password.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Invalid Password. Please retry.");
		} else {
			password.getStyleClass().removeAll("red-focused-class");
		}

		return flag;
	}

	public boolean validateDob() {
		boolean flag = true;
		errorText.setText("");

		// A blank value gets one message. Otherwise the text goes through a strict parse with
		// DD_MM_YY_DATE_FORMAT, and any parse failure gets the second message.
		if (dob.getText().trim().length() == 0) {
			dob.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please enter a Date of Birth/Incorporation");
		} else {
			try {
				LocalDate.parse(dob.getText(), DD_MM_YY_DATE_FORMAT);
				dob.getStyleClass().removeAll("red-focused-class");
			} catch (Exception e) {
				dob.getStyleClass().add("red-focused-class");
				flag = false;
				errorText.setText("Incorrect Date of Birth/Incorporation. Please retry");
			}
		}

		return flag;
	}

	/**
	 * Short-circuits, so each later check runs only if the earlier ones passed. errorText
	 * therefore holds the first failure's message, and later fields keep their old highlights.
	 */
	public boolean validateParam() {
		boolean flag = true;
		flag = flag && validateUserId();
		flag = flag && validatePassword();
		flag = flag && validateDob();
		flag = flag && validateDscFlag();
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
	 * Static so it can be called before this controller exists, which is required because
	 * initialize reads mainController immediately.
	 */
	public static void setMainController(MainController mainController1) {
		mainController = mainController1;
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
	 * Takes a String and writes it into the existing errorText node instead of replacing the node.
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

}
