/*
 * Drives the main window of a JavaFX form-filling utility: one WebView shows the chosen form's
 * HTML page and a second shows its validation error page. Opening a form runs openNewFORM, which
 * stores the name, year and version and then calls loadFORMView. On the first SUCCEEDED of that
 * load, a load-state listener builds the validator, publishes this controller and its helpers on
 * the page's window as "main", "j", "ju", "p" and "cp", builds the tab strip and enables the
 * toolbar. Page scripts call back into the public methods here, while saving and submitting go
 * through generateXml, which hands the collected field values to a FormUtil running on its own
 * thread. The engines, the tab maps and several counters are static, so every instance shares
 * them.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.Form;
import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;
import com.tcs.efiling.form.validation.main.FieldValidatorRoot;
import com.tcs.efiling.form.validation.main.Validator;
import com.tcs.efiling.form.validation.main.ValidatorInteface;
import com.tcs.efiling.plugins.JsPluginInterface;
import com.tcs.efiling.plugins.PluginRegistry;

import java.io.File;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.DragEvent;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;
import javafx.stage.FileChooser;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;
import org.w3c.dom.html.HTMLAnchorElement;
import org.w3c.dom.html.HTMLDocument;
import org.xml.sax.SAXParseException;

/**
 * The constructor records each new instance in a static field, so getInstance hands out the
 * controller built last. The toolbar buttons hold the enabled state, and listeners added by
 * loadToolBar copy it onto the matching menu items.
 */
public class MainController implements Initializable {

	static final Logger LOG = Logger.getLogger(MainController.class);

	@FXML WebView itrView;
	/**
	 * Static and public so other classes can script the form page; initialize assigns it before
	 * anything loads, and setItrEngine replaces it for every instance.
	 */
	public static WebEngine itrEngine;
	@FXML Button newFile;	
	@FXML Button saveFile;
	@FXML Button importXml;
	@FXML Button saveAsDraft;
	@FXML Button generateXml;
	@FXML Button previous;
	@FXML Button next;
	@FXML Button prefill;
	@FXML Button preview;
	@FXML Button submitBulk;
	@FXML ScrollPane scrollPane;

	@FXML MenuItem menuNextPage;	
	@FXML MenuItem menuPreviousPage;	
	@FXML MenuItem menuImport;
	@FXML MenuItem menuSaveAll;
	@FXML MenuItem menuSave;
	@FXML MenuItem menuClearError;
	@FXML MenuItem menuGenerate;
	@FXML MenuItem menuUpdate;
	@FXML MenuItem hideShow;
	@FXML MenuItem menuSubmitBulk;
	@FXML MenuItem menuPrefill;
	
	@FXML Text openedFORM;

	@FXML HBox hboxMenu;

	@FXML WebView formErrView;	
	/**
	 * Engine of the error page; loadErrorView takes it again from formErrView on each form load.
	 */
	public static WebEngine formErrEngine;

	/**
	 * validateFORM resets this to 0 before each validation run.
	 */
	@FXML ProgressBar vaidationBar;

	@FXML VBox errorVbox;
	@FXML HBox hboxItr;

	public static File generateXmlFile;
	/**
	 * Path of the last draft save. It is kept between saves so later saves skip the chooser, and
	 * loadFORMView clears it whenever a form is opened.
	 */
	File outputFileDraft;
	File outputFileSave;
	File outputFileImport;
	/**
	 * A fresh temporary XML file created by each submitFORM call.
	 */
	File outputFileSubmit;
	String itrName;
	String version;
	String asstYear; 
	FormUtil itrUtil;
	Validator validator;	
	/**
	 * Published to the form page as window member "p" after each form load.
	 */
	JsPluginInterface plugins = new JsPluginInterface();
	/**
	 * Width basis for the form/validation split: hideShowValidation takes 79% and 17% of it, and
	 * hideValidation gives all of it to the form view.
	 */
	static double windowWidth;
	/**
	 * saveFile sets this to false when it writes a draft, and submitFORM sets it to true when it
	 * writes the XML to submit; generateXml passes it to the FormUtil it starts.
	 */
	public boolean generateXmlFlag;
	/**
	 * Handed to each FormUtil built by generateXml; in this class it changes only through
	 * setValidateSchemaFlag.
	 */
	boolean validateSchemaFlag = false;
	LoadingDialogController loadingController;
	Stage parentStage;
	Thread updateThread;

	/**
	 * submitFORM sets this to true before it starts generating the XML.
	 */
	public boolean submitItrFlag = false;
	/**
	 * initialize gives webServiceUtil this controller; loadWebserviceHome gives the bulk helper on
	 * the next line the engine and publishes it as "j".
	 */
	WebServiceUtilSingle webServiceUtil = new WebServiceUtilSingle(); 
	WebServiceUtilBulk webServiceUtilBulk = new WebServiceUtilBulk();
	private static  MainController instance = null;

	/**
	 * Each construction replaces the static instance, even while an earlier controller is still
	 * showing.
	 */
	public MainController() {
		instance = this;
	}

	/**
	 * Returns null until the first controller is constructed.
	 */
	public static MainController getInstance(){
		return instance;
	}

	/**
	 * Order matters here. Both engines must be taken from their views before loadHomePage starts
	 * the first form load. loadToolBar's listeners must exist before changeButtonStatus(true), so
	 * the menu items follow the buttons into the disabled state. itrUtil is created after the load
	 * is started, and the load listener reads it only once the page reports SUCCEEDED.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {                      
		LOG.debug("initialize starts");
		long time1 = System.currentTimeMillis();
		FormConfigUtil.setMainController(this);
		itrView.setContextMenuEnabled(false);
		// Drag-over events on the form view are consumed here, so they go no further up the scene
		// graph.
		itrView.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent t) {
				t.consume();
			}
		});
		formErrView.setContextMenuEnabled(false);
		itrEngine=itrView.getEngine();
		// With a history of one entry, the form page has no earlier page to go back to.
		itrEngine.getHistory().setMaxSize(1);
		formErrEngine=formErrView.getEngine();
		loadHomePage();                                           
		loadToolBar();		
		itrUtil = new FormUtil();
		FormUtil.mainController = this;
		changeButtonStatus(true);
		generateMsgDialogController();
		long time2 = System.currentTimeMillis();
		webServiceUtil.setMainController(this);
		LOG.debug("initialize ends: time taken: "+(time2-time1));
	}

	/**
	 * Opens url through the application's host services, which hand it to the system's default
	 * browser. It is public so page scripts can reach it through the "main" window member.
	 */
	public void openLink(String url){
		MainLoader.hostServices.showDocument(url);
	}

	/**
	 * Builds a new success dialog on every call and gives it this controller before showing it.
	 */
	public void generateSubmitFORMSuccess(){
		LOG.info("inside generateSubmitFORMSuccess");
		NewFormDialog myDialog = new NewFormDialog(null,true,"Submit FORM Success","SubmitFORMSuccess.fxml");
		SubmitFORMSuccessController submitFORMSuccessController = (SubmitFORMSuccessController) myDialog.getController();
		submitFORMSuccessController.setMyDialogStage(myDialog);
		submitFORMSuccessController.setMainController(this);
		myDialog.sizeToScene();
		myDialog.show();
	}

	UpdateController updateController = null;
	PrefillFormDialogController prefillController;
	/**
	 * Builds the update dialog, keeps its controller in updateController and returns the stage
	 * without showing it. The static setter runs first, so the controller has this controller as
	 * soon as it is created.
	 */
	public Stage createUpdateController() {
		UpdateController.setMainController(this);	
		NewFormDialog myDialog = new NewFormDialog(null,true,"Update Utility","UpdateDialog.fxml");
		updateController = (UpdateController) myDialog.getController();
		updateController.setMyDialogStage(myDialog);
		myDialog.sizeToScene();
		return myDialog;
	}

	/**
	 * The first call builds and shows the dialog; later calls ask the existing controller to
	 * reopen its window.
	 */
	@FXML
	public void updateFORM(){
		if(updateController==null){
			Stage myDialog = createUpdateController();
			myDialog.show();
		}else{
			updateController.openUpdateWindow();
		}
	}

	NewFormDialog prefillMyDialog=null;
	/**
	 * The dialog and its controller are built once and reused. The year, form name and engine are
	 * pushed into them on every call, so they match the form that is open now; any failure is
	 * logged and shown in the error dialog.
	 */
	@FXML
	public void prefill(){
		try{
			MainLoader mainLoader = new MainLoader();
			Stage parent = mainLoader.getParentStage();
			if(prefillController==null){
				prefillMyDialog = new NewFormDialog(parent,true,"Prefill FORM","PrefillFORMDialog.fxml");
				prefillController = (PrefillFormDialogController) prefillMyDialog.getController();
				prefillController.setMyDialogStage(prefillMyDialog);
				prefillController.setMainController(this);
			}
			prefillController.getAsstYear().setText(asstYear);
			prefillController.getItr().setText(itrName);
			prefillController.setItrEngine(itrEngine);
			prefillMyDialog.sizeToScene();
			prefillMyDialog.show();
		}catch(Exception e){
			LOG.error("Error in prefill: ",e);
			generateErrorDialog(e.getMessage(),true);
		}
	}

	/**
	 * Sets the toolbar icons from configured image paths, then adds listeners that copy each
	 * button's disabled state onto its menu items. An exception at any step is logged, and the
	 * steps after it do not run.
	 */
	public  void loadToolBar(){		
		try {
			Image nextImage = new Image(FormConfigUtil.getImage("toolbar/next.png"));
			Image previousImage = new Image(FormConfigUtil.getImage("toolbar/previous.png"));
			Image newFileImage= new Image(FormConfigUtil.getImage("toolbar/newFile.png"));            
			Image saveFileImage= new Image(FormConfigUtil.getImage("toolbar/saveFile.png"));            
			Image saveAllImage= new Image(FormConfigUtil.getImage("toolbar/saveAll.png"));             
			Image importXmlImage=new Image(FormConfigUtil.getImage("toolbar/openFile.png"));              
			Image prefillImage=new Image(FormConfigUtil.getImage("toolbar/prefill.png"));  
			Image submitItrImage = new Image(FormConfigUtil.getImage("toolbar/submit.png"));
			Image calculateImage = new Image(FormConfigUtil.getImage("toolbar/re_calculate.jpg"));
			Image submitBulkItrImage = new Image(FormConfigUtil.getImage("toolbar/submitBulk.jpg"));

			newFile.setGraphic(new ImageView( newFileImage));
			importXml.setGraphic(new ImageView( importXmlImage));
			saveFile.setGraphic(new ImageView( saveAllImage));
			saveAsDraft.setGraphic(new ImageView( saveFileImage));
			prefill.setGraphic(new ImageView( prefillImage));
			generateXml.setGraphic(new ImageView( submitItrImage));
			submitBulk.setGraphic(new ImageView( submitBulkItrImage));
			previous.setGraphic(new ImageView( previousImage));
			next.setGraphic(new ImageView( nextImage));
			
			// When Save becomes enabled, the header shows the form name and year; it is blanked
			// when Save is disabled. The form-load listener writes its own header text after this.
			saveFile.disableProperty().addListener(new ChangeListener<Boolean>(){
				@Override
				public void changed(ObservableValue<? extends Boolean> ov,Boolean t, Boolean t1) {               
					if(!t1){								
						openedFORM.setText(itrName+"   "+asstYear);
					}else{								
						openedFORM.setText("");
					}                
				}  
			});
			importXml.disableProperty().addListener(new ChangeListener<Boolean>(){
				@Override
				public void changed(ObservableValue<? extends Boolean> ov,Boolean t, Boolean t1) {               
					if(t1){								
						menuImport.setDisable(true);
					}else{								
						menuImport.setDisable(false);	
					}	                	                      
				}  
			});

			prefill.disableProperty().addListener(new ChangeListener<Boolean>(){
				@Override
				public void changed(ObservableValue<? extends Boolean> ov,Boolean t, Boolean t1) {               
					if(t1){								
						menuPrefill.setDisable(true);
					}else{								
						menuPrefill.setDisable(false);
					}	                	                      
				}  
			});

			generateXml.disableProperty().addListener(new ChangeListener<Boolean>(){
				@Override
				public void changed(ObservableValue<? extends Boolean> ov,Boolean t, Boolean t1) {               
					if(t1){								
						menuGenerate.setDisable(true);
					}else{								
						menuGenerate.setDisable(false);
					}	                	                      
				}  
			});

			submitBulk.disableProperty().addListener(new ChangeListener<Boolean>(){
				@Override
				public void changed(ObservableValue<? extends Boolean> ov,Boolean t, Boolean t1) {               
					if(t1){								
						menuSubmitBulk.setDisable(true);
					}else{								
						menuSubmitBulk.setDisable(false);
					}	                	                      
				}  
			});

			previous.disableProperty().addListener(new ChangeListener<Boolean>(){
				@Override
				public void changed(ObservableValue<? extends Boolean> ov,Boolean t, Boolean t1) {               
					if(t1){								
						menuPreviousPage.setDisable(true);
					}else{								
						menuPreviousPage.setDisable(false);
					}	                   
				}  
			});

			next.disableProperty().addListener(new ChangeListener<Boolean>(){
				@Override
				public void changed(ObservableValue<? extends Boolean> ov,Boolean t, Boolean t1) {               
					if(t1){								
						menuNextPage.setDisable(true);
					}else{								
						menuNextPage.setDisable(false);			
					}	                	                      
				}  
			});

			// A second listener on the same property keeps both save menu items in step with the
			// Save button.
			saveFile.disableProperty().addListener(new ChangeListener<Boolean>(){
				@Override
				public void changed(ObservableValue<? extends Boolean> ov,Boolean t, Boolean t1) {               
					if(t1){								
						menuSave.setDisable(true);
						menuSaveAll.setDisable(true);
					}else{								
						menuSave.setDisable(false);
						menuSaveAll.setDisable(false);			
					}	                	                      
				}  
			});			                               
		} catch (Exception e) {
			LOG.error("Error in loadToolBar()",e);
		}                
	}

	/**
	 * true disables and false enables the form-level buttons, and the listeners from loadToolBar
	 * carry the change to the menu items. New, Import and bulk submit are not touched, so they
	 * stay usable while no form is loaded.
	 */
	public void changeButtonStatus(boolean flag){
		saveFile.setDisable(flag);
		generateXml.setDisable(flag);
		previous.setDisable(flag);
		next.setDisable(flag);
		prefill.setDisable(flag);
		saveAsDraft.setDisable(flag);
		generateXml.setDisable(flag);
	}

	/**
	 * Chooses which toolbar buttons and menu items the opened form offers. itrName and asstYear
	 * must already hold the new form, which openNewFORM ensures before loadFORMView calls this.
	 */
	private void hideButtonsBasedOnForm(){
		LOG.info("Inside hideButtonsBasedOnForm" + itrName);
		// Every form starts with all of these shown; the branches below hide what the form lacks.
		generateXml.setVisible(true);
		preview.setVisible(true);
		submitBulk.setVisible(true);
		prefill.setVisible(true);
		menuGenerate.setVisible(true);
		menuGenerate.setDisable(false);
		menuSubmitBulk.setVisible(true);
		menuPrefill.setVisible(true);
		// FORM15CA keeps bulk submit and generate but has no preview and no prefill.
		if(itrName.equalsIgnoreCase("FORM15CA")){
			preview.setVisible(false);
			preview.prefWidth(0);
			preview.prefHeight(0);

			//submitBulk show and enable
			submitBulk.setVisible(true);
			menuSubmitBulk.setDisable(false);
			
			//prefill disable code
			prefill.prefWidth(0);
			prefill.prefHeight(0);
			prefill.setVisible(false);
			menuPrefill.setDisable(true);
		}else if(itrName.equalsIgnoreCase("FORMBB")){
			submitBulk.prefWidth(0);
			submitBulk.prefHeight(0);
			submitBulk.setVisible(false);
			menuSubmitBulk.setDisable(true);
			menuSubmitBulk.setVisible(false);
			
			prefill.setVisible(true);
			menuPrefill.setDisable(false);
			
		}else if(FormConfigUtil.isCaFlag(itrName, asstYear)){
			// Forms flagged by isCaFlag for this year keep only preview: generate, bulk submit and
			// prefill are hidden, along with their menu items.
			LOG.info("Inside disable" + itrName);
			
			//Generate Xml disable code
			generateXml.prefWidth(0);
			generateXml.prefHeight(0);
			generateXml.setVisible(false);
			menuGenerate.setDisable(true);
			menuGenerate.setVisible(false);
			
			//submitBulk disable code
			submitBulk.prefWidth(0);
			submitBulk.prefHeight(0);
			submitBulk.setVisible(false);
			preview.setVisible(true);
			menuSubmitBulk.setDisable(true);
			menuSubmitBulk.setVisible(false);
			
			//prefill disable code
			prefill.prefWidth(0);
			prefill.prefHeight(0);
			prefill.setVisible(false);
			menuPrefill.setDisable(true);
			menuPrefill.setVisible(false);
			
		}else{
			// Every other form keeps generate and preview and loses bulk submit and prefill.
			submitBulk.prefWidth(0);
			submitBulk.prefHeight(0);
			submitBulk.setVisible(false);
			preview.setVisible(true);
			menuSubmitBulk.setDisable(true);
			menuSubmitBulk.setVisible(false);
			
			//prefill disable code
			prefill.prefWidth(0);
			prefill.prefHeight(0);
			prefill.setVisible(false);
			menuPrefill.setDisable(true);
			menuPrefill.setVisible(false);
		}
	}

	/**
	 * Focuses the page first, then asks for confirmation with dialog type 1; the yes/no controller
	 * acts on that type.
	 */
	@FXML
	public void calculateFORM(){
		try{
			LOG.info("calculateFORM starts");
			addItrViewFocus();
			generateYesNoDialog("Calculate Tax",1,null);
		}catch (Exception e) {
			LOG.error("Error in calculateFORM",e);	
			generateErrorDialog(FormConfigUtil.getConfigProperty("error.itr.calculation"),false);
		}	
	}

	AboutController aboutController=null;
	static int loadWebserviceHome;
	PopUpController popUpController;
	CopyPasteController copyPasteController;

	/**
	 * The dialog is built on the first call and reused; its year, form name and version are
	 * refilled on every call.
	 */
	@FXML
	public void about(){
		LOG.info("about stats");
		if(aboutController==null){			
			NewFormDialog myDialog = new NewFormDialog(null,true,"About FORM Utility","About.fxml");
			aboutController = (AboutController) myDialog.getController();
			aboutController.setMyDialog(myDialog);			
		}
		// Filled on every call, so the dialog shows the form open now.
		String verYear=asstYear;
		aboutController.asstYearHbox.setVisible(true);
		aboutController.asstYear.setVisible(true);
			aboutController.setAsstYear(asstYear);					
			aboutController.setItr(FormConfigUtil.getFormName(itrName));
			
			if(itrName.equalsIgnoreCase("FORM15CA")){
				// Only the version key becomes "FORM15CA_CY"; the controller keeps its year.
				verYear="CY";
			}
			// The two combined audit forms show a short label and hide the year row.
			if(itrName.equalsIgnoreCase("FORM3CB3CD")){
				aboutController.setItr("3CB-3CD");
				aboutController.asstYearHbox.setVisible(false);
				aboutController.asstYear.setVisible(false);
			}
			if(itrName.equalsIgnoreCase("FORM3CA3CD")){
				aboutController.setItr("3CA-3CD");
				aboutController.asstYearHbox.setVisible(false);
				aboutController.asstYear.setVisible(false);
			}
			// The version key is the name, an underscore and the year. For example, "FORMBB" with
			// "2014-15" looks up "FORMBB_2014-15", while FORM15CA always uses "FORM15CA_CY".
			aboutController.setVersion(FormConfigUtil.getFormVersion(itrName+"_"+verYear));
		aboutController.showDialog();
		LOG.info("about ends");
	}

	/**
	 * Asks for confirmation with dialog type 3 and passes the configured message text to the
	 * dialog.
	 */
	@FXML
	public void submitBulk() {
		LOG.info("submitBulk starts");
		generateYesNoDialog("Open Submit Bulk Page",3,FormConfigUtil.getConfigProperty("open.webservice.home"));	
		LOG.info("submitBulk ends");
	}
	
	/**
	 * Replaces the form page with the bulk web service page and disables the form buttons. The
	 * static counter is reset to 0 before the load, so the listener publishes "main" and "j" only
	 * on the first SUCCEEDED after this load. The form-load listener stays registered but acts
	 * only while loadFORMDone is 0.
	 */
	public void loadWebserviceHome(){
		
		LOG.info("loadWebserviceHome starts");
		hideValidation();
		changeButtonStatus(true);
		WebServiceUtilBulk.mainController=this;
		try{
			scrollPane.setVisible(false);
			loadWebserviceHome=0;
			itrEngine.load(FormConfigUtil.getWebservicePage());
			itrEngine.getLoadWorker().stateProperty().addListener(
					new ChangeListener<Worker.State>() {
						@Override
						public void changed(ObservableValue<? extends Worker.State> ov, Worker.State t, Worker.State t1) {
							if (t1.equals(Worker.State.SUCCEEDED) && loadWebserviceHome==0) {
								LOG.info("inside loadWebserviceHome changed");
								JSObject jsobj = (JSObject) itrEngine.executeScript(
										"window");
								jsobj.setMember("main", MainController.this);
								jsobj.setMember("j", webServiceUtilBulk);
								loadWebserviceHome++;
							}
						}
					}
					);

			webServiceUtilBulk.setWebServiceEngine(itrEngine);			

		}catch (Exception e) {
			LOG.error("Error in loadHomePage()",e);
		}
	
	}

	/**
	 * fileName is not used. The message goes to the shared error dialog, where type true shows a
	 * red error and false a black message.
	 */
	public void generateWebServiceErrorDialog(String error, boolean type,String fileName){
		generateErrorDialog(error, type);	
	}

	/**
	 * show() on a stage returns at once, so the controller is configured right after the dialog
	 * appears. When building the dialog fails, this returns null and reports the failure with the
	 * calculation error text.
	 */
	public  YesNoController generateYesNoDialog(String title,int type,String errorTextYesNo){
		YesNoController yesNo=null;

		try{
			LOG.info("calculateFORM starts");
			NewFormDialog myDialog = new NewFormDialog(null,true,title,"YesNoDialog.fxml");
			myDialog.sizeToScene();
			myDialog.show();                    
			yesNo = (YesNoController) myDialog.getController();
			yesNo.setMyDialogStage(myDialog);
			yesNo.setMainController(this);
			if(errorTextYesNo!=null){
				yesNo.setErrorText(errorTextYesNo);
			}
			yesNo.setType(type);    
		}catch (Exception e) {
			LOG.error("Error in calculateFORM",e);
			generateErrorDialog(FormConfigUtil.getConfigProperty("error.itr.calculation"),false);
		}     
		return yesNo;
	}

	/**
	 * Reuses the pop-up that generateMsgDialogController builds during initialize and hands it the
	 * script along with the message. Any exception, including one from a missing pop-up, is only
	 * logged.
	 */
	public  void generateMsgDialog(String msg,String javascript){                      
		try{
			LOG.info("generateMsgDialog starts");			
			popUpController.setJavascript(javascript);			
			popUpController.showDialog(msg);            
		}catch (Exception e) {
			LOG.error("Error in calculateFORM",e);          
		}                 
	}

	/**
	 * Builds a new decorated pop-up on each call, with an empty script and the configured start-up
	 * message. The form-load listener calls this unless loadFlag is set.
	 */
	public void startUpPopup(){
		NewFormDialog myDialog = new NewFormDialog(null,true,"IMPORTANT !!!","PopUp.fxml");
		PopUpController popUpStartController = (PopUpController) myDialog.getController();
		popUpStartController.setMyDialogStage(myDialog);
		popUpStartController.setMainController(this);
		popUpStartController.setJavascript("");
		popUpStartController.decorate(StageStyle.DECORATED);
		popUpStartController.getMsgText().setFont(new Font(14));

		popUpStartController.showDialog(FormConfigUtil.getConfigProperty("itr.popup.msg"));
	}

	/**
	 * Builds the single undecorated pop-up that generateMsgDialog reuses. It also removes the
	 * dialog's own KEY_PRESSED handler, so that handler no longer runs for key presses in this
	 * pop-up.
	 */
	public void generateMsgDialogController(){                      
		try{
			LOG.info("calculateFORM starts");
			NewFormDialog myDialog = new NewFormDialog(null,true,"Message Dialogue","PopUp.fxml");			
			popUpController = (PopUpController) myDialog.getController();
			popUpController.setMyDialogStage(myDialog);
			popUpController.decorate(StageStyle.UNDECORATED);
			popUpController.setMainController(this);
			myDialog.removeEventHandler(KeyEvent.KEY_PRESSED, myDialog.getEventHandlerC());
		}catch (Exception e) {
			LOG.error("Error in calculateFORM",e);
			generateErrorDialog(FormConfigUtil.getConfigProperty("error.itr.calculation"),false);
		}     
	}

	/**
	 * Creates the copy-paste dialog once. loadFORMView calls this before each load, so the
	 * controller exists when the load listener publishes it as "cp".
	 */
	public void generateCopy(){
		try{
			LOG.info("generateCopy starts");
			if(copyPasteController==null){
				NewFormDialog myDialog = new NewFormDialog(null,true,"","CopyPaste.fxml");
				copyPasteController = (CopyPasteController) myDialog.getController();
				copyPasteController.setMyDialogStage(myDialog);
				copyPasteController.setMainController(this);
			}
		}catch (Exception e) {
			LOG.error("Error in generateCopy",e);
			generateErrorDialog(FormConfigUtil.getConfigProperty("error.itr.generateCopy"),false);
		}     
	}

	/**
	 * Writes the live page to a temporary HTML file and parses it back into a separate Document.
	 * PreviewUtil then collects field values from the engine, the page's beforePreview hook runs,
	 * and the parsed copy goes through iterateNode and addResources. That copy is written over the
	 * same temporary file, which is then printed.
	 */
	@FXML
	public void preview() {
		LOG.info("preview called: for itr: "+itrName+" asstYear: "+asstYear);		
		try{
			addItrViewFocus();
			long time1 = System.currentTimeMillis();
			HTMLDocument htmlDoc = (HTMLDocument) itrEngine.executeScript("document");
			File tempFile = FormConfigUtil.getHtmlTempFile(itrName, asstYear, version);
			FormUtil.writeHtmlToFile(tempFile,htmlDoc);
			Document newDoc = FormCacher.getDocument(tempFile);
			PreviewUtil.addToFieldNameValue(itrEngine);						
			PreviewUtil.doc=newDoc;
			itrEngine.executeScript("beforePreview()");
			PreviewUtil.iterateNode(newDoc);
			PreviewUtil.addResources(itrName,asstYear,version);
			FormUtil.writeHtmlToFile(tempFile,newDoc);
			PreviewUtil.print(tempFile);
			long time2 = System.currentTimeMillis();
			generateErrorDialog(FormConfigUtil.getConfigProperty("msg.itr.preview"),false);          
			LOG.debug("Temp Html File: "+tempFile.getAbsolutePath()+ " Time taken: "+(time2-time1));
		}catch(Exception e){
			generateErrorDialog(FormConfigUtil.getConfigProperty("error.itr.preview"),true);
			LOG.error("Error in preview",e);
		}		
	}

	/**
	 * An empty name and year make the form-load listener skip its setup, because it acts only when
	 * itrName is non-empty.
	 */
	public void loadEmptyFORMPage(){
		try{
			itrName="";
			asstYear="";
		}catch(Exception e){
			LOG.error("Error in loadEmptyFORMPage()",e);
		}
	}

	/**
	 * getFORMHomeLinks builds this once and then returns it as it is.
	 */
	String FORM_HOME_LINKS="";
	static int loadHomePage;
	static int utility_opened;
	ChangeListener<Worker.State> homeListener;

	public String getFORMHomeLinks(){
		LOG.debug("getFORMHomeLinks starts: ");
		// A non-empty cached string is returned at once. An exception keeps whatever was built so
		// far; that text, which is never empty once the count is written, is returned and reused.
		if(FORM_HOME_LINKS.length()!=0){
			return FORM_HOME_LINKS;
		}
		try{
			
			Map<String,Set<String>> asstYearForms=FormConfigUtil.ASSTYEAR_FORM;
			LOG.info("ASSTYEAR_FORM: "+asstYearForms);
			// Example: a config mapping year "2014-15" to forms FORM15CA and FORMBB gives
			// "1::2014-15,FORM15CA,FORMBB,::". That is the year count, then one "year,forms,"
			// block per year ended by "::", with forms in the set's iteration order.
			FORM_HOME_LINKS=asstYearForms.size()+"::";			
			for (String key : asstYearForms.keySet()) {
				String itrs="";
				Set<String> forms=asstYearForms.get(key);
				for(String itr:forms){
					itrs+=itr+",";
				}
				FORM_HOME_LINKS += key+","+itrs+"::";				
			}			
		}catch(Exception e){
			LOG.error("Errror in getFORMHomeLinks()",e);
		}		
		LOG.info("getFORMHomeLinks: "+FORM_HOME_LINKS);
		return FORM_HOME_LINKS;
	}

	/**
	 * Opens the first configured form that has an HTML file. If no form has one, the loop ends on
	 * the last form and that form is opened anyway; with no forms at all, nulls are passed on.
	 */
	public void loadHomePage(){
		try{
			String formAsstYear=null;
			String formName=null;
			String formVersion=null;
			for(Form form:FormConfigUtil.FORM_CONFIG.values()){				
				formAsstYear=form.getAsstYear();
				formName=form.getName();
				formVersion=form.getVersion().toString();	
				String htmlFile = FormConfigUtil.getHtmlFile(formName, formAsstYear, formVersion);
				if(htmlFile!=null){
					break;					
				}
			}
			openNewFORM(formAsstYear,formName,formVersion,null);                          
		}catch (Exception e) {
			LOG.error("Error in loadHomePage()",e);
		}	
	}

	/**
	 * Validator.IS_SAVE is static and is set just before each run. The run started by validateFORM
	 * therefore sees false from here and true from saveFileAndValidate.
	 */
	@FXML
	public void sbumitFORM(){
		LOG.debug("sbumitFORM starts");
		Validator.IS_SAVE=false;
		validateFORM();
		LOG.debug("sbumitFORM ends");
	}
	
	/**
	 * Shows the validation pane and resets its progress bar before the page's validateForm() runs
	 * the checks.
	 */
	@FXML
	public void validateFORM(){
		LOG.debug("( starts");
		showValidation();
		vaidationBar.setProgress(0);
		itrEngine.executeScript("validateForm();");			
	}

	/**
	 * Marks the run as a submission and writes to a fresh temporary file. createTempFile adds its
	 * own unique part after the prefix, and the prefix also holds a random int that may be
	 * negative, so a name may start with "FORM-42".
	 */
	@FXML
	public void submitFORM(){
		LOG.info("submit itr starts");	
		try{
			SecureRandom secureRandom = new SecureRandom();
			submitItrFlag = true;
			generateXmlFlag=true;
			outputFileSubmit = File.createTempFile("FORM"+secureRandom.nextInt(),".xml");
			generateXml(outputFileSubmit);
		}catch(Exception e){
			generateErrorDialog(FormConfigUtil.getConfigProperty("error.itr.webservice"),true);
			LOG.error("Error in submitFORM",e);
		}          
	}

	String htmlFileName=null;	
	/**
	 * Set when a form fails to load. While it is true, openNewFORM shows no loading dialog and the
	 * load listener shows no start-up pop-up.
	 */
	static boolean loadFlag=false;
	/**
	 * generateErrorDialog builds one error dialog lazily and reuses it.
	 */
	ErrorDialogController errorController;
	NewFormDialog errorMyDialog;

	
	/**
	 * The form must be one of the configured forms, and the year one configured for it; otherwise
	 * nothing loads and an error is shown. The fields are stored before loadFORMView because it
	 * and its listener read them. The form view stays hidden until the listener shows it, and the
	 * loading dialog appears after the load starts and is closed by the listener.
	 */
	public void openNewFORM(String asstYear,String itrName,String ver, File importXml){
		LOG.info("openNewFORM starts with values: asstYear:"+asstYear+",itr:"+itrName+",ver:"+ver+",importXml:"+importXml);		
		itrView.setVisible(false);		
		long time1=System.currentTimeMillis();
		boolean errorFlag = false;
		if((FormConfigUtil.getFORMs().contains(itrName))&&(FormConfigUtil.getAsstYearForFORM(itrName).contains(asstYear))){
			LOG.info("Opening FORM: "+itrName+ " For AsstYear: "+asstYear);
			String htmlFile = FormConfigUtil.getHtmlFile(itrName, asstYear, ver);                
			try {
				this.itrName=itrName;
				this.asstYear=asstYear;
				this.version=ver;
				if(importXml==null){
					loadFORMView(htmlFile,null);
				}else{
					loadFORMView(htmlFile,importXml);
				}
			} catch (Exception e) {
				errorFlag = true;
				generateErrorDialog(FormConfigUtil.getConfigProperty("error.opening.itr"),true);
				LOG.error("Error in openNewFORM()",e);   
			}                        	
		}else{
			errorFlag=true;
			LOG.warn("Enter Valid itr and assessment year");
		}
		if(!errorFlag){
			if(loadFlag){
				LOG.info("Xml imported is invalid");
			}else{
				loadingDialog();	
			}	                        	
		}else{
			generateErrorDialog(FormConfigUtil.getConfigProperty("error.opening.itr"),true);
		}
		long time2=System.currentTimeMillis();
		LOG.info("Time taken in openNewFORM(): "+(time2-time1));
	}

	/**
	 * window.fileModifid is read from the page. Unsaved changes go to the save prompt with type 4;
	 * otherwise the user picks an .xml or .draft file, and a cancelled chooser gives null, which
	 * startImport ignores.
	 */
	@FXML
	public void importXmlDialog(){
		LOG.info("importXmlDialog starts");
		boolean modified = (boolean) itrEngine.executeScript("window.fileModifid");
		if(modified){
			saveIfNot(4);
		}else{
			File file = openFileDialog(false,".open",null);
			startImport(file);	
		}	
		LOG.info("importXmlDialog ends");
	}

	/**
	 * Reads the form name and year from the parsed file, then maps them to configured names.
	 * FORM15CA opens under "Current A.Y", and FORM3CB or FORM3CA gets "3CD" appended with year
	 * "2014-15", so FORM3CB becomes FORM3CB3CD. A parse error shows the invalid-XML message; any
	 * other failure shows the invalid form or year message.
	 */
	public void startImport(File file){
		try{			
			if(file!=null){
				FormCacher.initDoc(file.getAbsolutePath());
				String importItr=itrUtil.getFORMName();
				String importAsstYear=itrUtil.getAsstYear();
				if(importItr.equals("FORM15CA")){
					importAsstYear="Current A.Y";	
				}else if(importItr.equals("FORM3CB")||importItr.equals("FORM3CA")){
					importItr=importItr+"3CD";
					importAsstYear="2014-15";
				}				
				LOG.info("startImport FOR FORM: "+importItr+", asstYear: "+importAsstYear);
				String ver = FormConfigUtil.getVersion(importItr,importAsstYear);
				openNewFORM(importAsstYear,importItr,ver, file);
			}
		}catch(SAXParseException saxEx){
			LOG.error("startImport error : ",saxEx);
			generateErrorDialog(FormConfigUtil.getConfigProperty("error.xml.import.invalid"),true);
		}catch(Exception e){
			LOG.error("startImport error : ",e);
			generateErrorDialog(FormConfigUtil.getConfigProperty("error.invalid.asstyear.itr"),true);			
		}		
	}

	/**
	 * Works like startImport but without the name mapping. The fields are set from the draft
	 * first, and a missing file is only logged.
	 */
	public void openDraft(String filePath){
		LOG.debug("openDraft called");
		File file = new File(filePath);
		if(file.exists()){				
			try {
				FormCacher.initDoc(file.getAbsolutePath());
				String importItr=itrUtil.getFORMName();
				String importAsstYear=itrUtil.getAsstYear();
				itrName=importItr;
				asstYear=importAsstYear;
				LOG.info("importItr: "+importItr+"importAsstYear: "+importAsstYear);				
				String ver = FormConfigUtil.getVersion(importItr,importAsstYear);
				LOG.info("Version: ver: "+ver);
				openNewFORM(importAsstYear,importItr,ver, file);
			} catch (Exception e) {
				generateErrorDialog(FormConfigUtil.getConfigProperty("itr.opening.draft.error"),true);
				LOG.error("openDraft error",e);
			}										
		}else{
			LOG.warn("File does not exist.");
		}		
	}

	/**
	 * When itr.utility.dev.mode is "N", the page's temporary files are cleared. Unsaved changes
	 * then lead to the save prompt with type 3; otherwise the first form reloads. Any other value,
	 * including a missing property, shows the form picker.
	 */
	@FXML
	public void newFile(){
		LOG.info("newFile starts");		
		if("N".equals(FormConfigUtil.getConfigProperty("itr.utility.dev.mode"))){
			itrEngine.executeScript("clearTempFiles();");
			boolean modified = (boolean) itrEngine.executeScript("window.fileModifid");
			if(modified){
				saveIfNot(3);
			}else{
				loadHomePage();
			}	
		}else{
			MainLoader mainLoader = new MainLoader();
			Stage parent = mainLoader.getParentStage();
			final NewFormDialog myDialog = new NewFormDialog(parent,true,"Select New FORM","NewFORMDialog.fxml");
			myDialog.sizeToScene();
			myDialog.show();                    
			final NewFORMDialogController controller = (NewFORMDialogController) myDialog.getController();
			controller.setMyDialogStage(myDialog);
			controller.setMainController(this);	
		}		
		LOG.info("newFile ends");	
	}
	
	public void addItrViewFocus(){		
		itrEngine.executeScript("setOnFocusDoc()");		
	}
	
	/**
	 * Builds a new loading dialog on each call, and its controller replaces loadingController; the
	 * form-load listener closes it once the page is set up.
	 */
	public void loadingDialog(){
		MainLoader mainLoader = new MainLoader();
		Stage parent = mainLoader.getParentStage();
		final String text="Loading FORM";
		final NewFormDialog myDialog = new NewFormDialog(parent,true,text,"Loading.fxml");
		myDialog.sizeToScene();
		myDialog.show();                    
		loadingController = (LoadingDialogController) myDialog.getController();
		loadingController.setMyDialogStage(myDialog);
		loadingController.setMainController(this);
	}

	/**
	 * type true titles the dialog "Error" with red text, and false titles it "Message" with black
	 * text. The title is set on each call because the reused dialog keeps the title it was built
	 * with.
	 */
	public void generateErrorDialog(String error,boolean type){
		String text="Error";
		if(!type){
			text="Message";
		}
		if(errorController==null){			
			MainLoader mainLoader = new MainLoader();
			Stage parent = mainLoader.getParentStage();
			errorMyDialog = new NewFormDialog(parent,true,text,"ErrorDialog.fxml");			
			errorController = (ErrorDialogController) errorMyDialog.getController();
			errorController.setMyDialogStage(errorMyDialog);			
			errorMyDialog.sizeToScene();
		}
		if(type){
			errorController.getErrorText().setTextFill(Color.RED);
		}else{
			errorController.getErrorText().setTextFill(Color.BLACK);
		}		
		errorMyDialog.setTitle(text);
		errorController.getErrorText().setText(error);
		errorController.showDialog();
	}

	/**
	 * Runs the same validation as sbumitFORM, but flagged as a save.
	 */
	@FXML
	public void saveFileAndValidate(){
		Validator.IS_SAVE = true;
		validateFORM();		
	}

	boolean saveDraft=false;
	double vboxActWidth;
	double webViewActWidth;
	File importXmlFile;
	
	/**
	 * Reuses the last draft path. It asks again if no path is held or the file was deleted, and
	 * stops if the chooser is cancelled. openFileDialog appends ".draft" when it is missing, so
	 * "tax" becomes "tax.draft".
	 */
	@FXML
	public void saveFile(){
		generateXmlFlag=false;
		if(outputFileSave==null){
			outputFileSave = openFileDialog(true,".draft",null);
		}else if(!outputFileSave.exists()){
			outputFileSave=null;
			outputFileSave = openFileDialog(true,".draft",null);
		}
		
		if(outputFileSave!=null){
			saveDraft = true;
			generateXml(outputFileSave);
		}
	}

	/**
	 * The field values are collected here on the FX thread, since a WebEngine may only be used
	 * there; the rest runs in FormUtil on a new thread. The version is looked up before the
	 * display names "FORM 3CB-3CD" and "FORM 3CA-3CD" are shortened, and that renaming also
	 * changes this controller's itrName. The output path goes through a static setter, so it holds
	 * the path of the latest call.
	 */
	public void generateXml(File outputFile){
		long time1 = System.currentTimeMillis();
		String pan = (String) itrEngine.executeScript("getPan()");    
		String ver = FormConfigUtil.getVersion(itrName,asstYear);
		FormUtil iTRUtil = new FormUtil(itrName,asstYear,ver);                                                                                        
		iTRUtil.setSchemaValidationFlag(validateSchemaFlag);
		iTRUtil.setMainController(this);
		iTRUtil.setPan(pan);
		iTRUtil.setAsstYear(asstYear);
		if(itrName.equalsIgnoreCase("FORM 3CB-3CD")){
			itrName="FORM3CB3CD";
		} 
		if(itrName.equalsIgnoreCase("FORM 3CA-3CD")){
			itrName="FORM3CA3CD";
		}
		iTRUtil.setItrName(itrName);
		iTRUtil.setGenerateXmlFlag(generateXmlFlag);
		iTRUtil.setVer(ver);
		iTRUtil.addToFieldNameValue(itrEngine);
		FormUtil.setOutputfilePath(outputFile.getAbsolutePath());
		Thread itrUtilTrhread = new Thread(iTRUtil);
		itrUtilTrhread.start();
		long time2 = System.currentTimeMillis();
		LOG.info("Time taken to start generateXml(): "+(time2-time1));

	}

	/**
	 * The widths are computed on the first call only: a windowWidth of 1000 gives 790 for the form
	 * view and 170 for the pane. loadFORMView calls this on every open, so each open flips the
	 * pane from its current state.
	 */
	@FXML
	public void hideShowValidation(){
		LOG.info("hideShowValidation starts");
		if(webViewActWidth==0){
			webViewActWidth = windowWidth*0.79;
			vboxActWidth = windowWidth*0.17;			  
			LOG.info("webViewActWidth in: "+webViewActWidth+",vboxActWidth:  "+vboxActWidth+",mainController.windowWidth: "+windowWidth);
		}
		if(errorVbox.isVisible()){
			hideValidation();
		}else{
			showValidation();
		}
		LOG.info("hideShowValidation ends");
	}

	/**
	 * Width and minimum width of 0 let the hidden pane take no room, and the form view takes the
	 * whole window width.
	 */
	public  void hideValidation(){  
		LOG.info("hide validation");
		errorVbox.setVisible(false);
		errorVbox.setPrefWidth(0);
		errorVbox.setMinWidth(0);
		itrView.setPrefWidth(windowWidth);
		hideShow.setText("Show Validation");
	}

	/**
	 * Uses the widths cached by hideShowValidation. loadFORMView runs that on every open, so the
	 * widths are set by the time validateFORM calls this.
	 */
	public  void showValidation(){
		LOG.info("show validation");
		errorVbox.setVisible(true);
		errorVbox.setPrefWidth(vboxActWidth);
		itrView.setPrefWidth(webViewActWidth);
		hideShow.setText("Hide Validation");
	}

	/**
	 * A false result from the page's gotoNextPage() disables Next; Previous is always enabled
	 * again after a forward step.
	 */
	public void goToNextPage(){
		boolean flag = (boolean) itrEngine.executeScript("gotoNextPage()");
		if(!flag){
			next.setDisable(true);
		}
		previous.setDisable(false);
	}

	/**
	 * Steps back one page at a time until it reaches a page whose tab is visible or has no tab.
	 * From page 5, with page4 hidden and page3 visible, i=4 moves to 4 and goes on, then i=3 moves
	 * to 3 and stops. On page 1 nothing happens.
	 */
	@FXML 
	public void prevPage(){
		int currentPage = Integer.parseInt((String) itrEngine.executeScript("document.getElementById('currentPage').value"));
		for(int i=currentPage-1;i>0;i--){
			String pageCurr = "page"+i;
			ToggleButton button = SCROLL_BUTTON.get(pageCurr);
			gotoPrevPage();
			if(button==null||button.isVisible()){
				break;
			}
		}
	}

	/**
	 * Moves forward page by page, but only while some visible tab lies at or after i, and stops on
	 * the first page whose tab is visible or absent. From page 2 of 5, with page3 hidden and page4
	 * visible, it moves to 3, then to 4, and stops. If pages 3 to 5 are all hidden, it stays on 2.
	 */
	@FXML 
	public void nextPage(){
		int currentPage = Integer.parseInt((String) itrEngine.executeScript("document.getElementById('currentPage').value"));
		int totalPage = Integer.parseInt((String) itrEngine.executeScript("document.getElementById('totalPage').value"));
		for(int i=currentPage+1;i<=totalPage;i++){
			String pageCurr = "page"+i;
			ToggleButton button = SCROLL_BUTTON.get(pageCurr);
			boolean isNextAvail = false;
			for(int j=i;j<=totalPage;j++){
				pageCurr = "page"+j;
				if(SCROLL_BUTTON.get(pageCurr).isVisible()){
					isNextAvail = true;
					break;
				}
			}
			if(isNextAvail){
				goToNextPage();
			}
			if(button==null||button.isVisible()){
				break;
			}
		}
	}

	/**
	 * Mirrors goToNextPage: a false result from the page disables Previous, and Next is enabled
	 * again.
	 */
	public void gotoPrevPage(){
		boolean flag = (boolean) itrEngine.executeScript("gotoPrevPage()");
		if(!flag){
			previous.setDisable(true);
		}
		next.setDisable(false);
	}
	/**
	 * Counts the setups done for the current load; loadFORMView resets it to 0, and the listener
	 * acts only while it is 0.
	 */
	int loadFORMDone = 0;
	ChangeListener<Worker.State> formLoadListener;
	ChangeListener<Worker.State> errLoadListener;

	/**
	 * Public so page scripts reach it through "main". The load listener disables preview after
	 * every open and re-enables it at once only for imports.
	 */
	public void disableLoadButtons(){		
		preview.setDisable(true);	
	}

	public void enableLoadButtons(){		
		preview.setDisable(false);
	}

	/**
	 * page must be a key from addToTabMenu, such as "page3"; an unknown key gives a null button
	 * and the call throws. autosize lets the tab strip take its new size.
	 */
	public void toggleTab(String page, boolean flag){
		ToggleButton button = SCROLL_BUTTON.get(page);		
		button.setVisible(flag);		
		scrollPane.autosize();	
		LOG.info("button text: "+button.getText()+"toggleTab called: for "+page+" flag: "+flag);	
	}

	/**
	 * itrName and asstYear must hold the new form before this runs. The import file is kept in a
	 * field because the listener reads it after the load completes. generateCopy runs before the
	 * load so that "cp" can be published.
	 */
	public void loadFORMView(String htmlPath,File importFile){
		long time1=System.currentTimeMillis();
		hideButtonsBasedOnForm();
		outputFileSave=null;
		scrollPane.setVisible(true);
		generateCopy();
		hideShowValidation();		
		importXmlFile=importFile;
		// the attachments belong to the form shown, not to the next one opened
		WebServiceUtilSingle.ALL_ATTACHMENTS.clear();
		loadFORMDone=0;
		LOG.info("loading itr view: : "+itrName+ " "+asstYear);
		itrEngine.load(htmlPath);
		LOG.info("loading itr view: : "+htmlPath+" "+itrEngine.getDocument());
		
		itrEngine.setOnAlert(new EventHandler<WebEvent<String>>() {
			public void handle(WebEvent<String> t) {
				LOG.info("itrEngine alert: "+t);
			}
		});
		
		// Runs on every load-state change of the shared engine; loadFORMDone, reset to 0 just
		// before the load, makes the setup below run only on the first SUCCEEDED after each load.
		// The listener of the previous open is taken off, so one listener serves the form shown.
		if(formLoadListener!=null){
			itrEngine.getLoadWorker().stateProperty().removeListener(formLoadListener);
		}
		formLoadListener=new ChangeListener<Worker.State>() {
			public void changed(ObservableValue<? extends Worker.State> ov, Worker.State t, Worker.State t1) {
				LOG.debug("State change of FORM Form: old:"+t+",new:"+t1);
				try {
					if (t1.equals(Worker.State.SUCCEEDED)&&loadFORMDone==0) {						
						long time1=System.currentTimeMillis();
						// An empty itrName, left by loadEmptyFORMPage, skips the whole setup.
						if(itrName.length()!=0){
							JSObject jsobj = (JSObject) itrEngine.executeScript("window");            
							String ver = FormConfigUtil.getVersion(itrName,asstYear);										    	  	
							// FormCacher is loaded with the form's sample XML before the validator
							// is built; an imported file is read separately, through
							// FormUtil.initImportDoc below.
							FormCacher.initDoc(FormConfigUtil.getSampleXmlFile(itrName, asstYear, ver));                                                              
							validator = new  Validator();
							itrUtil.setValidator(validator);
							ValidationCacher.loadDoc(itrName,asstYear,ver);
							validator.setMainController(MainController.this);
							PluginRegistry.init();
							// In this page "j" is the Validator, while the error page uses "j" for
							// this controller.
							jsobj.setMember("p",plugins);
							jsobj.setMember("j", validator); 
							jsobj.setMember("ju", itrUtil);
							jsobj.setMember("main", MainController.this);
							jsobj.setMember("cp",copyPasteController);
							changeButtonStatus(false);
							loadErrorView();
							// For imports, the temporary files are cleared and beforeImport runs
							// before the values are copied into the page.
							if(importXmlFile!=null){
								FormUtil.initImportDoc(importXmlFile.getAbsolutePath());
								itrEngine.executeScript("clearTempFiles();");
								itrEngine.executeScript("beforeImport();");
								itrUtil.importXml(itrEngine,importXmlFile.getAbsolutePath());
								generateErrorDialog(FormConfigUtil.getConfigProperty("msg.import.success"),false);
							}
							addToTabMenu(itrEngine.executeScript("getAllTabs();"));
							itrEngine.executeScript("loadFn()");
							// Incremented only after every step above has succeeded; an exception
							// jumps to the catch with the counter still at 0.
							loadFORMDone++; 
							loadingController.cancelDialog();
							// The Save listener may already have written the header when
							// changeButtonStatus(false) ran above, and this text replaces it.
							// "Current A.Y" forms show the name alone; others show the name, "
							// AY " and the year, except the two combined audit forms, which get
							// fixed labels.
							if(asstYear.equals("Current A.Y")){
								openedFORM.setText(FormConfigUtil.getFormName(itrName));
							}else{
								openedFORM.setText(FormConfigUtil.getFormName(itrName)+"   AY "+asstYear);
								if(itrName.equalsIgnoreCase("FORM3CB3CD")){
									openedFORM.setText("FORM 3CB-3CD");
								}
								if(itrName.equalsIgnoreCase("FORM3CA3CD")){
									openedFORM.setText("FORM 3CA-3CD");
								}
							}							
							long time2=System.currentTimeMillis();
							disableLoadButtons();
							if(importXmlFile!=null){
								enableLoadButtons();
							}
							itrView.setVisible(true);
							if(!loadFlag){
								startUpPopup();
							}
							changeButtonStatus(false);
							LOG.info("time taken in changed : "+(time2-time1));                   
						}
					}
				} catch (Exception e) {
					// loadFlag stops the loading dialog and start-up pop-up from appearing for the
					// fallback form that loadHomePage now opens.
					loadFlag=true;
					loadHomePage();
					LOG.error("error in changed: ",e);
					generateErrorDialog(FormConfigUtil.getConfigProperty("itr.loading.error"),true);
				}				
			}
		};
		itrEngine.getLoadWorker().stateProperty().addListener(formLoadListener);
	}
	
	/**
	 * Forms flagged by isCaFlag get SubmitFORM_CA.fxml and all others get SubmitFORM.fxml. The
	 * static setter runs before the dialog is built, so the controller has this controller as soon
	 * as it exists.
	 */
	@FXML
	public void OpenSubmitDialog(){   
		SubmitFORMDialogController.setMainController(this);		
		NewFormDialog myDialog;
		
		if(FormConfigUtil.isCaFlag(itrName, asstYear)){
			myDialog = new NewFormDialog(null,true,"Submit FORM","SubmitFORM_CA.fxml");
		}else{
			myDialog = new NewFormDialog(null,true,"Submit FORM","SubmitFORM.fxml");
		}	
		   
		myDialog.sizeToScene();
		myDialog.show();  
		SubmitFORMDialogController submitcontroller = (SubmitFORMDialogController) myDialog.getController();
		submitcontroller.setMyDialogStage(myDialog);
	}

	/**
	 * Holds the tab buttons so that only one is selected at a time; each addToTabMenu call
	 * replaces it.
	 */
	ToggleGroup group=null;
	/**
	 * Maps a tab label to its onclick script; two tabs with the same label share the script of the
	 * later one.
	 */
	private static final Map<String,String> TAB_NAME_VALUE = new HashMap();
	/**
	 * Maps a page key to its button. The key is the text between the first and last single quote
	 * of the tab's onclick, so "go('page3')" gives "page3". The map keeps tab order, and when tabs
	 * are rebuilt its entries are replaced key by key, not cleared.
	 */
	private static final  Map<String,ToggleButton> SCROLL_BUTTON = new LinkedHashMap();
	/**
	 * Layout x of the last tab, found lazily by scrollToTab; 0 means it has not been measured yet.
	 */
	private double totalScrollWidth=0;

	/**
	 * obj is the page's array of tab anchors. Each anchor's text, with line breaks removed and
	 * whitespace runs collapsed ("  Part\n A " becomes " Part A "), labels a new toggle button
	 * whose action runs the anchor's onclick script. The first button starts selected, and list is
	 * the live child list of hboxMenu, so buttons added to it appear in the strip.
	 */
	public void addToTabMenu(Object obj){
		totalScrollWidth=0;
		TAB_NAME_VALUE.clear();
		scrollPane.setHvalue(0);
		JSObject jSObject = (JSObject) obj;
		int length = (int)jSObject.getMember("length");		
		ObservableList<Node> list = hboxMenu.getChildren();		
		hboxMenu.getChildren().clear();		
		EventHandler<ActionEvent> tabHandler = new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent t) {
				String text = ((ToggleButton)t.getSource()).getText();
				String action = TAB_NAME_VALUE.get(text);
				itrEngine.executeScript(action);
				// the tab may lead to any page, so Previous and Next follow the page it shows
				String page = (String) itrEngine.executeScript("document.getElementById('currentPage').value");
				previous.setDisable(page.equals("1"));
				next.setDisable(page.equals(itrEngine.executeScript("document.getElementById('totalPage').value")));
			}			
		};
		group= new ToggleGroup();
		for(int i=0;i<length;i++){			
			JSObject aTag = (JSObject) jSObject.getSlot(i);
			HTMLAnchorElement anchor = (HTMLAnchorElement)aTag;
			String name = anchor.getTextContent().replaceAll("\n", "").replaceAll("[\\s]+"," ");
			String onClick = anchor.getAttribute("onclick");
			ToggleButton button = new ToggleButton(name);
			button.setToggleGroup(group);
			button.setMinWidth(90); 
			button.setOnAction(tabHandler);
			if(i==0){
				button.setSelected(true);
			}
			TAB_NAME_VALUE.put(name, onClick);
			list.add(button);
			SCROLL_BUTTON.put(onClick.substring(onClick.indexOf("'")+1, onClick.lastIndexOf("'")), button);
		}
		LOG.info("SCROLL_BUTTON: "+SCROLL_BUTTON);
	}

	/**
	 * Scrolls so the tab's left edge sits at the same fraction of the strip. With 8 tabs, the
	 * width is page8's x, so page4 at x 270 with page8 at 630 gives an Hvalue of about 0.43. The
	 * keys must run from page1 to pageN for the last tab to be found.
	 */
	public void scrollToTab(String page){	
		if(totalScrollWidth==0){
			totalScrollWidth = SCROLL_BUTTON.get("page"+SCROLL_BUTTON.size()).layoutXProperty().get();
		}
		ToggleButton button = SCROLL_BUTTON.get(page);
		button.setSelected(true);
		scrollPane.setHvalue(button.layoutXProperty().get()/totalScrollWidth);		
	}

	/**
	 * Shows the save prompt and returns its controller. type tells the controller what the caller
	 * wants next: 3 comes from newFile and 4 from importXmlDialog.
	 */
	public SaveFORMDialogController saveIfNot(int type){
		LOG.info("saveIfNot starts: type: "+type);
		MainLoader mainLoader = new MainLoader();
		Stage parent = mainLoader.getParentStage();
		final NewFormDialog myDialog = new NewFormDialog(parent,true,"Save Form","SaveFORMDialog.fxml");		
		myDialog.sizeToScene();
		final SaveFORMDialogController controller = (SaveFORMDialogController) myDialog.getController();
		controller.setMyDialogStage(myDialog);
		controller.setMainController(this);
		controller.setType(type);
		myDialog.show();
		LOG.info("saveIfNot after shows: ");
		return controller;
	}

	@FXML 
	public void clearValidationError(){
		formErrEngine.executeScript("clearError();");
	}

	/**
	 * Reloads the error page for each opened form and, on every SUCCEEDED, publishes this
	 * controller to it as "j". Failures are printed, not shown to the user.
	 */
	public void loadErrorView(){		
		try{
			formErrEngine=formErrView.getEngine();
			formErrEngine.setOnAlert(new EventHandler<WebEvent<String>>() {
				public void handle(WebEvent<String> t) {
					LOG.info("formErrEngine alert: "+t);
				}
			});
			formErrEngine.load(FormConfigUtil.getErrPage());							        	  
			// One listener serves the error page; the one added for the previous form is taken off.
			if(errLoadListener!=null){
				formErrEngine.getLoadWorker().stateProperty().removeListener(errLoadListener);
			}
			errLoadListener=new ChangeListener<Worker.State>() {
				public void changed(ObservableValue<? extends Worker.State> ov, Worker.State t, Worker.State t1) {
					if (t1.equals(Worker.State.SUCCEEDED)) {
						JSObject jsobj = (JSObject) formErrEngine.executeScript("window");
						jsobj.setMember("j", MainController.this);
					}
				}
			};
			formErrEngine.getLoadWorker().stateProperty().addListener(errLoadListener);
		}catch(Exception e){
			e.printStackTrace();
		}							
	}

	/**
	 * name is placed inside a single-quoted JavaScript string literal and passed to focusTabJava.
	 */
	public void focusField(String name){
		itrEngine.executeScript("focusTabJava('"+name+"')");
	}

	/**
	 * The path is resolved against this class; a path with no resource makes getResource return
	 * null, and this call then throws.
	 */
	public String getResourceURL(String path){
		return getClass().getResource(path).toExternalForm();
	}

	/**
	 * parentStage is set by setStage; the static overload below builds the exit dialog.
	 */
	@FXML
	public void closeUtility(){
		closeUtility(parentStage);	
	}

	/**
	 * Folder of the last chosen file, where the next chooser opens.
	 */
	File initDirectory=null;
	File tempFile;
	HelpLayoutController helpController;

	/**
	 * extension is a comma-separated list, and each part gets the filter of the first case it
	 * contains, checked in order. So ".draft" gives "DRAFT File (.draft)", and ".open" gives one
	 * filter for both .xml and .draft. type true opens a save dialog and false an open dialog; a
	 * given title overrides the default one.
	 */
	public File openFileDialog(boolean type,String extension,String title){
		FileChooser fileChooser = new FileChooser();
		FileChooser.ExtensionFilter extFilter = null;
		String[] ext = extension.split(",");
		for(String exten:ext){
			if(exten.toUpperCase().indexOf("DRAFT")!=-1){
				extFilter = new FileChooser.ExtensionFilter("DRAFT File ("+exten+")", "*"+exten);		
			}else if(exten.toUpperCase().indexOf("PFX")!=-1||exten.toUpperCase().indexOf("P12")!=-1){
				extFilter = new FileChooser.ExtensionFilter(".PFX/.P12 File ("+exten+")", "*"+exten);			
			}else if(exten.toUpperCase().indexOf("ZIP")!=-1){
				extFilter = new FileChooser.ExtensionFilter("ZIP File ("+exten+")", "*"+exten);			
			}else if(exten.toUpperCase().indexOf("PDF")!=-1){
				extFilter = new FileChooser.ExtensionFilter("PDF File ("+exten+")", "*"+exten);			
			}else if(exten.toUpperCase().indexOf("EXE")!=-1){
				extFilter = new FileChooser.ExtensionFilter("EXE File ("+exten+")", "*"+exten);	
			}else if(exten.toUpperCase().indexOf("CSV")!=-1){
				extFilter = new FileChooser.ExtensionFilter("CSV File ("+exten+")", "*"+exten);	
			}else if(exten.toUpperCase().indexOf("XML")!=-1){
				extFilter = new FileChooser.ExtensionFilter("XML File (*.xml)", "*.xml");			
			}else if(exten.toUpperCase().indexOf("OPEN")!=-1){
				extFilter = new FileChooser.ExtensionFilter("XML File (*.xml,*.draft)", "*.xml","*.draft");							
			}			
			fileChooser.getExtensionFilters().add(extFilter);			
		}		
		fileChooser.setInitialDirectory(initDirectory);
		if(type){
			fileChooser.setTitle("Save FORM(XML) File.");
		}else{
			if(extension.toUpperCase().indexOf("PFX")!=-1){
				fileChooser.setTitle("Open .PFX/.P12 File.");	
			}else if (extension.toUpperCase().indexOf("CSV")!=-1){
				fileChooser.setTitle("Open .CSV File.");
			}else{
				fileChooser.setTitle("Open FORM(XML) File.");	
			}
		}
		if(title!=null){
			fileChooser.setTitle(title);
		}
		if(type){
			tempFile = fileChooser.showSaveDialog(null);
			if(tempFile!=null){
				String file = tempFile.getAbsolutePath();                                
				// For saves, the whole extension string is appended when the name lacks it,
				// compared without case: "form" becomes "form.draft", while "form.DRAFT" stays as
				// it is.
				if(!file.toUpperCase().endsWith(extension.toUpperCase())){
					tempFile = new File(file+extension);
				}
			}	
		}else{
			tempFile = fileChooser.showOpenDialog(null);
		}
		// The folder is remembered for the next chooser only when the file's parent is an existing
		// directory.
		if(tempFile!=null&&tempFile.getParentFile().isDirectory()){
			initDirectory=tempFile.getParentFile();
		}
		return tempFile;
	}

	/**
	 * Built once as a non-modal dialog, at the full height and half the width of the primary
	 * screen's visual bounds; later calls only show it again.
	 */
	@FXML
	public void openHelp(){
		if(helpController==null){
			MainLoader mainLoader = new MainLoader();
			Stage parent = mainLoader.getParentStage();
			NewFormDialog myDialog = new NewFormDialog(parent,false,"Help","HelpLayout.fxml");
			Rectangle2D rectangle2D = Screen.getPrimary().getVisualBounds();
			double height = rectangle2D.getHeight();
			double width = rectangle2D.getWidth();
			myDialog.setHeight(height);
			myDialog.setWidth(width/2);
			helpController = (HelpLayoutController) myDialog.getController();
			helpController.setMyDialogStage(myDialog);
			helpController.setMainController(this);
		}	
		helpController.show();
	}

	/**
	 * Total bytes of the files now in ALL_ATTACHMENTS, recomputed on every browse.
	 */
	static long attachmentsSize =0;

	/**
	 * FileSizeValidator reads the chosen file from ALL_ATTACHMENTS, so it is put there before the
	 * checks; a refused file and a cancelled chooser leave the field without an attachment.
	 */
	public void browseAttachment(String fieldName,String extension) {
		LOG.info("inside browseAttachment");
		File file = openFileDialog(false,extension,"Open Attachment");		
		if(file!=null){			
			WebServiceUtilSingle.ALL_ATTACHMENTS.put(fieldName, file);
			// attachmentsSize is the total of the files attached now, so a replaced or refused file no
			// longer counts.
			attachmentsSize=0;
			for(File attached:WebServiceUtilSingle.ALL_ATTACHMENTS.values()){
				attachmentsSize+=attached.length();
			}
			// escape the file name so it stays a single JavaScript string literal
			String safeFileName = file.getName().replace("\\", "\\\\").replace("'", "\\'");
			itrEngine.executeScript("setFileName('"+fieldName+"','"+safeFileName+"');");
			List<FieldValidatorRoot> fieldValidators = ValidationCacher.VALIDATION_MAP.get(fieldName);
			try{
				// Each validator for the field is reset and run on the file's path. The first one
				// that reports an error drops the file and clears the name shown on the page.
				for(FieldValidatorRoot root:fieldValidators){
					boolean isError = false;
					ValidatorInteface validator = root.getValidator();				
					LOG.info("root.getValidator():"+root.getValidator());
					validator.resetHasErrors();
					validator.validate(file.getAbsolutePath(), fieldName, null);
					isError = validator.hasErrors();
					if(isError){
						LOG.info("insode fieldName empty isError"+isError);
						WebServiceUtilSingle.ALL_ATTACHMENTS.remove(fieldName);
						itrEngine.executeScript("setFileName('"+fieldName+"','"+""+"');");				
						return;						
					}			
				}	
				LOG.info("Total File size of uploaded attachment:"+attachmentsSize);
				// 52428800 bytes is 50 × 1024 × 1024. For example, 30 MB already attached plus a
				// 25 MB file gives 55 MB, so the new file is dropped.
				if(attachmentsSize>52428800){				
					LOG.info("Inside size greater than 50MB");
					itrEngine.executeScript("addErrorXHTML('','Total size of uploaded files cannot be more than 50 MB');");
					WebServiceUtilSingle.ALL_ATTACHMENTS.remove(fieldName);
					itrEngine.executeScript("setFileName('"+fieldName+"','"+""+"');");
					return;						
				}
				else{
					LOG.info("size of file:"+attachmentsSize);
				}
			}catch(Exception e){
				LOG.error("blur error", e);
				LOG.warn("blur error for: type: "+" name: "+fieldName);
			}
			LOG.info("KEY while adding to ALL_ATTACHMENTS"+fieldName);
			LOG.info("in browseAttachment: "+WebServiceUtilSingle.ALL_ATTACHMENTS);
		}else{
			// A cancelled chooser removes any file held for the field and blanks its name on the
			// page.
			LOG.info("setfieldName empty");
			WebServiceUtilSingle.ALL_ATTACHMENTS.remove(fieldName);
			itrEngine.executeScript("setFileName('"+fieldName+"','"+""+"');");
		}
	}

	public String getItrName() {
		return itrName;
	}

	public void setItrName(String itrName) {
		this.itrName = itrName;
	}

	public String getAsstYear() {
		return asstYear;
	}

	public void setAsstYear(String asstYear) {
		this.asstYear = asstYear;
	}

	public WebView getFormErrView() {
		return formErrView;
	}

	public void setFormErrView(WebView formErrView) {
		this.formErrView = formErrView;
	}

	public WebEngine getFormErrEngine() {
		return formErrEngine;
	}

	/**
	 * Writes the static field, so the change reaches every instance.
	 */
	public void setFormErrEngine(WebEngine formErrEngine) {
		MainController.formErrEngine = formErrEngine;
	}

	public FormUtil getItrUtil() {
		return itrUtil;
	}

	public void setItrUtil(FormUtil itrUtil) {
		this.itrUtil = itrUtil;
	}

	public WebEngine getItrEngine() {
		return itrEngine;
	}

	/**
	 * Writes the static field, so every instance and every class reading MainController.itrEngine
	 * sees the new engine.
	 */
	public void setItrEngine(WebEngine itrEngine) {
		MainController.itrEngine = itrEngine;
	}

	public ProgressBar getVaidationBar() {
		return vaidationBar;
	}

	public void setVaidationBar(ProgressBar vaidationBar) {
		this.vaidationBar = vaidationBar;
	}

	public Button getGenerateXml() {
		return generateXml;
	}

	public boolean isValidateSchemaFlag() {
		return validateSchemaFlag;
	}

	public void setValidateSchemaFlag(boolean validateSchemaFlag) {
		this.validateSchemaFlag = validateSchemaFlag;
	}

	/**
	 * Returns the Generate button's disabled state, not the generateXmlFlag field: it is true
	 * while the button is disabled.
	 */
	public boolean getGenerateXmlFlag() {
		return generateXml.isDisable();
	}

	/**
	 * Builds a new exit confirmation dialog, owned by parentStage, on each call.
	 */
	public static void closeUtility(Stage parentStage) {
		NewFormDialog myDialog = new NewFormDialog(parentStage,true,"Confirm Exit","ExitDialog.fxml");
		myDialog.sizeToScene();
		myDialog.show();                    
		ExitDialogController  exitDialogController = (ExitDialogController) myDialog.getController();
		exitDialogController.setMyDialogStage(myDialog);
	}

	public void setStage(Stage stage){
		this.parentStage=stage;
	}
	public String getVersion() {
		return version;
	}

	/**
	 * copyPasteController is created by generateCopy, which every loadFORMView call runs, so a
	 * form must have been opened first.
	 */
	public void saveCPData() {
		copyPasteController.saveCPData();
	}

	public Button getPreviewButton() {	
		return preview;
	}


}
