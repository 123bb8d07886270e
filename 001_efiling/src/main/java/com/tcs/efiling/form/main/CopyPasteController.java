/*
 * Drives the copy-paste dialog, a WebView page that mirrors the columns of one table in the main
 * ITR page. importTable copies that table's header cells into the dialog as columns and pads it
 * with empty rows. copyData parses clipboard HTML in a hidden WebView and writes each cell into
 * the dialog through its scripts. saveCPData reads every dialog cell back, has the main page add
 * rows, and hands the per-cell scripts to a CopyPasteUtil worker thread. TABLE_NAME, heads and
 * last are set by importTable and must be in place before saveCPData runs.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.Clipboard;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;

public class CopyPasteController implements Initializable {

    static final Logger LOG = Logger.getLogger(CopyPasteController.class);
    private Stage myDialogStage;
    /**
     * Must be set through setMainController before saving, closing, importing CSV or adding rows,
     * because those paths call into it.
     */
    MainController mainController;

    @FXML
    WebView webview;

    WebEngine engine;

    Clipboard clipboard;

    /**
     * Id of the main-page table whose headers importTable read; saveCPData uses it to add and fill
     * rows in that table.
     */
    String TABLE_NAME;

    /**
     * heads and last are only stored here and passed unchanged to addRowsForCopyPaste in the main
     * page.
     */
    String heads;

    String last;

    /**
     * Index of the last header starting with PAN, shifted by two; copyData1 passes it on to
     * CopyPasteUtil.
     */
    int panIndex;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        LOG.info("initialize starts");
        engine = webview.getEngine();

        engine.setOnAlert(new EventHandler<WebEvent<String>>() {
            @Override
            public void handle(WebEvent<String> t) {
                LOG.info("alert: " + t);
            }
        });

        //load copy paste html
        engine.load(FormConfigUtil.getExternalForm(FormConfigUtil.getActulaJarPath() + "/Config/CopyPaste.html"));
        // This listener runs on every load-state change, not only on success. Each time, it
        // publishes this controller to the page's scripts as the window member j.
        engine.getLoadWorker().stateProperty()
                .addListener((ObservableValue<? extends Worker.State> ov, Worker.State t, Worker.State t1) -> {
                    JSObject jSObject = (JSObject) engine.executeScript("window");
                    jSObject.setMember("j", CopyPasteController.this);
                });

        // get clipboard
        clipboard = Clipboard.getSystemClipboard();
        LOG.info("initialize ends");
    }

    /**
     * myDialogStage must be set with setMyDialogStage first; sizeToScene refits the window to its
     * content before showing it.
     */
    public void showDialog() {
        myDialogStage.sizeToScene();
        myDialogStage.show();
    }

    public void hideDialog() {
        myDialogStage.hide();
    }

    //load copy paste dialog
    @FXML
    public void importTable(String tableName, String heads, String last) {
        LOG.info("importTable starts with table name: " + tableName + ", heads: " + heads + ", last: " + last);
        TABLE_NAME = tableName;
        this.heads = heads;
        this.last = last;
        try {
            engine.executeScript("startNewTable()");
            // The table is looked up in the main ITR page, not in this dialog. If no element has
            // that id, getRows fails, the catch below logs it, and the dialog is not shown.
            HTMLTableElement tableElement = (HTMLTableElement) MainController.itrEngine.executeScript("document.getElementById('" + tableName + "')");
            HTMLCollection rows = tableElement.getRows();
            //get headers
            HTMLTableRowElement row = (HTMLTableRowElement) rows.item(0);
            HTMLCollection cells = row.getCells();
            for (int i = 0; i < cells.getLength(); i++) {
                // a th header cell is no HTMLTableCellElement in the WebView's DOM, so it is read as a Node
                Node cell = cells.item(i);
                // Single quotes are stripped because the name goes inside a single-quoted script
                // string in addColumn.
                String columnName = cell.getTextContent().replaceAll("'", "");
                // Example: a PAN header in cell 3 gives panIndex 1, the same offset of two that
                // saveCPData adds back as j + 2.
                if (columnName.startsWith("PAN")) {
                    panIndex = i - 2;    //get the index where pan is present
                }
                // Blank headers add no column but i still counts them, so panIndex is measured
                // over all header cells.
                if (columnName.trim().length() != 0) {
                    engine.executeScript("addColumn('" + columnName + "')");    //add column in html which is loaded
                }
            }
            //add dummy rows
            engine.executeScript("addDummyRows(500)");
            showDialog();
        } catch (Exception e) {
            LOG.error("Error ", e);
        }
    }

    /**
     * Threaded variant of the paste. The clipboard HTML and the paste position go to a
     * CopyPasteUtil run on its own thread with button type copyPaste, so this method returns
     * before the paste is done.
     */
    public void copyData1(String row, String column, String totalRows) {
        LOG.info("copydata starts wiht values; " + row + " colurmn:" + column + " totalRows " + totalRows);
        int rowPosition = Integer.parseInt(row);
        int columnPosition = Integer.parseInt(column);
        // the rows of an earlier paste must not be written again
        CopyPasteUtil.removeClipBoardData();
        CopyPasteUtil cpUtil = new CopyPasteUtil();
        cpUtil.setRowPosition(rowPosition);
        cpUtil.setColPosition(columnPosition);
        cpUtil.setTotalRows(Integer.parseInt(totalRows));
        cpUtil.setMainController(mainController);
        cpUtil.setClipboardData(clipboard.getHtml().toString());
        cpUtil.setPanIndex(panIndex);
        cpUtil.setButtonType("copyPaste");
        Thread cpUtilThread = new Thread(cpUtil);
        cpUtilThread.start();
    }

    /**
     * Does nothing unless the clipboard holds HTML. The HTML is saved as a temporary table file
     * and loaded into a WebView that is never shown, so that page's DOM does the parsing.
     */
    public void copyData(String row, String column, String totalRows) {
        LOG.info("copydata starts wiht values; " + row + " colurmn:" + column);
        WebView browser = new WebView();
        WebEngine webEngine = browser.getEngine();
        if (clipboard.getHtml() != null) {
            File outFile = convertTOFIle(clipboard.getHtml().toString());
            // nor when the HTML holds no table rows, for which no file is made
            if (outFile == null) {
                return;
            }
            try {
                webEngine.load(outFile.toURI().toURL().toExternalForm());
            } catch (MalformedURLException ex) {
                java.util.logging.Logger.getLogger(CopyPasteController.class.getName()).log(Level.SEVERE, null, ex);
            }
            // Cells are read inside the listener because the document is only ready once the load
            // has SUCCEEDED.
            webEngine.getLoadWorker().stateProperty()
                    .addListener((ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) -> {
                        if (newState == Worker.State.SUCCEEDED) {
                            try {
                                // Row and column are parsed here, so a non-numeric value ends in
                                // the catch below and nothing is pasted.
                                int rowPosition = Integer.parseInt(row);
                                int columnPosition = Integer.parseInt(column);
                                Document document = webEngine.getDocument();
                                NodeList nodeList = document.getElementsByTagName("TR");
                                int nodeLength = nodeList.getLength();
                                //add dummy rows if the pasted rows exceed the empty rows
                                addMissingRows(totalRows, rowPosition, nodeLength);
                                // Pasted row i lands in dialog row rowPosition + i.
                                for (int i = 0; i < nodeLength; i++) {
                                    Node tableRow = nodeList.item(i);
                                    NodeList cellList = tableRow.getChildNodes();
                                    // temp counts only element children, so whitespace text
                                    // between cells takes no column. It is incremented before use:
                                    // with columnPosition 2, the first cell goes to column 3.
                                    int temp = 0;
                                    for (int j = 0; j < cellList.getLength(); j++) {
                                        Node node = cellList.item(j);
                                        if (node.getNodeType() == Node.ELEMENT_NODE) {
                                            String data = node.getTextContent().replaceAll("\n", "");
                                            // escape for the single-quoted javascript string
                                            data = data.replace("\\", "\\\\").replace("'", "\\'");
                                            engine.executeScript("setCellValue('" + (rowPosition + i) + "','"
                                                    + (++temp + columnPosition) + "','" + data + "')");   //set the cell value in html via javascript
                                        }
                                    }
                                }
                                LOG.info("document: " + nodeList.getLength());
                            } catch (Exception e) {
                                LOG.error("error,", e);
                            }
                        }
                        // the engine reads the temp file while it loads, so it goes once the load has ended
                        if (newState == Worker.State.SUCCEEDED || newState == Worker.State.FAILED || newState == Worker.State.CANCELLED) {
                            outFile.delete();
                        }
                    });
        }
    }

    //save copy paste data
    @FXML
    public void saveData() {
        mainController.generateYesNoDialog("Confirmation", 6, FormConfigUtil.getConfigProperty("itr.copypaste.save.confmsg"));
    }

    public void saveCPData() {
        try {
            // getNameVals returns a script array of rows, each an array of cell values; its length
            // is the number of rows to add in the main page.
            JSObject jsObject = (JSObject) engine.executeScript("getNameVals();");//fetch all cell values from html loaded in webview
            int rowLength = (int) jsObject.getMember("length");
            ArrayList<ArrayList<String>> tableCellValuesScript = new ArrayList<>();
            // The main page adds rowLength rows to the imported table and returns, as text, the
            // index of the first new row.
            String strRow = MainController.itrEngine.executeScript("addRowsForCopyPaste('" + rowLength + "','" + TABLE_NAME + "','" + heads + "','" + last + "')").toString();  //add row in main html
            int row = Integer.parseInt(strRow);         //row number where new row has added
            String script = "";
            String colValue = "";
            ArrayList<String> scripts = null;
            // Example: if the main page returns row 4 and the dialog has two rows, they fill main
            // rows 4 and 5; cell j goes to column j + 2, so the first value lands in column 2.
            for (int i = 0; i < rowLength; i++) {
                scripts = new ArrayList<>();
                JSObject rowCells = (JSObject) jsObject.getSlot(i);         //get row
                int cellLength = (int) rowCells.getMember("length");
                for (int j = 0; j < cellLength; j++) {

                    // A null cell stays null and is concatenated into the script as the text null.
                    colValue = (String) rowCells.getSlot(j);            //get cell value
                    // escape for the single-quoted javascript string
                    if (colValue != null) {
                        colValue = colValue.replace("\\", "\\\\").replace("'", "\\'");
                    }
                    script = "setTableCellValues('" + TABLE_NAME + "','" + (row + i) + "','" + (j + 2) + "','" + colValue + "')";
                    scripts.add(script);

                    //dereference
                    script = null;
                    colValue = null;
                }
                tableCellValuesScript.add(scripts);
            }
            // The scripts are only built here; the CopyPasteUtil thread runs them against the main
            // page and also receives this controller.
            CopyPasteUtil cpUtil = new CopyPasteUtil();
            cpUtil.setMainController(mainController);
            cpUtil.setButtonType("saveCPData");
            cpUtil.setTableCellValuesScript(tableCellValuesScript);
            cpUtil.setCopyPasteController(this);
            Thread cpUtilThread = new Thread(cpUtil);
            cpUtilThread.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //import csv button
    public void importCSV() {
        // The chosen file is passed on as returned; it is read on the CopyPasteUtil thread.
        File file = mainController.openFileDialog(false, ".csv", null);           //open the file dialog
        CopyPasteUtil cpUtil = new CopyPasteUtil();
        cpUtil.setButtonType("importCsv");
        cpUtil.setImportCsvFile(file);
        cpUtil.setMainController(mainController);
        Thread cpUtilThread = new Thread(cpUtil);
        cpUtilThread.start();
    }

    //convert clipboard data to temp HTML file
    public File convertTOFIle(String content) {
        File tempOutFile = null;
        try {
            // Tags are searched in an upper-cased copy so that tr in any case matches, while the
            // slice is cut from the original text to keep its case.
            String upperContent = content.toUpperCase();
            // The slice runs from the first <TR up to, but not including, the last </TR>, which is
            // why </TR> is written again below. With no <TR, both indexes are -1, substring
            // throws, and null is returned because no file exists yet.
            String result = content.substring(upperContent.indexOf("<TR"), upperContent.lastIndexOf("</TR>"));
            // copyData's load listener deletes this file once loading ends.
            tempOutFile = File.createTempFile("TempTXT", ".html");
            BufferedWriter out = new BufferedWriter(new FileWriter(tempOutFile));
            //writes the temp html contents to the file created
            out.write("<TABLE>");
            out.write("<TBODY>");
            out.write(result);
            out.write("</TR></TBODY>");
            out.write("</TABLE>");
            out.close();
        } catch (Exception e) {
            LOG.error("error,", e);
        }
        return tempOutFile;
    }

    //adds dummy rows 
    public void addMissingRows(String totalRows, int rowPosition, int nodeLength) {
        // Example: with 500 rows and a paste starting at row 498, 2 rows are empty, so a 5-row
        // paste adds 3 rows; a paste that fits adds none.
        int totalRowsint = Integer.parseInt(totalRows);
        int emptyRows = totalRowsint - rowPosition;
        int addRows = nodeLength - emptyRows;
        if (addRows > 0) {
            // Rows are added through the engine of mainController's copyPasteController, not
            // through this instance's engine field.
            mainController.copyPasteController.engine.executeScript("addDummyRows('" + addRows + "')");
        }
    }

    //asks for confirmation before closing the copy paste dialog, since entered data will be lost
    @FXML
    public void close() {
        // Opens dialog type 7 with the configured close message, then hands this controller to the
        // returned YesNoController.
        YesNoController yesNoController = mainController.generateYesNoDialog("Confirmation", 7, FormConfigUtil.getConfigProperty("itr.copypaste.close.confmsg"));
        yesNoController.setCopyPasteController(this);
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
}
