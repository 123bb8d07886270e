/*
 * Runs on a background thread as a JavaFX Task to check for a newer version. call() reads the
 * server URL from configuration and POSTs the ITR name, year, version and hash. It saves the XML
 * reply to a temporary file and unmarshals it into a Download. If the reply marks the current
 * version as latest, only a message is shown. Otherwise the file at the reply's location is
 * downloaded to another temporary file and handed to UpdateController. Widget changes go through
 * Platform.runLater because they must happen on the FX thread. The request values and both
 * controllers are static, set through setters before the thread starts.
 */
package com.tcs.efiling.itr.main;

import com.tcs.efiling.itr.config.Download;
import com.tcs.efiling.itr.config.ITRConfigUtil;
import com.tcs.efiling.itr.config.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.concurrent.Task;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

/**
 * Asks the update server whether a newer version of the utility exists,
 * downloads it if so and informs the user through the update dialog.
 */
public class UpdateUtil extends Task<Void>{

	static final Logger LOG = Logger.getLogger(UpdateUtil.class);
	
	/**
	 * Refilled from configuration at the start of every call, so a configuration change takes
	 * effect on the next check.
	 */
	public static String itr_config_url = "";
	/**
	 * True only while call() runs; UpdateController reads it to avoid starting a second check.
	 */
	public static boolean UPDATE_RUNNING = false;
	
	
	static MainController mainController;
	static UpdateController updateController;
	String location;
	static Timeline timeLine;
	
	
	
	File downloadFile;

	/**
	 * The instance setters write these static fields, so every instance shares them and the values
	 * set last win.
	 */
	static String itr;
	static String asstYear;
	static String version;
	static String hash;

	public static void loadURL(){
		itr_config_url = ITRConfigUtil.getConfigProperty("itr.config.url");
	}
	
	public static void main(String[] args) {
		
		Map<String,String> map = new HashMap<String , String>();
		map.put("0",null);
		map.put("1","1");
		
		System.out.println(""+map);
	}

	@Override
	protected Void call() throws Exception {

		LOG.info("call starts");

		// Cleared again after the try block, which catches every exception, so a failed check does
		// not leave the flag set.
		UPDATE_RUNNING = true;
		long time1 = System.currentTimeMillis();
		try{
		   loadURL();
		   getServerData();
		}catch (final Exception e) {
			LOG.error("call ends with error ", e);
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					updateController.updateText.setText(ITRConfigUtil.getConfigProperty("error.reading.downloaded.file"));	
				}
			});
		}
		
		long time2 = System.currentTimeMillis();
		UPDATE_RUNNING = false;
		LOG.info("call ends, time taken : "+(time2-time1));
		return null;
	}

	boolean isError = false;
	String fileType="";
	
	public void getServerData() throws Exception{
		URL getUrl = new URL(itr_config_url);
		HttpURLConnection connection = (HttpURLConnection) getUrl.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("User-Agent", "Java_Utility");

		connection.setRequestProperty("Accept-Language", "en-US,en");

		OutputStreamWriter out = new OutputStreamWriter(
				connection.getOutputStream());
		// The form body is written without URL encoding, so the values are sent exactly as they
		// are stored.
		out.write("itr="+itr);
		
		// Only the first four characters are sent; for example "2015-16" sends "2015". A shorter
		// value throws, and that error is caught in call().
		out.write("&asstYear="+asstYear.substring(0, 4));
		
		out.write("&version="+version);
		out.write("&hash="+hash);
		// Closing the writer flushes the body, which must happen before getInputStream reads the
		// reply.
		out.close();
		
		// The reply is stored in a file first and then parsed from that file's URI rather than
		// straight from the stream.
		File serverXml = File.createTempFile("serverxml", ".xml");
		int read=0;
		try (InputStream inputStream  = connection.getInputStream();
				FileOutputStream bos = new FileOutputStream(serverXml)) {
		
			while((read=inputStream.read())!=-1){
				bos.write(read);
			}
		}
		
		JAXBContext context = JAXBContext.newInstance(Download.class);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		// parse the server response without resolving external entities
		SAXParserFactory parserFactory = SAXParserFactory.newInstance();
		parserFactory.setNamespaceAware(true);
		parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(),
				new InputSource(serverXml.toURI().toString()));
		final Download download= (Download)unmarshaller.unmarshal(source);
		String isCurrVersion = download.getCurentVersion();
		
		 // The comparison is null-safe: a missing flag counts as "not current" and leads to a
		 // download.
		 if("Y".equals(isCurrVersion)){
			 Platform.runLater(new Runnable() {
				 @Override
				public void run() {
					if(updateController!=null){
					
					updateController.progessbar.setProgress(1d);	
					updateController.updateText.setText(ITRConfigUtil.getConfigProperty("itr.version.latest"));
					}
					
				}
			});
			 
			 
		 }else{
			 
			 fileType = download.getFileType();
			 
			 location = download.getLocation();
			 
			 
			 // fileType is used as the temp file's suffix so the copy keeps its extension; a null
			 // value gives the default ".tmp" suffix.
			 downloadFile = File.createTempFile("ITR_Update", fileType);
			 LOG.info("downloadFile : "+downloadFile.getAbsolutePath()+ " ,location: "+location +" ,fileType: "+ fileType);
			 
			 LOG.info("itr utility location "+location);
			 
			 // location must be an absolute URL, or the constructor throws and call() reports the
			 // error.
			 URL downloadLocation = new URL(location);
			 HttpURLConnection downloadConnection = (HttpURLConnection) downloadLocation.openConnection();
			 try (InputStream inputStream1  = downloadConnection.getInputStream();
					FileOutputStream fos = new FileOutputStream(downloadFile)) {
				
				while((read = inputStream1.read())!=-1){
					fos.write(read);
				}
			 }
				LOG.info("download finished: ");
				
				// The controller receives the file only after the whole download has been written
				// and closed.
				Platform.runLater(new Runnable() {
					@Override
					public void run() {
						if(updateController!=null){
							
							updateController.setLocation(location);
							
							updateController.progessbar.setProgress(1d);
							updateController.progessbar.setVisible(false);
							updateController.setDownloadedFile(downloadFile);
							updateController.setFileType(fileType);
							// Showing the hyperlink is what lets the user trigger
							// UpdateController.download for the finished file.
							updateController.getDownload().setVisible(true);
							updateController.updateText.setText(ITRConfigUtil.getConfigProperty("itr.version.new.downloaded"));
							
						}    
					} 	
				});
			 
          
		 }
		
	}
	
	public MainController getMainController() {
		return mainController;
	}

	public static void setMainController(MainController controller) {
		mainController = controller;
	}

	public static UpdateController getUpdateController() {
		return updateController;
	}

	public static void setUpdateController(UpdateController updateController) {
		UpdateUtil.updateController = updateController;
	}
	public File getDownloadFile() {
		return downloadFile;
	}
	public void setDownloadFile(File downloadFile) {
		this.downloadFile = downloadFile;
	}


	public String getItr() {
		return itr;
	}

	public void setItr(String itr) {
		UpdateUtil.itr = itr;
	}

	public String getAsstYear() {
		return asstYear;
	}

	public void setAsstYear(String asstYear) {
		UpdateUtil.asstYear = asstYear;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		UpdateUtil.version = version;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		UpdateUtil.hash = hash;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
	
}
