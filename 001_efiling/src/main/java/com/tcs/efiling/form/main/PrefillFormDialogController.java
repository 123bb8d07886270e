/*
 * Collects a user ID, a password, a date of birth or incorporation and an address choice, then
 * checks them. If they pass, it hands them to a PrefillUtil that runs on a new thread against the
 * form's web engine. The field listeners installed at initialization keep the ID to ten upper-case
 * letters or digits, cap the password at fourteen characters, and limit the date to ten digits or
 * slashes. The stage, main controller and web engine must be set through their setters before
 * prefill or cancel runs.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.Logger;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.stage.Stage;

/**
 * Controller class for the Dialog for entering User ID, Password and Date of
 * Birth. These are used for prefilling user data in FORM.
 * 
 */
public class PrefillFormDialogController implements Initializable {

	static Logger LOG = Logger.getLogger(PrefillFormDialogController.class);
	// Declaring FXML Components
	private Stage myDialogStage;
	private WebEngine itrEngine;
	/**
	 * Shared pattern for the date field, for example "05/03/1980". validateDob parses and
	 * reformats with it.
	 */
	public static final SimpleDateFormat DD_MM_YY_DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy");
	@FXML TextField userId;
	@FXML TextField password;
	@FXML TextField dob;
	@FXML Text asstYear;
	@FXML Text itr;
	@FXML Text errorText;
	@FXML VBox radioBox;
	@FXML ProgressBar progress;
	@FXML private RadioButton none;
	@FXML private RadioButton panAddr;
	
	/*
	 * Address option passed to prefill:
	 * 0 = default
	 * 1 = panAddr selected
	 * 2 = none selected
	 */
	String addrFlag = "0";
	private MainController mainController;

	/**
	 * @inheritDoc
	 */
	public void initialize(URL location, ResourceBundle resources) {
		addKeyEvent();
	}

	/**
	 * Prefill button definition
	 */
	@FXML
	public void prefill() {
		LOG.info("prefill caled");
		// On failure, the message and red styling from the failing check stay in place and no
		// thread is started.
		if (!validateParam()) {
			return;
		}
		
		// Upper-cased again here so the ID handed to PrefillUtil matches what the user sees, even
		// if the field never lost focus.
		userId.setText(userId.getText().toUpperCase());
		
		// validateAddrFlag has already required one of the two radio buttons, so one of these
		// branches always sets the flag.
		if (panAddr.isSelected()) {
			addrFlag = "1";
		} else if (none.isSelected()) {
			addrFlag = "2";
		}
		
		PrefillUtil prefillUtil = new PrefillUtil(userId.getText(), password.getText(),dob.getText(),
				itr.getText(), asstYear.getText(), addrFlag);
		prefillUtil.setPrefillController(this);
		prefillUtil.setMainController(mainController);
		prefillUtil.setItrEngine(itrEngine);
		// The prefill work runs off the JavaFX thread. The indeterminate progress bar is shown
		// right after the thread starts.
		Thread thread = new Thread(prefillUtil);
		thread.start();
		progress.setVisible(true);
		progress.setProgress(ProgressBar.INDETERMINATE_PROGRESS);
		LOG.info("prefill ends after starting thread: ");
	}
	
	private void addKeyEvent() {
		// Fires on both focus gain and focus loss. The upper-cased text still matches the text
		// listener's pattern, so it is kept.
		userId.focusedProperty().addListener(new ChangeListener<Boolean>(){
            public void changed(ObservableValue<? extends Boolean> observable,Boolean oldValue, Boolean newValue) {
                try{
                	userId.setText(userId.getText().toUpperCase());
                } catch (Exception e) {
                	System.err.println(e.getMessage());
                }
            }
		});
		userId.textProperty().addListener(new ChangeListener<String>(){
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				
                // A change that brings in a character other than a letter or digit, or that goes
                // past ten characters, is rolled back to the previous text.
                if (!newValue.matches("^[0-9A-Za-z]{0,10}$")) {
                	userId.setText(oldValue);
                }
                // For an 11-character alphanumeric paste, the text is first reset to oldValue and
                // then set to the first ten characters of newValue. The last write wins.
                if (newValue != null && newValue.length() > 10) {
                	userId.setText(newValue.substring(0, 10));
                }
			}
		});
		password.textProperty().addListener(new ChangeListener<String>(){
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The password gets no character filter, only truncation to fourteen characters.
                if (newValue != null && newValue.length() > 14) {
                	password.setText(newValue.substring(0, 14));
                }
			}
		});
		
		dob.textProperty().addListener(new ChangeListener<String>(){
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Only digits and slashes are allowed, up to ten of them, which is the length of
                // dd/MM/yyyy.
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
	 * To validate User ID
	 * 
	 * @return
	 */
	public boolean validateUserId() {
		boolean flag = true;
		// Each validator clears errorText first, so only the message from the latest failing check
		// is shown.
		errorText.setText("");
		if (userId.getText().trim().length() == 0) {
			userId.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please enter the User ID.");
		} else if (userId.getText().trim().length() < 10) {
			userId.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Invalid User ID. Please retry.");
		} else {
			userId.getStyleClass().remove("red-focused-class");
		}
		return flag;
	}
	/**
	 * To validate Password
	 * 
	 * @return
	 */
	public boolean validatePassword() {
		boolean flag = true;
		errorText.setText("");
		if (password.getText().trim().length() == 0) {
			password.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please enter a Password.");
		} else if (password.getText().trim().length() < 8) {
			password.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Invalid Password. Please retry.");
		} else {
			password.getStyleClass().remove("red-focused-class");
		}
		return flag;
	}
	/**
	 * To validate Date of Birth
	 * 
	 * @return
	 */
	public boolean validateDob() {
		boolean flag = true;
		errorText.setText("");
		if (dob.getText().trim().length() == 0) {
			dob.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please enter a Date of Birth/Incorporation");
		} else {
			try {
				// The date must parse as dd/MM/yyyy. Any exception marks the field as invalid.
				// The parser rolls 31/02 over to March and reads "80" as the year 80, so the date must
				// come back as typed.
				if (!DD_MM_YY_DATE_FORMAT.format(DD_MM_YY_DATE_FORMAT.parse(dob.getText())).equals(dob.getText())) {
					throw new ParseException(dob.getText(), 0);
				}
				dob.getStyleClass().remove("red-focused-class");
			} catch (Exception e) {
				dob.getStyleClass().add("red-focused-class");
				flag = false;
				errorText.setText("Incorrect Date of Birth/Incorporation. Please retry");
			}
		}
		return flag;
	}
	/**
	 * To validate that an address option is selected
	 * 
	 * @return
	 */
	public boolean validateAddrFlag() {
		// Leaves errorText alone. A missing choice shows only as the red style on the radio box.
		boolean flag = false;
		if (panAddr.isSelected() || none.isSelected()) {
			flag = true;
			radioBox.getStyleClass().remove("red-focused-Vbox");
		} else {
			radioBox.getStyleClass().add("red-focused-Vbox");
		}
		return flag;
	}

	/**
	 * To validate the Prefill Parameters
	 * 
	 * @return
	 */
	public boolean validateParam() {
		boolean flag = true;
		// && short-circuits, so the checks after the first failure never run or overwrite
		// errorText. For example, an empty password with a bad date shows only the password
		// message.
		flag = flag && validateUserId();
		flag = flag && validatePassword();
		flag = flag && validateDob();
		flag = flag && validateAddrFlag();
		return flag;
	}

	/**
	 * Method to close PrefillFormDialog
	 */
	@FXML
	public void cancel() {
		LOG.info("cancel caled");
		myDialogStage.hide();
		// Hides the dialog and also drops the main controller's reference to this controller.
		mainController.prefillController = null;
	}

	@SuppressWarnings("javadoc")
	public Stage getMyDialogStage() {
		return myDialogStage;
	}

	public void setMyDialogStage(Stage myDialogStage) {
		this.myDialogStage = myDialogStage;
	}

	public MainController getMainController() {
		return mainController;
	}

	public void setMainController(MainController mainController) {
		this.mainController = mainController;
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

	public WebEngine getItrEngine() {
		return itrEngine;
	}

	public void setItrEngine(WebEngine itrEngine) {
		this.itrEngine = itrEngine;
	}

	public TextField getDob() {
		return dob;
	}

	public void setDob(TextField dob) {
		this.dob = dob;
	}

	public Text getAsstYear() {
		return asstYear;
	}

	public void setAsstYear(Text asstYear) {
		this.asstYear = asstYear;
	}

	public Text getItr() {
		return itr;
	}

	public void setItr(Text itr) {
		this.itr = itr;
	}

	public RadioButton getPanAddr() {
		return panAddr;
	}

	public void setPanAddr(RadioButton panAddr) {
		this.panAddr = panAddr;
	}

	public RadioButton getNone() {
		return none;
	}

	public void setNone(RadioButton none) {
		this.none = none;
	}

	public Text getErrorText() {
		return errorText;
	}

	public void setErrorText(Text errorText) {
		this.errorText = errorText;
	}
}
