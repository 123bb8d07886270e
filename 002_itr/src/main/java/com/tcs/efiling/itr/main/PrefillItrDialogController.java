/*
 * Drives the prefill dialog, in which key listeners limit what can be typed into the user ID,
 * password and date fields. prefill() checks every input, then hands the values to a PrefillUtil
 * task that runs on a new thread. The chosen address radio button becomes a one-character flag
 * that is sent with the request. While the task runs, the progress bar spins; PrefillUtil later
 * writes into progress and errorText and calls cancel(), so myDialogStage and mainController must
 * be set before prefill() is called.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.Logger;

import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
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

public class PrefillItrDialogController implements Initializable {

	static Logger LOG = Logger.getLogger(PrefillItrDialogController.class);

	private Stage myDialogStage;

	private WebEngine itrEngine;

	/**
	 * The year is "uuuu" rather than "yyyy" because STRICT resolving of "yyyy" also needs an era,
	 * so every date would fail; "05/11/1985" parses.
	 */
	public static final DateTimeFormatter DD_MM_YY_DATE_FORMAT = DateTimeFormatter.ofPattern("dd/MM/uuuu")
			.withResolverStyle(ResolverStyle.STRICT);

	/**
	 * Injected by the FXML loader and null until loading ends, which is why addKeyEvent runs from
	 * initialize.
	 */
	@FXML TextField userId;
	@FXML TextField password;
	@FXML TextField dob;
	@FXML Text asstYear;
	@FXML Text itr;
	@FXML Text errorText;
	@FXML VBox radioBox;

	@FXML ProgressBar progress;

	@FXML
	private RadioButton none;

	@FXML
	private RadioButton panAddr;

	@FXML
	private RadioButton prevAddr;

	/**
	 * Address choice sent with the request: "1" for the PAN address, "2" for the previous address,
	 * "0" for none. It keeps its last value between calls.
	 */
	String addrFlag = "0";

	private MainController mainController;

	public void initialize(URL url, ResourceBundle rb) {
		addKeyEvent();
	}

	@FXML
	public void prefill() {
		LOG.info("prefill caled");
		// validateParam shows its own message, and nothing is sent when any check fails.
		if(!validateParam()) {
			return;
		}

		// The focus listener uppercases only on focus changes, so text typed after gaining focus
		// is uppercased here before it is sent.
		userId.setText((userId.getText().toUpperCase()));
		
	
		// validateAddrFlag has already required a selected button, so one of these branches always
		// assigns the flag.
		if(panAddr.isSelected()) {
			addrFlag = "1";
		} else if(prevAddr.isSelected() ) {
			addrFlag = "2";
		} else if(none.isSelected() ) {
			addrFlag = "0";
		}

		// The network call runs on its own thread so the JavaFX thread stays free; PrefillUtil
		// reports back through Platform.runLater.
		PrefillUtil prefillUtil = new PrefillUtil(userId.getText(), password.getText(), dob.getText(), itr.getText(), asstYear.getText(), addrFlag);
		prefillUtil.setPrefillController(this);
		prefillUtil.setMainController(mainController);
		prefillUtil.setItrEngine(itrEngine);
		
		Thread thread = new Thread(prefillUtil);
		thread.start();
		progress.setVisible(true);
		// A negative value makes the bar indeterminate until PrefillUtil sets it to 1.
		progress.setProgress(-1f);
		LOG.info("prefill ends after starting thread: ");		
	}

	private void addKeyEvent() {

		// Fires on both gaining and losing focus, so the ID is uppercased when the user enters or
		// leaves the field. Any error is printed to standard error and the listener carries on.
		userId.focusedProperty().addListener(new ChangeListener<Boolean>()
		{
		  @Override public void changed(ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue)
		  {
			  try {
				  userId.setText(userId.getText().toUpperCase());
			  } catch(Exception e) {
				  System.err.println(e.getMessage());
			  }
		  }
		});
		
		userId.textProperty().addListener(new ChangeListener<String>() {
	        @Override
	        public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
	            // A change that brings in a character other than a letter or digit, or that goes
	            // past ten characters, is undone by restoring the previous text. For example,
	            // typing "-" after "ABCDE" leaves "ABCDE". Setting the text fires this listener
	            // again with the restored value, which passes.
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
	        	// Caps the password at 14 characters, so a pasted 16-character value keeps its
	        	// first 14.
	        	if (newValue != null && newValue.length() > 14) {
	            	password.setText(newValue.substring(0, 14));
	            }
	        }
	    });
		
		dob.textProperty().addListener(new ChangeListener<String>() {
	        @Override
	        public void changed(ObservableValue<? extends String> ov, String oldValue, String newValue) {
	            // Only digits and "/" up to ten characters may be typed, enough for "dd/MM/uuuu";
	            // the real date check is left to validateDob.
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
	 * Returns false and marks the field red when the trimmed ID is empty or shorter than ten
	 * characters, with a different message for each case. errorText is cleared first so an older
	 * message does not linger.
	 */
	public boolean validateUserId() {
		boolean flag = true;
		errorText.setText("");
		if(userId.getText().trim().length() == 0){
			userId.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please enter the User ID.");
		}  else if(userId.getText().trim().length() < 10) {
			userId.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Invalid User ID. Please retry.");
		} else {
			// removeAll drops every copy of the class, since each failed check adds it again.
			userId.getStyleClass().removeAll("red-focused-class");
		}
		return flag;
	}

	public boolean validatePassword() {
		boolean flag = true;
		errorText.setText("");
		// Same pattern as validateUserId, with eight characters as the minimum length after
		// trimming.
		if(password.getText().trim().length() == 0){
			password.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please enter a Password.");
		}   else if(password.getText().trim().length() < 8) {
			password.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Invalid Password. Please retry.");
		}   else {
			password.getStyleClass().removeAll("red-focused-class");
		}
		return flag;
	}

	public boolean validateDob() {
		boolean flag = true;
		errorText.setText("");
		if(dob.getText().trim().length() == 0){
			dob.getStyleClass().add("red-focused-class");
			flag = false;
			errorText.setText("Please enter a Date of Birth/Incorporation");
		}  else {
			try {
				// Strict parsing takes only a real date with a two-digit day and month and a
				// four-digit year, so 31/02/2020 or a one-digit year fails.
				LocalDate.parse(dob.getText(), DD_MM_YY_DATE_FORMAT);
				dob.getStyleClass().removeAll("red-focused-class");
			}catch(Exception e) {
				dob.getStyleClass().add("red-focused-class");
				flag = false;
				errorText.setText("Incorrect Date of Birth/Incorporation. Please retry");
			}
		}
		return flag;
	}

	public boolean validateAddrFlag() {
		boolean flag = false;

		// Unlike the text checks, this one leaves errorText alone and only outlines the radio box
		// in red when no button is chosen.
		if (!panAddr.isSelected() && !prevAddr.isSelected() && !none.isSelected()) {
			radioBox.getStyleClass().add("red-focused-Vbox");

		}  else {
			flag = true;
			radioBox.getStyleClass().remove("red-focused-Vbox");
		}
		return flag;
	}

	public boolean validateParam() {
		boolean flag = true;

		// && stops at the first failed check, so only that check's message and red border appear;
		// an empty ID hides password errors until it is filled in.
		flag = flag && validateUserId();
		flag = flag && validatePassword();
		flag = flag && validateDob();
		flag = flag && validateAddrFlag();


		return flag;
	}

	/**
	 * Also called by PrefillUtil after both success and failure. It clears
	 * mainController.prefillController as well as hiding the dialog.
	 */
	@FXML
	public void cancel() {
		LOG.info("cancel caled");
		myDialogStage.hide();
		mainController.prefillController = null;
	}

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

	public RadioButton getPanAddr() {
		return panAddr;
	}

	public void setPanAddr(RadioButton panAddr) {
		this.panAddr = panAddr;
	}

	public RadioButton getPrevAddr() {
		return prevAddr;
	}

	public void setPrevAddr(RadioButton prevAddr) {
		this.prevAddr = prevAddr;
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
