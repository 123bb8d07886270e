/*
 * STAND-IN for the e-filing service that both programs call (not the real service; for local runs
 * and tests). Listens on 127.0.0.1 only, port 18080 (or the first argument):
 *   /efiling/service  SOAP 1.1 (the operation is the body's first element): PrefillRequest,
 *                     SubmitITRRequest, SubmitAllFormsRequest, SubmitFormRequest,
 *                     GetCaListRequest, PrefillRequestForms
 *   /efiling/update   update check (raw POST itr=..&asstYear=..&version=..&hash=..) -> Download XML
 *   /efiling/files/   the update files the Download answer points at
 *   /efiling/ping     connection probe
 * Accounts: stubs/accounts.properties; latest versions: stubs/updates.properties (both re-read on
 * every request; folder from -Dstubs.dir, default "stubs" in the working directory).
 * Every answer is worked out from the request; a refusal is a SOAP fault with a plain message.
 * Start: mvn -o -q test-compile exec:java -Dexec.mainClass=stubs.EfilingService -Dexec.classpathScope=test
 */
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EfilingService {

	/** A request the service refuses; its message becomes the fault string. */
	static class Refusal extends Exception {
		Refusal(String message) {
			super(message);
		}
	}

	final File dir;
	final HttpServer server;
	/** Acknowledgement and transaction numbers: a new one for every accepted submission. */
	final AtomicLong counter = new AtomicLong(System.currentTimeMillis() / 1000 % 100000000L * 100);

	EfilingService(int port, File dir) throws IOException {
		this.dir = dir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/efiling/service", this::soap);
		server.createContext("/efiling/update", this::update);
		server.createContext("/efiling/files/", this::file);
		server.createContext("/efiling/ping", ex -> reply(ex, 200, "text/plain", "OK".getBytes()));
	}

	/** Starts the service on 127.0.0.1:port with the data files of dir. */
	public static EfilingService start(int port, File dir) throws IOException {
		EfilingService service = new EfilingService(port, dir);
		service.server.start();
		return service;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port, new File(System.getProperty("stubs.dir", "stubs")));
		System.out.println("e-filing stand-in listening on http://127.0.0.1:" + port + "/efiling/ (Ctrl+C stops it)");
	}

	Properties load(String name) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(dir, name))) {
			p.load(in);
		}
		return p;
	}

	static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- SOAP

	void soap(HttpExchange ex) throws IOException {
		try {
			MimeHeaders headers = new MimeHeaders();
			headers.addHeader("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
			SOAPMessage request = MessageFactory.newInstance().createMessage(headers, ex.getRequestBody());
			Element op = firstElement(request.getSOAPBody());
			Map<String, String> f = new HashMap<>();
			for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					f.put(localName(n), n.getTextContent().trim());
				}
			}
			Iterator<?> parts = request.getAttachments();
			byte[] attachment = parts.hasNext() ? ((AttachmentPart) parts.next()).getRawContentBytes() : null;
			SOAPMessage response = MessageFactory.newInstance().createMessage();
			SOAPBody body = response.getSOAPBody();
			int status = 200;
			try {
				Properties accounts = load("accounts.properties");
				Properties user = login(accounts, f);
				switch (localName(op)) {
				case "PrefillRequest":
					prefillItr(body, user, f);
					break;
				case "SubmitITRRequest":
					submitItr(body, user, f, attachment);
					break;
				case "SubmitAllFormsRequest":
					submitForm(body, accounts, user, f, attachment);
					break;
				case "SubmitFormRequest":
					uploadForm(body, user, f, attachment);
					break;
				case "GetCaListRequest":
					caList(body, accounts, f);
					break;
				case "PrefillRequestForms":
					prefillForm(body, user, f);
					break;
				default:
					throw new Refusal("Unknown operation " + localName(op));
				}
			} catch (Refusal r) {
				body.removeContents();
				body.addFault(new QName(SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE, "Client"), r.getMessage());
				status = 500;
			}
			System.out.println(localName(op) + " from " + f.get("UserId") + ": " + (status == 200 ? "answered" : "refused: "
					+ body.getFault().getFaultString()));
			response.saveChanges();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			response.writeTo(out);
			reply(ex, status, "text/xml; charset=utf-8", out.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 400, "text/plain", ("Bad request: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The account of UserId when its password and (where the account has one) date of birth match. */
	static Properties login(Properties accounts, Map<String, String> f) throws Refusal {
		String id = f.getOrDefault("UserId", "").toUpperCase();
		if (accounts.getProperty(id + ".password") == null) {
			throw new Refusal("User ID " + id + " is not registered.");
		}
		Properties user = new Properties();
		for (String key : accounts.stringPropertyNames()) {
			if (key.startsWith(id + ".")) {
				user.setProperty(key.substring(id.length() + 1), accounts.getProperty(key));
			}
		}
		user.setProperty("id", id);
		if (!user.getProperty("password").equals(f.get("Password"))) {
			throw new Refusal("Invalid password for user ID " + id + ".");
		}
		String dob = f.get("Dob");
		if (user.getProperty("dob") != null && dob != null && !dob.isEmpty() && !dob.equals(user.getProperty("dob"))) {
			throw new Refusal("The date of birth does not match the records of user ID " + id + ".");
		}
		return user;
	}

	static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	static String localName(Node n) {
		String name = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	/** Adds child elements (no namespace, no prefix) along the slash path and sets the last one's text. */
	static void put(SOAPElement root, String path, String value) throws Exception {
		SOAPElement e = root;
		for (String step : path.split("/")) {
			SOAPElement next = null;
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof SOAPElement && step.equals(localName(n))) {
					next = (SOAPElement) n;
				}
			}
			e = next != null ? next : e.addChildElement(step);
		}
		e.addTextNode(value == null ? "" : value);
	}

	// ---------------------------------------------------------------- return / form XML

	static Document parse(byte[] xml, String what) throws Refusal {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new Refusal("The " + what + " is not well-formed XML: " + e.getMessage());
		}
	}

	/** Texts of all elements with this local name, in document order. */
	static List<String> texts(Document doc, String localName) {
		List<String> list = new ArrayList<>();
		NodeList nodes = doc.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++) {
			list.add(nodes.item(i).getTextContent().trim());
		}
		return list;
	}

	static String text(Document doc, String localName) {
		List<String> list = texts(doc, localName);
		return list.isEmpty() ? "" : list.get(0);
	}

	/** All PAN values of a form XML: texts of elements whose local name ends in "PAN" (any case). */
	static List<String> pans(Document doc) {
		List<String> list = new ArrayList<>();
		NodeList nodes = doc.getElementsByTagNameNS("*", "*");
		for (int i = 0; i < nodes.getLength(); i++) {
			if (localName(nodes.item(i)).toUpperCase().endsWith("PAN")) {
				list.add(nodes.item(i).getTextContent().trim().toUpperCase());
			}
		}
		return list;
	}

	/** "2024-25", "2024" and "2024-2025" name the same year. */
	static boolean sameYear(String a, String b) {
		return a != null && b != null && a.length() >= 4 && b.length() >= 4 && a.substring(0, 4).equals(b.substring(0, 4));
	}

	/** Refuses unless the SHA256withRSA signature (Base64) verifies over one of the data with a
	 * certificate of the chain (Base64 of a PKCS#7 or DER certificate chain), valid today. */
	static void verify(Map<String, String> f, byte[]... data) throws Refusal {
		String chain = f.get("CertChain");
		String sig = f.get("Signature");
		if (chain == null || chain.isEmpty() || sig == null || sig.isEmpty()) {
			throw new Refusal("DSC is chosen but the certificate or the signature is missing.");
		}
		try {
			byte[] signature = Base64.getMimeDecoder().decode(sig);
			for (Certificate c : CertificateFactory.getInstance("X.509")
					.generateCertificates(new ByteArrayInputStream(Base64.getMimeDecoder().decode(chain)))) {
				((X509Certificate) c).checkValidity();
				for (byte[] d : data) {
					Signature s = Signature.getInstance("SHA256withRSA");
					s.initVerify(c);
					s.update(d);
					if (s.verify(signature)) {
						return;
					}
				}
			}
		} catch (Exception e) {
			throw new Refusal("The DSC could not be verified: " + e.getMessage());
		}
		throw new Refusal("The digital signature does not match the submitted file.");
	}

	String nextNumber() {
		return String.format("%015d", counter.incrementAndGet());
	}

	// ---------------------------------------------------------------- ITR

	/** ITR-1 prefill: the account's data under PrefillXML/ITR1/..., dates as yyyy-MM-dd. */
	static void prefillItr(SOAPBody body, Properties user, Map<String, String> f) throws Exception {
		String itr = f.getOrDefault("ITR", "");
		if (!itr.equals("ITR-1")) {
			throw new Refusal("Prefill is not available for " + itr + ".");
		}
		SOAPElement root = body.addChildElement("PrefillXML");
		String r = "ITR1/PersonalInfo/";
		String[] name = user.getProperty("name", "").split("\\|", -1);
		put(root, r + "AssesseeName/FirstName", name[0]);
		put(root, r + "AssesseeName/SurNameOrOrgName", name[name.length - 1]);
		put(root, r + "PAN", user.getProperty("pan"));
		String[] d = user.getProperty("dob", "01/01/1900").split("/");
		put(root, r + "DOB", d[2] + "-" + d[1] + "-" + d[0]);
		String flag = f.getOrDefault("AddressFlag", "0");
		String address = flag.equals("1") ? user.getProperty("address") : flag.equals("2") ? user.getProperty("prevAddress") : null;
		if (address != null) {
			String[] a = address.split("\\|", -1);
			put(root, r + "Address/ResidenceNo", a[0] + ", " + a[1] + ", " + a[2]);
			put(root, r + "Address/CityOrTownOrDistrict", a[3]);
			put(root, r + "Address/StateCode", a[4]);
			put(root, r + "Address/PinCode", a[5]);
			put(root, r + "Address/EmailAddress", user.getProperty("email"));
		}
		// salary rows as the employers reported them (TAN|employer|salary|tax deducted;...), and their total
		long salary = 0;
		SOAPElement rows = ((SOAPElement) root.getFirstChild()).addChildElement("TDSonSalaries");
		for (String row : user.getProperty("salaryTds", "").split(";")) {
			String[] t = row.split("\\|");
			if (t.length == 4) {
				SOAPElement tds = rows.addChildElement("TDSonSalary");
				put(tds, "TAN", t[0]);
				put(tds, "EmployerOrDeductorName", t[1]);
				put(tds, "IncChrgSal", t[2]);
				put(tds, "TotalTDSSal", t[3]);
				salary += Long.parseLong(t[2]);
			}
		}
		put(root, "ITR1/ITR1_IncomeDeductions/Salary", String.valueOf(salary));
	}

	/** Checks the attached return against the request and the account, verifies a DSC, and answers
	 * a new acknowledgement with the ITR-V (hex of a zip holding a PDF). */
	void submitItr(SOAPBody body, Properties user, Map<String, String> f, byte[] xml) throws Exception {
		if (xml == null) {
			throw new Refusal("The return XML is not attached.");
		}
		Document doc = parse(xml, "return");
		String itr = f.getOrDefault("ITR", "");
		String formName = text(doc, "FormName");
		if (!formName.replace("-", "").equalsIgnoreCase(itr.replace("-", ""))) {
			throw new Refusal("The return is " + formName + " but " + itr + " was chosen.");
		}
		String year = text(doc, "AssessmentYear");
		if (!sameYear(year, f.get("AsstYear"))) {
			throw new Refusal("The return is for assessment year " + year + ", not " + f.get("AsstYear") + ".");
		}
		String pan = user.getProperty("pan");
		if (!pan.equalsIgnoreCase(text(doc, "PAN")) || !pan.equalsIgnoreCase(f.getOrDefault("Pan", ""))) {
			throw new Refusal("The PAN of the return does not belong to user ID " + user.getProperty("id") + ".");
		}
		if ("Y".equals(f.get("DscFlag"))) {
			verify(f, xml);
		}
		String ack = nextNumber();
		String name = (text(doc, "FirstName") + " " + text(doc, "MiddleName") + " " + text(doc, "SurNameOrOrgName"))
				.replaceAll("\\s+", " ").trim();
		byte[] pdf = Receipt.pdf("INDIAN INCOME TAX RETURN ACKNOWLEDGEMENT (ITR-V)",
				"Acknowledgement Number: " + ack, "PAN: " + pan.toUpperCase(), "Name: " + name,
				"Form: " + formName, "Assessment Year: " + f.get("AsstYear"),
				"Verified: " + ("Y".equals(f.get("DscFlag")) ? "digitally signed" : "to be verified by the assessee"));
		body.addChildElement("AckNo").addTextNode(ack);
		body.addChildElement("TransactionId").addTextNode("TXN" + ack);
		body.addChildElement("EmailId").addTextNode(user.getProperty("email", ""));
		body.addChildElement("ITRV").addTextNode(Receipt.hex(Receipt.zip("ITRV_" + ack + ".pdf", pdf)));
	}

	// ---------------------------------------------------------------- forms

	/** The form XML of the zip: the bytes of its first entry. */
	static byte[] firstEntry(byte[] zip) throws Refusal {
		if (zip == null) {
			throw new Refusal("The form zip is not attached.");
		}
		try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry entry = in.getNextEntry();
			if (entry != null) {
				return in.readAllBytes();
			}
		} catch (IOException e) {
			// refused below
		}
		throw new Refusal("The attachment is not a zip holding the form XML.");
	}

	static Document checkForm(byte[] xml, Map<String, String> f, String pan) throws Refusal {
		Document doc = parse(xml, "form");
		String formName = text(doc, "FormName");
		if (!formName.equalsIgnoreCase(f.getOrDefault("FormName", ""))) {
			throw new Refusal("The file is " + formName + " but " + f.get("FormName") + " was chosen.");
		}
		String year = f.get("AsstYear");
		if (year != null && !year.isEmpty() && !year.equals("Current A.Y") && !sameYear(text(doc, "AssessmentYear"), year)) {
			throw new Refusal("The form is for assessment year " + text(doc, "AssessmentYear") + ", not " + year + ".");
		}
		if (!pans(doc).contains(pan.toUpperCase())) {
			throw new Refusal("The form does not carry PAN " + pan.toUpperCase() + ".");
		}
		return doc;
	}

	/** SubmitAllFormsRequest: an assessee's form for a chosen CA, or a CA's form for an assessee. */
	void submitForm(SOAPBody body, Properties accounts, Properties user, Map<String, String> f, byte[] zip) throws Exception {
		byte[] xml = firstEntry(zip);
		String id = user.getProperty("id");
		String caEmail;
		String email;
		String asPan = f.get("AsPan");
		if (asPan != null || f.get("CaUserPan") != null) {
			if (!"CA".equals(user.getProperty("role"))) {
				throw new Refusal("User ID " + id + " is not a registered CA.");
			}
			if (!user.getProperty("pan").equalsIgnoreCase(f.get("CaUserPan"))) {
				throw new Refusal("CA PAN " + f.get("CaUserPan") + " does not belong to user ID " + id + ".");
			}
			String assessee = asPan == null ? "" : asPan.toUpperCase();
			if (!Arrays.asList(accounts.getProperty(assessee + ".cas", "").split(",")).contains(id)) {
				throw new Refusal("CA " + id + " is not assigned to file forms for PAN " + assessee + ".");
			}
			checkForm(xml, f, assessee);
			caEmail = user.getProperty("email", "");
			email = accounts.getProperty(assessee + ".email", "");
		} else {
			String ca = f.getOrDefault("CaUserId", "");
			if (!Arrays.asList(user.getProperty("cas", "").split(",")).contains(ca)) {
				throw new Refusal("Please select a CA assigned to you (" + (ca.isEmpty() ? "none selected" : ca + " is not") + ").");
			}
			checkForm(xml, f, user.getProperty("pan"));
			caEmail = accounts.getProperty(ca + ".email", "");
			email = user.getProperty("email", "");
		}
		// DscFlag is not sent on the CA path, which always signs: a Signature there means DSC.
		if ("Y".equals(f.get("DscFlag")) || (f.get("DscFlag") == null && f.get("Signature") != null)) {
			verify(f, xml);
		}
		body.addChildElement("FormName").addTextNode(f.get("FormName"));
		body.addChildElement("TransactionId").addTextNode(nextNumber());
		body.addChildElement("EmailId").addTextNode(email);
		body.addChildElement("CaEmailId").addTextNode(caEmail);
	}

	/** SubmitFormRequest: a form filed directly (one from the dialog, or one file of a bulk run). */
	void uploadForm(SOAPBody body, Properties user, Map<String, String> f, byte[] zip) throws Exception {
		byte[] xml = firstEntry(zip);
		checkForm(xml, f, user.getProperty("pan"));
		if ("Y".equals(f.get("DscFlag"))) {
			// the dialog signs the form XML, the bulk page the zip it attaches
			verify(f, xml, zip);
		}
		String ack = nextNumber();
		body.addChildElement("Result").addTextNode("TXN" + ack);
		body.addChildElement("AckNo").addTextNode(ack);
		body.addChildElement("EmailId").addTextNode(user.getProperty("email", ""));
	}

	/** The CA users the account lets file forms for it; GetCaListResponse must be the body's first node. */
	static void caList(SOAPBody body, Properties accounts, Map<String, String> f) throws Exception {
		String id = f.get("UserId").toUpperCase();
		SOAPElement list = body.addChildElement("GetCaListResponse");
		for (String ca : accounts.getProperty(id + ".cas", "").split(",")) {
			if ("CA".equals(accounts.getProperty(ca.trim() + ".role"))) {
				list.addChildElement("CaUser").addChildElement("UserId").addTextNode(ca.trim());
			}
		}
		if (!list.hasChildNodes()) {
			throw new Refusal("No CA is assigned to user ID " + id + ". Please add a CA on the e-filing portal first.");
		}
	}

	/** FORMBB prefill: the account's data under PrefillResponseXML. */
	static void prefillForm(SOAPBody body, Properties user, Map<String, String> f) throws Exception {
		String form = f.getOrDefault("FORM", "");
		if (!form.equals("FORMBB")) {
			throw new Refusal("Prefill is not available for " + form + ".");
		}
		SOAPElement root = body.addChildElement("PrefillResponseXML");
		put(root, "Assessee/PAN", user.getProperty("pan"));
		put(root, "Assessee/Name", user.getProperty("name", "").replace("|", " "));
		String[] d = user.getProperty("dob", "01/01/1900").split("/");
		put(root, "Assessee/DOB", d[2] + "-" + d[1] + "-" + d[0]);
		// AddressFlag 1: the address of the PAN data; 2: none
		if ("1".equals(f.get("AddressFlag")) && user.getProperty("address") != null) {
			String[] a = user.getProperty("address").split("\\|", -1);
			put(root, "Assessee/Address/FlatNo", a[0] + ", " + a[1] + ", " + a[2]);
			put(root, "Assessee/Address/City", a[3]);
			put(root, "Assessee/Address/PinCode", a[5]);
		}
	}

	// ---------------------------------------------------------------- update check

	/** Compares the sent version with the latest held for that ITR/form and year. */
	void update(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<>();
		// the programs write the body raw (not URL-encoded), so split it as it is
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				f.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		String key = f.get("itr") + "." + f.get("asstYear");
		String latest = load("updates.properties").getProperty(key);
		if (latest == null || f.get("version") == null) {
			reply(ex, 404, "text/plain", ("No version is held for " + key).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String answer;
		if (compare(f.get("version"), latest) >= 0) {
			answer = "<Download><CurentVersion>Y</CurentVersion></Download>";
		} else {
			answer = "<Download><CurentVersion>N</CurentVersion><FileType>.zip</FileType><Location>http://"
					+ ex.getRequestHeaders().getFirst("Host") + "/efiling/files/" + key + "-" + latest
					+ ".zip</Location></Download>";
		}
		reply(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + answer).getBytes(StandardCharsets.UTF_8));
	}

	/** Compares dotted version numbers part by part. */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i].trim()) : 0, i < y.length ? Integer.parseInt(y[i].trim()) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	/** GET /efiling/files/<itr>.<year>-<version>.zip: the update package of a version held as latest. */
	void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/efiling/files/".length());
		Properties updates = load("updates.properties");
		for (String key : updates.stringPropertyNames()) {
			if (name.equals(key + "-" + updates.getProperty(key) + ".zip")) {
				String text = "Update package of " + key + ", version " + updates.getProperty(key) + "\n";
				reply(ex, 200, "application/zip", Receipt.zip("README.txt", text.getBytes(StandardCharsets.UTF_8)));
				return;
			}
		}
		reply(ex, 404, "text/plain", ("No such file: " + name).getBytes(StandardCharsets.UTF_8));
	}
}
