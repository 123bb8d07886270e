/*
 * Moves tabular data from a spreadsheet paste or a CSV file into a table of the ITR page, through
 * a grid page loaded from Config/CopyPaste.html. importTable builds the grid's columns from the
 * ITR table's header row and shows the dialog. copyData and importCSV fill grid cells through
 * setCellValue. saveData asks for confirmation, and saveCPData writes the grid's rows into the ITR
 * page through mainController's engine. The grid page calls back in as window.j, and values go to
 * both pages inside single-quoted script arguments; setMainController and setMyDialogStage must be
 * called before the grid is used.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ObservableValue;
import javafx.concurrent.Worker;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.input.Clipboard;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.html.HTMLCollection;
import org.w3c.dom.html.HTMLTableElement;
import org.w3c.dom.html.HTMLTableRowElement;

/**
 * Drives the copy-paste grid shown in its own WebView. Table details passed to importTable are
 * kept in fields, because saveCPData needs them later to write rows back into the ITR page.
 */
public class CopyPasteController implements Initializable {

    static final Logger LOG = Logger.getLogger(CopyPasteController.class);
    /**
     * showDialog and hideDialog use it directly, so setMyDialogStage must be called first.
     */
    private Stage myDialogStage;
    /**
     * importTable, saveData, saveCPData and importCSV all call through it, so setMainController
     * must be called first.
     */
    MainController mainController;

    @FXML
    WebView webview;

    /**
     * The grid page's engine, set in initialize; every grid script and setCellValue goes through
     * it.
     */
    WebEngine engine;

    /**
     * Read by copyData for its HTML content only.
     */
    Clipboard clipboard;

    /**
     * Set together with heads and last by importTable; saveCPData passes all three unchanged to
     * addRowsForCopyPaste.
     */
    String TABLE_NAME;

    String heads;

    String last;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        engine = webview.getEngine();
        engine.load(ITRConfigUtil.getExternalForm(ITRConfigUtil.getActulaJarPath() + "/Config/CopyPaste.html"));
        // "j" is set again on every load-state change, so scripts in the page can call back into
        // this controller as window.j once the page is ready.
        engine.getLoadWorker().stateProperty()
                .addListener((ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) -> {
                    JSObject jSObject = (JSObject) engine.executeScript("window");
                    jSObject.setMember("j", CopyPasteController.this);
                });
        clipboard = Clipboard.getSystemClipboard();
    }

    public void showDialog() {
        myDialogStage.sizeToScene();
        myDialogStage.show();
    }

    public void hideDialog() {
        myDialogStage.hide();
    }

    //load copy paste dialog with the columns of the table's header row
    public void importTable(String tableName, String heads, String last) {
        LOG.info("importTable starts with table name: " + tableName + ", heads: " + heads + ", last: " + last);
        TABLE_NAME = tableName;
        this.heads = heads;
        this.last = last;
        // On any script or cast failure the error is only logged and the dialog is not shown.
        try {
            // Clears the grid before new columns are added.
            engine.executeScript("startNewTable()");
            HTMLTableElement tableElement = (HTMLTableElement) mainController.getItrEngine().executeScript("document.getElementById('" + tableName + "')");
            // Only row 0 is read: its cells give the column names, in order.
            HTMLCollection cells = ((HTMLTableRowElement) tableElement.getRows().item(0)).getCells();
            for (int i = 0; i < cells.getLength(); i++) {
                // Single quotes are removed because the name goes inside a single-quoted script
                // argument.
                String columnName = cells.item(i).getTextContent().replaceAll("'", "");
                // Blank header cells produce no grid column.
                if (columnName.trim().length() != 0) {
                    engine.executeScript("addColumn('" + columnName + "')");
                }
            }
            // 500 empty rows to start with; a paste that runs past them grows the grid through
            // addMissingRows.
            engine.executeScript("addDummyRows(500)");
            showDialog();
        } catch (Exception e) {
            LOG.error("Error ", e);
        }
    }

    //paste the HTML rows of the clipboard from the given cell on
    public void copyData(String row, String tempColumn, String totalRows) {
        LOG.info("copydata starts with values; " + row + " column:" + tempColumn);
        // A clipboard without HTML content, such as plain text only, pastes nothing.
        if (clipboard.getHtml() == null) {
            return;
        }
        File outFile = convertTOFIle(clipboard.getHtml());
        // A separate off-screen engine parses the rows so that they can be walked as DOM nodes.
        WebEngine webEngine = new WebView().getEngine();
        webEngine.getLoadWorker().stateProperty()
                .addListener((ObservableValue<? extends Worker.State> ov, Worker.State oldState, Worker.State newState) -> {
                    // The listener fires on every state change; work runs only once the load
                    // succeeded, and the temp file is deleted afterwards.
                    if (newState == Worker.State.SUCCEEDED) {
                        NodeList nodeList = webEngine.getDocument().getElementsByTagName("TR");
                        // The grid is grown before any cell is set, so every pasted row has a row
                        // to land in.
                        addMissingRows(totalRows, Integer.parseInt(row), nodeList.getLength());
                        for (int i = 0; i < nodeList.getLength(); i++) {
                            NodeList cellList = nodeList.item(i).getChildNodes();
                            int cellIndex = 0;
                            for (int j = 0; j < cellList.getLength(); j++) {
                                Node node = cellList.item(j);
                                // Only element children count as cells, so whitespace text between
                                // TDs does not shift columns. With row "1" and column "0", the
                                // first TD of the second TR goes to grid row 2, column 1.
                                if (node.getNodeType() == Node.ELEMENT_NODE) {
                                    setCellValue(Integer.parseInt(row) + i, ++cellIndex + Integer.parseInt(tempColumn),
                                            node.getTextContent().replaceAll("\n", ""));
                                }
                            }
                        }
                        outFile.delete();
                    }
                });
        try {
            // Loading starts the listener above; if convertTOFIle returned null, the failure is
            // caught and logged here.
            webEngine.load(outFile.toURI().toURL().toExternalForm());
        } catch (Exception e) {
            LOG.error("error,", e);
        }
    }

    void setCellValue(int row, int column, String data) {
        // escape for the single-quoted javascript string
        data = data.replace("\\", "\\\\").replace("'", "\\'");
        engine.executeScript("setCellValue('" + row + "','" + column + "','" + data + "')");
    }

    //save copy paste data
    public void saveData() {
        // Only asks for confirmation, passing 6 as the dialog type and the configured message.
        mainController.generateYesNoDialog("Confirmation", 6, ITRConfigUtil.getConfigProperty("itr.copypaste.save.confmsg"));
    }

    //write the grid rows as new rows of the table in the ITR page
    public void saveCPData() {
        try {
            // getNameVals returns a script array of rows, each row an array of cell values.
            JSObject jsObject = (JSObject) engine.executeScript("getNameVals();");
            int rowLength = (int) jsObject.getMember("length");
            WebEngine itrEngine = mainController.getItrEngine();
            // Adds rowLength rows to the ITR table; the script's result, parsed as an int, is the
            // index of the first new row.
            int row = Integer.parseInt(itrEngine.executeScript("addRowsForCopyPaste('" + rowLength + "','" + TABLE_NAME + "','" + heads + "','" + last + "')").toString());
            for (int i = 0; i < rowLength; i++) {
                JSObject cells = (JSObject) jsObject.getSlot(i);
                int cellLength = (int) cells.getMember("length");
                for (int j = 0; j < cellLength; j++) {
                    String colValue = (String) cells.getSlot(j);
                    if (colValue != null) {
                        colValue = colValue.replace("\\", "\\\\").replace("'", "\\'");
                    }
                    // Grid value j goes to table column j + 2, so the first value of the second
                    // grid row lands in row + 1, column 2.
                    itrEngine.executeScript("setTableCellValues('" + TABLE_NAME + "','" + (row + i) + "','" + (j + 2) + "','" + colValue + "')");
                }
            }
            // Reached only when every row was written; on an exception the dialog stays open.
            hideDialog();
        } catch (Exception e) {
            LOG.error("Error in saveCPData", e);
        }
    }

    //import csv button: each line of the file fills one grid row
    public void importCSV() {
        // Null when the user cancels, and then nothing is imported.
        File file = mainController.openFileDialog(false, ".csv", null);
        if (file == null) {
            return;
        }
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            int rows = 0;
            while ((line = br.readLine()) != null) {
                // A plain comma split: quoted commas still split, and trailing empty fields are
                // dropped, so "a,b,," fills only two cells.
                String[] values = line.split(",");
                // Rows and columns both count from 1, so the first line fills grid row 1 from
                // column 1.
                ++rows;
                for (int j = 0; j < values.length; j++) {
                    setCellValue(rows, j + 1, values[j]);
                }
            }
        } catch (Exception e) {
            LOG.error("importCSV error : ", e);
            mainController.generateErrorDialog(ITRConfigUtil.getConfigProperty("error.csv.import.invalid"), true);
        }
    }

    //convert clipboard data to temp HTML file
    public File convertTOFIle(String content) {
        File tempOutFile = null;
        try {
            // The upper-cased copy is used only to find the tags in any case; the indexes are
            // applied to the original text.
            String upperContent = content.toUpperCase();
            // Takes everything from the first "<TR" up to, but not including, the last "</TR>",
            // which the write below adds back. With no "<TR" the substring throws before the temp
            // file exists, the error is logged and null is returned.
            String result = content.substring(upperContent.indexOf("<TR"), upperContent.lastIndexOf("</TR>"));
            tempOutFile = File.createTempFile("TempTXT", ".html");
            BufferedWriter out = new BufferedWriter(new FileWriter(tempOutFile));
            // The wrapper lets the fragment parse as table rows.
            out.write("<TABLE><TBODY>" + result + "</TR></TBODY></TABLE>");
            out.close();
        } catch (Exception e) {
            LOG.error("error,", e);
        }
        return tempOutFile;
    }

    //adds dummy rows when the pasted rows exceed the empty rows
    public void addMissingRows(String totalRows, int rowPosition, int nodeLength) {
        // Adds only the rows the paste runs past: 500 total rows, a paste at row 499 with 5 rows
        // gives 5 − (500 − 499) = 4; a paste at row 1 with 2 rows gives −497, so nothing is added.
        int addRows = nodeLength - (Integer.parseInt(totalRows) - rowPosition);
        if (addRows > 0) {
            engine.executeScript("addDummyRows('" + addRows + "')");
        }
    }

    public void close() {
        hideDialog();
    }

    public void setMyDialogStage(Stage myDialogStage) {
        this.myDialogStage = myDialogStage;
    }

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }
}
