package com.tcs.efiling.form.main;

import static com.tcs.efiling.form.main.FormTestSupport.dialog;
import static com.tcs.efiling.form.main.FormTestSupport.fill;
import static com.tcs.efiling.form.main.FormTestSupport.generate;
import static com.tcs.efiling.form.main.FormTestSupport.main;
import static com.tcs.efiling.form.main.FormTestSupport.open;
import static com.tcs.efiling.form.main.FormTestSupport.page;
import static com.tcs.efiling.form.main.FormTestSupport.read;
import static com.tcs.efiling.form.main.FormTestSupport.value;
import static com.tcs.efiling.form.main.JavaFxTestSupport.fx;
import static com.tcs.efiling.form.main.JavaFxTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tcs.efiling.form.config.FormConfigUtil;
import com.tcs.efiling.form.validation.main.FieldValidatorRoot;
import com.tcs.efiling.form.validation.main.ValidatorInteface;
import com.tcs.efiling.plugins.csv.CSVPlugin;
import com.tcs.efiling.plugins.csv.CSVPluginOtherTables;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tables and files of the form pages in the running form program: copy-paste rows (F11), the CSV
 * plugins on the FORM3CA3CD tables (F12) and an attachment of FORM10B (F13).
 */
public class TablesAndFilesTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		FormTestSupport.startProgram();
	}

	/** F11: spreadsheet rows pasted into the grid, then saved as new rows of the form table. */
	@Test
	public void pastedRowsBecomeTableRowsOfTheSavedForm() throws Exception {
		open3cd();
		clipboard("<table>\n<tr>\n<td>Furniture</td>\n<td>10</td>\n</tr>\n<tr>\n<td>Computers</td>\n<td>40</td>\n</tr>\n"
				+ "<tr>\n<td>Vehicles</td>\n<td>15</td>\n</tr>\n</table>");
		page("cp.importTable('pt18Table','form3CdDeprAllw.3cb18','')");
		grid("j.copyData1('1','0','' + grid().rows.length)");
		waitFor(() -> "15".equals(cell(3, 2)));
		// a shorter paste further down must not write the rows of the first paste again
		clipboard("<table>\n<tr>\n<td>Land</td>\n<td>0</td>\n</tr>\n</table>");
		grid("j.copyData1('5','0','' + grid().rows.length)");
		waitFor(() -> "LAND".equals(cell(5, 1)));
		Thread.sleep(500);
		assertEquals("", cell(6, 1));

		fx(() -> {
			main.copyPasteController.saveData();
			return null;
		});
		YesNoController yes = (YesNoController) dialog("Confirmation").getController();
		fx(() -> {
			yes.yes();
			return null;
		});
		waitFor(() -> "0".equals(value("form3CdDeprAllw.3cb18[3].rate")));
		assertEquals(4, page("document.getElementById('pt18Table').tBodies[0].rows.length"));
		assertEquals("40", value("form3CdDeprAllw.3cb18[1].rate"));
		String draft = read(generate(false));
		assertEquals(4, draft.split("<Form:DeprAllw>").length - 1);
		assertTrue(draft.contains("<Form:DescBlockAssets>VEHICLES</Form:DescBlockAssets>"));
	}

	/** F11: rows pasted through copyData and rows of a CSV file land in the grid; the CSV file is let go. */
	@Test
	public void copyDataAndCsvImportFillTheGrid() throws Exception {
		open3cd();
		page("cp.importTable('pt18Table','form3CdDeprAllw.3cb18','')");
		// HTML without table rows pastes nothing
		clipboard("<p>Furniture 10</p>");
		fx(() -> {
			main.copyPasteController.copyData("1", "0", "" + grid("grid().rows.length"));
			return null;
		});
		// the temp file of each paste is read while it loads
		for (int row = 1; row <= 8; row += 2) {
			String start = "" + row;
			clipboard("<table>\n<tr>\n<td>Furniture</td>\n<td>" + row + "</td>\n</tr>\n<tr>\n<td>Computers</td>\n<td>40</td>\n</tr>\n</table>");
			fx(() -> {
				main.copyPasteController.copyData(start, "0", "" + grid("grid().rows.length"));
				return null;
			});
			waitFor(() -> start.equals(cell(Integer.parseInt(start), 2)));
			assertEquals("Computers", cell(row + 1, 1));
		}

		File csv = File.createTempFile("rows", ".csv");
		Files.write(csv.toPath(), "Plant,15\nVehicles,30".getBytes(StandardCharsets.UTF_8));
		CopyPasteUtil cpUtil = new CopyPasteUtil();
		cpUtil.setButtonType("importCsv");
		cpUtil.setImportCsvFile(csv);
		cpUtil.setMainController(main);
		cpUtil.call();
		waitFor(() -> "30".equals(cell(2, 2)));
		assertEquals("Plant", cell(1, 1));
		assertFalse(held(csv));
		csv.delete();
	}

	/** F12: an import or fill that fails part way is refused with a message, not taken with no row count. */
	@Test
	public void failedCsvImportsAreRefused() throws Exception {
		open3cd();
		String message = FormConfigUtil.getConfigProperty("error.csv.import.invalid");
		fill("form3CdDeprAllw.3cb18[0].descBlockAssets=Plant", "form3CdDeprAllw.3cb18[0].rate=15");
		fillDepr("ADD", "'01/05/2013,,100000,0,0,0,100000'");
		// a space after a comma passes the checks of the amount but cannot be added up
		assertRefused("ADD", "'01/06/2013,,5000, 0,0,0,5000'", message);
		assertEquals("100000", value("form3CdDeprAllw.3cb18[0].totalPurchase"));
		File csv = File.createTempFile("additions", ".csv");
		Files.write(csv.toPath(), "header\n01/06/2013,,5000, 0,0,0,5000".getBytes(StandardCharsets.UTF_8));
		assertEquals(message, privateCall(new CSVPlugin(), "importFileForTable", "pt18TableAdd", "deprAdd", "0", csv, "DEPR_ADD").get("error"));

		// a prefix with no rules, and a chosen file that is gone
		page("p.invoke('CSV_PLUGIN_3CB_OTHERS','PT21BIA_FILL_DATA',[['01/04/2013,12000,Rent,Ramesh Kumar'],'pt21biaTable','pt21c'])");
		assertEquals(message, page("document.getElementById('pageMsg').textContent"));
		csv.delete();
		assertEquals(message, privateCall(new CSVPluginOtherTables(), "importDataToTable", "pt21biaTable", "pt21b", csv).get("error"));
	}

	/** F12: rows put in through both plugins go into the draft and the XML and come back on import. */
	@Test
	public void csvRowsGoIntoTheSavedXmlAndComeBackOnImport() throws Exception {
		open3cd();
		// the audit form is taken out through Generate XML
		assertTrue(fx(() -> main.generateXml.isVisible() && main.menuGenerate.isVisible() && !main.menuGenerate.isDisable()));
		fill("pan=ABCDE1234F", "name=Sharma Traders", "membershipNo=123456", "form3CdDeprAllw.3cb18[0].descBlockAssets=Plant",
				"form3CdDeprAllw.3cb18[0].rate=15");
		fillDepr("ADD", "'01/05/2013,10/05/2013,100000,0,0,0,100000','15-06-2013,,50000,-2000,500,0,48500'");
		assertEquals("150000", value("form3CdDeprAllw.3cb18[0].totalPurchase"));
		assertEquals("-2000", value("form3CdDeprAllw.3cb18[0].totalModvat"));
		fillDepr("DED", "'10/10/2013,30000'");
		page("p.invoke('CSV_PLUGIN_3CB_OTHERS','PT21BIA_FILL_DATA',[['01/04/2013,12000,Rent,Ramesh Kumar',"
				+ "'03/03/2014,5000,\"Fees, legal\",Abc Traders'],'pt21biaTable','pt21b'])");
		assertTrue(((String) page("document.getElementById('pt21biaTable').textContent")).contains("Fees, legal"));

		File draftFile = generate(false);
		String draft = read(draftFile);
		assertTrue(draft.contains("<Form:PurchaseDate>2013-06-15</Form:PurchaseDate>"));
		assertTrue(draft.contains("<Form:SaleDate>2013-10-10</Form:SaleDate>"));
		assertTrue(draft.contains("<Form:Nature>Fees, legal</Form:Nature>"));
		assertEquals(2, draft.split("<Form:Inadmissible>").length - 1);
		File xml = generate(true);
		assertEquals("[]", FormCacher.schemeValidate(xml.getPath(), "FORM3CA3CD", "2014-15", "1.0").toString());

		fx(() -> {
			page("window.stale = 1");
			main.startImport(draftFile);
			return null;
		});
		waitFor(() -> main.itrView.isVisible() && "undefined".equals(page("typeof stale")));
		assertTrue(((String) page("document.getElementById('pt21biaTable').textContent")).contains("RAMESH KUMAR"));
		String again = read(generate(false));
		assertTrue(again.contains("<Form:PurchaseDate>2013-06-15</Form:PurchaseDate>"));
		assertTrue(again.contains("<Form:SaleDate>2013-10-10</Form:SaleDate>"));
		assertEquals(2, again.split("<Form:Inadmissible>").length - 1);
	}

	/** F12: the plugin's row checks, each refusing the rows with its message; the rows put in before stay. */
	@Test
	public void badCsvRowsAreRefusedWithThePluginsMessage() throws Exception {
		open3cd();
		fill("form3CdDeprAllw.3cb18[0].descBlockAssets=Plant", "form3CdDeprAllw.3cb18[0].rate=15");
		fillDepr("ADD", "'01/05/2013,,100000,0,0,0,100000'");
		assertRefused("ADD", "'01/06/2013,,5000,0,0,0,5000','01/07/2013,,abc,0,0,0,100'",
				"Error at line no. 2:  At column No: 3 Amount must be a whole number of rupees");
		assertRefused("ADD", "'01/06/2013,5000'", "Error at line no. 1: 7 columns expected. 2 columns found");
		assertRefused("DED", "',5000'", "Error at line no. 1: Date of sale is required");
		page("p.invoke('CSV_PLUGIN_3CB_OTHERS','PT21BIA_FILL_DATA',[['2013-07-15,8000,Sita Rao'],'pt21bviaTable','pt21b'])");
		assertEquals("Error at line no. 1:  At column No: 1 Date must be in the form DD/MM/YYYY",
				page("document.getElementById('pageMsg').textContent"));
		assertEquals("100000", value("form3CdDeprAllw.3cb18[0].totalPurchase"));
		String draft = read(generate(false));
		assertEquals(1, draft.split("<Form:Addition>").length - 1);
		assertTrue(draft.contains("<Form:PurchaseDate>2013-05-01</Form:PurchaseDate>"));
	}

	/** F12 delete a row: the files of the blocks below a deleted block stay with their blocks. */
	@Test
	public void deletingABlockKeepsTheRowsOfTheBlocksBelow() throws Exception {
		open3cd();
		page("addRow('pt18Table')");
		fill("form3CdDeprAllw.3cb18[0].descBlockAssets=Plant", "form3CdDeprAllw.3cb18[0].rate=15",
				"form3CdDeprAllw.3cb18[1].descBlockAssets=Building", "form3CdDeprAllw.3cb18[1].rate=10");
		fillDepr("ADD", "'01/05/2013,,100000,0,0,0,100000'");
		page("p.invoke('IMPORT_CSV_PLUGIN','DEPR_ADD_FILL_DATA',[['02/02/2014,,7000,0,0,0,7000'],'pt18TableAdd','deprAdd','1','1'])");
		page("document.getElementById('pt18Table').tBodies[0].rows[0].cells[0].firstChild.checked = true; deleteBlocks()");
		String draft = read(generate(false));
		assertEquals(1, draft.split("<Form:DeprAllw>").length - 1);
		assertTrue(draft.contains("<Form:DescBlockAssets>Building</Form:DescBlockAssets>"));
		assertTrue(draft.contains("<Form:PurchaseDate>2014-02-02</Form:PurchaseDate>"));
		assertFalse(draft.contains("2013-05-01"));
	}

	/** F13: a wrong type or too large a file is refused by the field's rules; an attached file goes into the zip. */
	@Test
	public void attachedFileIsCheckedAndZippedForItsFormOnly() throws Exception {
		open("FORM10B", "2024-25");
		File pdf = File.createTempFile("report", ".pdf");
		Files.write(pdf.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
		File text = File.createTempFile("report", ".txt");
		Files.write(text.toPath(), "text".getBytes(StandardCharsets.UTF_8));
		File big = File.createTempFile("big", ".pdf");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			file.setLength(6 * 1024 * 1024);
		}
		assertTrue(refused(text));
		assertTrue(refused(big));
		assertFalse(refused(pdf));

		WebServiceUtilSingle.itrFile = text;
		File zip = new WebServiceUtilSingle().createZipFile();
		try (ZipFile entries = new ZipFile(zip)) {
			assertTrue(entries.getEntry("auditReport_" + pdf.getName()) != null);
		}
		open3cd();
		assertTrue(WebServiceUtilSingle.ALL_ATTACHMENTS.isEmpty());
		pdf.delete();
		text.delete();
		big.delete();
		zip.delete();
	}

	/** The rules of the field run as MainController.browseAttachment runs them on the chosen file. */
	static boolean refused(File file) throws Exception {
		WebServiceUtilSingle.ALL_ATTACHMENTS.put("auditReport", file);
		return fx(() -> {
			for (FieldValidatorRoot root : ValidationCacher.VALIDATION_MAP.get("auditReport")) {
				ValidatorInteface validator = root.getValidator();
				validator.resetHasErrors();
				validator.validate(file.getAbsolutePath(), "auditReport", null);
				if (validator.hasErrors()) {
					return true;
				}
			}
			return false;
		});
	}

	/** Runs a private import method of a plugin, as its action does with the file the user chose. */
	@SuppressWarnings("unchecked")
	static Map<String, String> privateCall(Object plugin, String name, Object... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = args[i].getClass();
		}
		Method method = plugin.getClass().getDeclaredMethod(name, types);
		method.setAccessible(true);
		return fx(() -> (Map<String, String>) method.invoke(plugin, args));
	}

	/** True while this process has the file open. */
	static boolean held(File file) throws Exception {
		Path path = file.getCanonicalFile().toPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return path.equals(Files.readSymbolicLink(fd));
				} catch (IOException gone) {
					return false;
				}
			});
		}
	}

	static void fillDepr(String kind, String rows) throws Exception {
		page("p.invoke('IMPORT_CSV_PLUGIN','DEPR_" + kind + "_FILL_DATA',[[" + rows + "],'pt18Table"
				+ ("ADD".equals(kind) ? "Add','deprAdd'" : "Ded','deprDed'") + ",'0','0'])");
	}

	static void assertRefused(String kind, String rows, String message) throws Exception {
		fillDepr(kind, rows);
		assertEquals(message, page("document.getElementById('pageMsg').textContent"));
	}

	static void open3cd() throws Exception {
		open("FORM3CA3CD", "2014-15");
	}

	static void clipboard(String html) throws Exception {
		fx(() -> {
			ClipboardContent content = new ClipboardContent();
			content.putHtml(html);
			return Clipboard.getSystemClipboard().setContent(content);
		});
	}

	static Object grid(String script) throws Exception {
		return fx(() -> main.copyPasteController.engine.executeScript(script));
	}

	static String cell(int row, int col) throws Exception {
		return (String) grid("grid().rows[" + row + "].cells[" + col + "].firstChild.value");
	}
}
