/*
 * Opens GET and POST connections to the server, adding an app key according to the AppConfig
 * flags. Also parses XML responses into a DOM and reads element text from it. POST writes the
 * UTF-8 body before returning the connection, and picks the HTTPS-typed variant when either key
 * flag is set. Callers read the response themselves, for example through parseXml. Checked
 * failures come back as null rather than being thrown, while runtime exceptions in the open
 * methods and parseXml propagate.
 */
package com.net.http;

import android.util.Log;

import com.dalrania.layer.AppConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NetworkUtils {
	
	public static URLConnection openGetConnection(String url) {
		// The key is appended with "&", so the URL must already contain a query string. useAppKey
		// takes precedence, and the bizAppId parameter carries the same AppConfig.appKey value.
		url = AppConfig.useAppKey ? url + "&appKey=" + AppConfig.appKey : AppConfig.useBizAppId ? url + "&bizAppId=" + AppConfig.appKey : url;
		try {
			// openConnection does not contact the server yet; that happens on the first read, such
			// as in parseXml.
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(1000 * 35);
			connection.setReadTimeout(1000 * 35);
			if (AppConfig.useAppKey) connection.setRequestProperty("appKey", AppConfig.appKey);
			return connection;
		} catch (RuntimeException e){
			throw e;
		} catch (Exception e) {
		}
		return null;
	}
	
	public static URLConnection openPostConnection(String url, String params, boolean isJson) {
		try {
			url = AppConfig.useAppKey ? url + "&appKey=" + AppConfig.appKey : AppConfig.useBizAppId ? url + "&bizAppId=" + AppConfig.appKey : url;
			return AppConfig.useAppKey || AppConfig.useBizAppId ? openHttpsPost(url, params, isJson) : openHttpPost(url, params, isJson);
		} catch (RuntimeException e){
			throw e;
		} catch (Exception e) {
		}
		return null;
	}
	
	
	/**
	 * getInputStream sends the request and waits for the reply. Any checked failure returns null,
	 * and the finally block closes the streams on both paths.
	 */
	public static Document parseXml(URLConnection connection) {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// DOCTYPE 선언을 거부해 외부 엔티티를 읽지 않도록 한다 (지원하지 않는 파서에서는 무시된다)
		try {
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		Document responseXml = null;
		InputStream inputStream = null;
		InputStreamReader inputStreamReader = null;
		try {
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
			inputStream = connection.getInputStream();
			// No charset is given, so the reader decodes with the platform default rather than the
			// encoding named in the XML declaration.
			inputStreamReader = new InputStreamReader(inputStream);
			responseXml = builder.parse(new InputSource(inputStreamReader));
		} catch (RuntimeException e){
			throw e;
		} catch (Exception e) {
			return null;
		} finally {
			AppConfig.closeQuietly(inputStream);
			AppConfig.closeQuietly(inputStreamReader);
		}
		
		return responseXml;
	}
	
	
	// TLS SSLContext를 초기화한다. 생성된 컨텍스트는 보관되지 않는다.
	private static void initSslContext() {
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Always sends the appKey header, uses 5-second timeouts and writes the body as UTF-8. It
	 * returns the connection with the response still unread. A null body throws
	 * NullPointerException, which the outer generic catch logs before returning null.
	 */
	public static HttpsURLConnection openHttpsPost(String inputUrl, String inputParams, boolean isJson){
	    
		HttpsURLConnection con = null;
		String url = inputUrl;
		String params = inputParams;
		initSslContext();
	    
		try{
			URL targetUrl = new URL(url);
			con = (HttpsURLConnection)targetUrl.openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			if (isJson) con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("appKey", AppConfig.appKey);
			con.setRequestProperty("Accept", "application/xml");
			// ProtocolException is thrown only for an unknown method or an already-connected
			// connection; neither applies before the body is written.
			try { con.setRequestMethod("POST"); } catch ( ProtocolException pe ) {}
			con.setDoInput(true);
			con.setDoOutput(true);

			try {
				// getOutputStream opens the connection, so every header must be set before this
				// line.
				OutputStream os = con.getOutputStream();
				byte[] paramBuf = params.getBytes("UTF-8");
				os.write(paramBuf);
				os.flush();
				os.close();

				return con;
			} catch ( IOException ie ) {
				return null;
			}	
		} catch ( MalformedURLException mue ) {
		} catch ( IOException e ) {
		} catch (Exception e) {
			Log.e("SKT", e.toString());
		}
		
		return null;
	}
	
	/**
	 * Same flow as openHttpsPost without the appKey header or logging; an https URL also works
	 * here because HttpsURLConnection extends HttpURLConnection.
	 */
	public static HttpURLConnection openHttpPost(String inputUrl, String inputParams, boolean isJson){
	    
		HttpURLConnection con = null;
		String url = inputUrl;
		String params = inputParams;
	    
		try{
			URL targetUrl = new URL(url);
			con = (HttpURLConnection)targetUrl.openConnection();
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			if (isJson) con.setRequestProperty("Content-Type", "application/json");
			con.setRequestProperty("Accept", "application/xml");
			try { con.setRequestMethod("POST"); } catch ( ProtocolException pe ) {}
			con.setDoInput(true);
			con.setDoOutput(true);

			try {
				OutputStream os = con.getOutputStream();
				byte[] paramBuf = params.getBytes("UTF-8");
				os.write(paramBuf);
				os.flush();
				os.close();

				return con;
			} catch ( IOException ie ) {
				return null;
			}	
		} catch ( MalformedURLException mue ) {
		} catch ( IOException e ) {
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * Takes the first matching descendant at any depth in document order and returns only its
	 * first child's value. It returns null when there is no match, when the element is empty, or
	 * when that child is an element rather than text.
	 */
	public static String getElementText(Element parentElement, String tagName){
		NodeList nodeList = parentElement.getElementsByTagName(tagName);
		if (nodeList.getLength() > 0 && nodeList.item(0).getFirstChild() != null)
			return nodeList.item(0).getFirstChild().getNodeValue();
		return null;
	}
}
