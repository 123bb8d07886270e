/*
 * Fills the cells of a table in a WebEngine page from pasted clipboard HTML or from a CSV file, or
 * runs a prepared batch of cell scripts, depending on buttonType. As a JavaFX Task, call() parses
 * the input on the worker thread into one of two static maps, keyed by row index and then column
 * index, and works out how many extra rows the table needs. It then hands a Runnable to
 * Platform.runLater, because WebEngine may only be used on the JavaFX application thread. There,
 * each map entry becomes one setCellValue script call. buttonType, the inputs for the chosen mode
 * and mainController must be set before the task runs.
 */
package com.tcs.efiling.form.main;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.config.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javafx.application.Platform;
import javafx.concurrent.Task;
import javafx.scene.web.WebEngine;

import org.w3c.dom.Document;

/**
 *
 * CopyPaste APPI
 */
public class CopyPasteUtil extends Task<Void> {

    static final Logger LOG = Logger.getLogger(CopyPasteUtil.class);
    private String TABLE_NAME;
    private String heads;
    private String last;
    private int rowPosition;
    private int colPosition;
    private int totalRows;
    private int clipBoardRows;
    /**
     * Extra rows needed for a paste. It can come out zero or negative, and then no rows are added.
     */
    private int addRows = 0;
    /**
     * Number of CSV lines above 500. It stays 0 when the file has 500 lines or fewer.
     */
    private int addCsvRows = 0;
    private Document document;
    MainController mainController;
    CopyPasteController copyPasteController;
    private String clipboardData;
    /**
     * Zero-based column index, within each pasted row, whose value is uppercased.
     */
    int panIndex;
    
    private String buttonType; // copyPaste, importCsv, saveCPData
    File importCsvFile;

    public int getClipBoardRows() {
        return clipBoardRows;
    }

    public void setClipBoardRows(int clipBoardRows) {
        this.clipBoardRows = clipBoardRows;
    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public int getRowPosition() {
        return rowPosition;
    }

    public void setRowPosition(int rowPosition) {
        this.rowPosition = rowPosition;
    }

    public int getColPosition() {
        return colPosition;
    }

    public void setColPosition(int colPosition) {
        this.colPosition = colPosition;
    }

    public MainController getMainController() {
        return mainController;
    }

    public void setMainController(MainController mainController) {
        this.mainController = mainController;
    }

    public CopyPasteController getCopyPasteController() {
        return copyPasteController;
    }

    public void setCopyPasteController(CopyPasteController copyPasteController) {
        this.copyPasteController = copyPasteController;
    }

    public String getTABLE_NAME() {
        return TABLE_NAME;
    }

    public void setTABLE_NAME(String TABLE_NAME) {
        this.TABLE_NAME = TABLE_NAME;
    }

    public String getHeads() {
        return heads;
    }

    public void setHeads(String heads) {
        this.heads = heads;
    }

    public String getLast() {
        return last;
    }

    public void setLast(String last) {
        this.last = last;
    }

    public Document getDocument() {
        return document;
    }

    public void setDocument(Document document) {
        this.document = document;
    }

    public String getClipboardData() {
        return clipboardData;
    }

    public void setClipboardData(String clipboardData) {
        this.clipboardData = clipboardData;
    }

    public int getPanIndex() {
        return panIndex;
    }

    public void setPanIndex(int panIndex) {
        this.panIndex = panIndex;
    }

    public String getButtonType() {
        return buttonType;
    }

    public void setButtonType(String buttonType) {
        this.buttonType = buttonType;
    }

    public File getImportCsvFile() {
        return importCsvFile;
    }

    public void setImportCsvFile(File importCsvFile) {
        this.importCsvFile = importCsvFile;
    }
    
    /**
     * Groups of script strings. In the saveCPData mode they are run in order through
     * MainController.itrEngine, and the list is then emptied.
     */
    ArrayList<ArrayList<String>> tableCellValuesScript = new ArrayList<ArrayList<String>>();

    public ArrayList<ArrayList<String>> getTableCellValuesScript() {
        return tableCellValuesScript;
    }

    public void setTableCellValuesScript(ArrayList<ArrayList<String>> tableCellValuesScript) {
        this.tableCellValuesScript = tableCellValuesScript;
    }

    /**
     * call() never clears the clipboard map, so this must run between pastes. Otherwise rows left
     * over from a longer earlier paste are written again.
     */
    public static void removeClipBoardData() {
        IMPORT_CLIP_MAP.clear();        
    }

    /**
     * Pasted cells as zero-based row, then zero-based column, then text. LinkedHashMap keeps
     * insertion order, which matters because call() numbers columns by their position in the
     * iteration, not by key.
     */
    public static Map<Integer, Map<Integer, String>> IMPORT_CLIP_MAP = new LinkedHashMap<Integer, Map<Integer, String>>();
    /**
     * CSV cells keyed by line number from 1, then by field index from 0. The map is cleared after
     * each import has been written to the page.
     */
    private static Map<Integer, Map<Integer, String>> IMPORT_CSV_MAP = new LinkedHashMap<Integer, Map<Integer, String>>();

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again; for example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * Parses clipboard HTML by plain string splitting: rows end at </tr>, cells end at </td>, and
     * a cell's value is the text after the last > in its piece. With panIndex 0,
     * "<tr><td>ab1</td><td>X</td></tr></table>" gives row 0 = {0: "AB1", 1: "x"}. The whole input
     * is lowercased first, which matches tags in any case and also lowercases every value.
     */
    public void getClipBoardData(String data) {
        String[] trArray = data.toLowerCase().split("</tr>");
        // The final element of the split is never read as a row; in the example above it is the
        // trailing </table>.
        for (int i = 0; i < trArray.length - 1; i++) {
            String trValues = trArray[i];
            // The -1 limit keeps the empty piece after a final </td>. Without it, that piece would
            // be dropped, and the length - 1 bound would skip the last real cell.
            String[] tdArray = trValues.toLowerCase().split("</td>", -1);
            for (int j = 0; j < tdArray.length - 1; j++) {
                String tdValues = tdArray[j];
                String value = tdValues.substring(tdValues.lastIndexOf(">") + 1);
                if (j == panIndex)
                    value = value.toUpperCase();
                if (IMPORT_CLIP_MAP.containsKey(i)) {
                    Map<Integer, String> tdValue = IMPORT_CLIP_MAP.get(i);
                    tdValue.put(j, value);
                } else {
                    Map<Integer, String> tdValue = new LinkedHashMap<Integer, String>();
                    tdValue.put(j, value);
                    IMPORT_CLIP_MAP.put(i, tdValue);
                }
            }
        }
    }

    /**
     * Example: totalRows 10 and rowPosition 7 leave 3 free rows. A 5-row paste then gives addRows
     * 2, while a 2-row paste gives -1 and adds none.
     */
    public void countMissingRows() {
        int emptyRows = totalRows - rowPosition;
        addRows = IMPORT_CLIP_MAP.size() - emptyRows;
    }

    /**
     * Example: a 520-line file gives addCsvRows 20. It counts map entries, so it must run after
     * saveCSVdata.
     */
    public void countMissingCsvRows() {
        if (IMPORT_CSV_MAP.size() > 500) {
            addCsvRows = IMPORT_CSV_MAP.size() - 500;
        }
    }

    /**
     * Reads the file line by line into IMPORT_CSV_MAP. String.split drops trailing empty fields,
     * so the line "a,b,," stores two cells. A null file does nothing. Read errors are logged and
     * shown through mainController's error dialog instead of being thrown, so call() still goes on
     * to the UI step.
     */
    public void saveCSVdata(File file) {
        try {
            if (null != file) {
                String line = "";
                String cvsSplitBy = ",";
                long time1 = System.currentTimeMillis();
                try (BufferedReader br = new BufferedReader(new FileReader(file.getAbsolutePath()))) {
                    int rows = 0;
                    while ((line = br.readLine()) != null) {
                        String[] values = line.split(cvsSplitBy);
                        // Pre-incrementing makes the first line key 1, and these keys are later
                        // passed to setCellValue as row numbers.
                        ++rows;
                        for (int j = 0; j < values.length; j++) {
                            String value = values[j];                        
                            if (IMPORT_CSV_MAP.containsKey(rows)) {
                                Map<Integer, String> tdValue = IMPORT_CSV_MAP.get(rows);
                                tdValue.put(j, value);
                            } else {
                                Map<Integer, String> tdValue = new LinkedHashMap<Integer, String>();
                                tdValue.put(j, value);
                                IMPORT_CSV_MAP.put(rows, tdValue);
                            }
                        }
                    }
                }
                long time2 = System.currentTimeMillis();
                LOG.info("Time taken in saveCSVdata(): " + (time2 - time1));
                LOG.info("IMPORT_CSV_MAP size ::" + IMPORT_CSV_MAP.size());
            }
        } catch (Exception e) {
            LOG.error("startImport error : ", e);
            mainController.generateErrorDialog(FormConfigUtil.getConfigProperty("error.csv.import.invalid"), true);
        }
    }

    /**
     * Any Throwable is caught and logged, so the task returns normally and never ends in the
     * failed state.
     */
    @Override
    protected Void call() throws Exception {
        try {
            LOG.info("buttonType:: "+buttonType);
            if (buttonType == "copyPaste") {
                getClipBoardData(clipboardData);
                countMissingRows();
            } else if (buttonType == "importCsv") {
                saveCSVdata(importCsvFile);
                countMissingCsvRows();
            }
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    if (buttonType == "copyPaste") {
                        if (addRows > 0)
                            mainController.copyPasteController.engine.executeScript("addDummyRows('" + addRows + "')");
                        for (Integer i : IMPORT_CLIP_MAP.keySet()) {
                            Map<Integer, String> tdValueMap = IMPORT_CLIP_MAP.get(i);
                            int temp = 0;
                            for (Integer j : tdValueMap.keySet()) {
                                WebEngine engine = mainController.copyPasteController.engine;
                                // The row is rowPosition plus the zero-based paste row, and the
                                // column is colPosition plus the one-based position within the
                                // row. With rowPosition 3 and colPosition 2, the first pasted cell
                                // goes to row 3, column 3. Each value goes through escapeJs
                                // because it is placed inside a single-quoted script literal.
                                engine.executeScript(
                                        "setCellValue('"
                                        + (rowPosition + i) + "','"
                                        + (++temp + colPosition) + "','"
                                        + escapeJs(tdValueMap.get(j)) + "')");
                            }
                        }
                    } else if (buttonType == "importCsv") {
                        LOG.info("IMPORT_CSV_MAP " + IMPORT_CSV_MAP.size() + "addCsvRows ::" + addCsvRows);
                        long time1 = System.currentTimeMillis();
                        // Adds only the lines above 500, as computed by countMissingCsvRows.
                        if (addCsvRows > 0)
                            mainController.copyPasteController.engine.executeScript("addDummyRows('" + addCsvRows + "')");
                        for (Integer i : IMPORT_CSV_MAP.keySet()) {
                            Map<Integer, String> tdValueMap = IMPORT_CSV_MAP.get(i);
                            int temp = 0;
                            // The third field of each line (index 2) is uppercased before writing;
                            // lines with fewer than three fields skip this step.
                            if (tdValueMap.get(2) != null) {
                                tdValueMap.put(2, tdValueMap.get(2).toUpperCase());
                            }
                            for (Integer j : tdValueMap.keySet()) {
                                WebEngine engine = mainController.copyPasteController.engine;
                                // CSV rows go to their own line numbers from 1 and ignore
                                // rowPosition; only the column is offset by colPosition.
                                engine.executeScript(
                                        "setCellValue('"
                                        + (i) + "','"
                                        + (++temp + colPosition) + "','"
                                        + escapeJs(tdValueMap.get(j)) + "')");
                            }
                        }
                        long time2 = System.currentTimeMillis();
                        LOG.info("Time taken in importCsv run later(): " + (time2 - time1));
                        // Clearing here means each import starts from an empty map, unlike the
                        // clipboard map.
                        IMPORT_CSV_MAP.clear();
                    } else if(buttonType=="saveCPData"){
                        LOG.info("RunLater saveCPData starts tableCellValuesScript.size()"+tableCellValuesScript.size());
                        for (int i = 0; i < tableCellValuesScript.size(); i++) {
                            ArrayList<String> scripts = tableCellValuesScript.get(i);
                            for (int j = 0; j < scripts.size(); j++) {
                                MainController.itrEngine.executeScript(scripts.get(j));
                            }
                        }
                        tableCellValuesScript.clear();
                        copyPasteController.hideDialog();
                    }
                }
            });
        } catch (Throwable e) {
            LOG.error("error in copyPasteUtil call", e);
            e.printStackTrace();
            Platform.runLater(new Runnable() {
                @Override
                public void run() {                    
                }
            });
        }
        return null;
    }
}
