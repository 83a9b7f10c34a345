/*
 * Downloads an XML feed from one fixed address and turns it into plain Java collections.
 * loadAdFeed and loadAdMap share the same request path: pick a direct or proxied connection from
 * the connection type, parse the response with external entities turned off, then walk item
 * elements under three kinds of parent tag. loadAdFeed hands a link list, key data and a
 * name/value map to a listener, or calls onFinished on failure; loadAdMap returns only the
 * name/value map. Every tag, attribute and address string is built by xorDecode when the class
 * loads.
 */
package com.welvefen.adlib_android;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdFeedParser {
	/**
	 * Roles used below: 0 is the proxy host, 1 the system id given to the parser, 2 the feed
	 * address, 3 a second attribute copied into keyData.
	 */
	private static final String[] strings = new String[4];
	static {
        strings[0] = xorDecode(toXorChars(""));
        strings[1] = xorDecode(toXorChars(""));
        strings[2] = xorDecode(toXorChars(""));
        strings[3] = xorDecode(toXorChars(""));
    }
	/**
	 * Tag and attribute names for the feed, built the same way as strings; being static finals,
	 * they are fixed once the class has loaded.
	 */
	public static final String linkAttr = xorDecode(toXorChars(""));
	public static final String adTag = xorDecode(toXorChars(""));
	public static final String valueAttr = xorDecode(toXorChars(""));
	public static final String keyAttr = xorDecode(toXorChars(""));
	public static final String nameAttr = xorDecode(toXorChars(""));
	private static final String itemTag = xorDecode(toXorChars(""));
	public static final String sectionTag = xorDecode(toXorChars(""));
	public static final String groupTag = xorDecode(toXorChars(""));
	
	/**
	 * Does network I/O on the calling thread, and Android refuses network access on the main
	 * thread, so callers need a worker thread. onDataReceived fires on success; onFinished fires
	 * whenever anything in the try throws, including onDataReceived itself.
	 */
	public static void loadAdFeed(AdFeedListener listener,Context ctx){
		HttpURLConnection conn = null;
    	InputStream is = null;
    	
    	final ArrayList<String> linkList = new ArrayList<String>();
        final HashMap<String,String> keyData = new HashMap<String,String>();
        final HashMap<String,String> extraData = new HashMap<String,String>();
        
        try {
	    	URL url = new URL(strings[2]);
	    	int connType = AdRequester.getConnectionType(ctx);
			
	        // any other connection type leaves conn unset and the request fails
	        if (connType == 1 || connType == 2) {
	        	conn = (HttpURLConnection)url.openConnection();
	        	// setFollowRedirects is static, so it changes the default for every
	        	// HttpURLConnection created afterwards in the process, not just this one.
	        	HttpURLConnection.setFollowRedirects(true);
	        	conn.setConnectTimeout(20*1000);
	        	// The read timeout is 30 * 60 * 1000 = 1,800,000 ms, so a stalled read can block
	        	// for up to 30 minutes; the connect timeout is 20 s.
	        	conn.setReadTimeout(30*60*1000);
	        } else if(connType == 3){
	        	// Type 3 routes the request through an HTTP proxy whose host is strings[0], on
	        	// port 80.
	        	conn = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(strings[0],80)));
	        	HttpURLConnection.setFollowRedirects(true);
	        	conn.setConnectTimeout(20*1000);
	        	conn.setReadTimeout(30*60*1000);
	        }
	        is = conn.getInputStream();
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			// Must run before newDocumentBuilder, because the builder takes its settings from the
			// factory at creation time.
			disableExternalEntities(docBuilderFactory);
			DocumentBuilder docBuilder;		  
			Document doc;
    	    
			docBuilder = docBuilderFactory.newDocumentBuilder();
		    // The second argument is the system id, the base used to resolve relative URIs inside
		    // the document.
		    doc = docBuilder.parse(is,strings[1]);
			Element root = doc.getDocumentElement();
			
			NodeList adNodes = root.getElementsByTagName(adTag);
			for(int i = 0; i < adNodes.getLength(); i++){
				Element ad = (Element)adNodes.item(i);
				// getElementsByTagName matches descendants at any depth, not only direct children,
				// and returns them in document order.
				NodeList items = ad.getElementsByTagName(itemTag);
				
				for(int j = 0; j < items.getLength(); j++){
					Element item = (Element)items.item(j);
					// An item without the link attribute adds an empty string, because DOM
					// getAttribute returns "" for a missing attribute.
					linkList.add(item.getAttribute(linkAttr));
				}
			}
			
			NodeList keyDataNodes = root.getElementsByTagName(sectionTag);
			for(int i = 0; i < keyDataNodes.getLength(); i++){
				Element keyDatas = (Element)keyDataNodes.item(i);
				NodeList items = keyDatas.getElementsByTagName(itemTag);
				
				for(int j = 0; j < items.getLength(); j++){
					Element item = (Element)items.item(j);
					// Both keys are fixed, so each item overwrites the one before it: with three
					// items, only the last item's two values remain.
					keyData.put(keyAttr, item.getAttribute(keyAttr));
					keyData.put(strings[3], item.getAttribute(strings[3]));
				}
			}
			
			NodeList extraDataNodes = root.getElementsByTagName(groupTag);
			for(int i = 0; i < extraDataNodes.getLength(); i++){
				Element extraDatas = (Element)extraDataNodes.item(i);
				NodeList items = extraDatas.getElementsByTagName(itemTag);
				
				for(int j = 0; j < items.getLength(); j++){
					Element item = (Element)items.item(j);
					// Duplicate names keep the later value: items a=1 then a=2 leave a mapped to
					// 2.
					extraData.put(item.getAttribute(nameAttr), item.getAttribute(valueAttr));
				}
			}
			listener.onDataReceived(linkList, keyData, extraData);
		} catch (Exception e) {
			listener.onFinished();
		}finally{
			// Closing and disconnecting run on success and failure alike; a failed close is only
			// printed.
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null)conn.disconnect();
		}
	}
	
	/**
	 * Sends the same request and parse as loadAdFeed, also blocking, but keeps only the group
	 * name/value pairs. Failures are swallowed, so the result is never null: it is either empty or
	 * holds whatever pairs were added before the exception.
	 */
	public static HashMap loadAdMap(Context ctx){
		HttpURLConnection conn = null;
    	InputStream is = null;
        final HashMap adMap = new HashMap();
        
        try {
	    	URL url = new URL(strings[2]);
	    	int connType = AdRequester.getConnectionType(ctx);
			
	        // any other connection type leaves conn unset and the request fails
	        if (connType == 1 || connType == 2) {
	        	conn = (HttpURLConnection)url.openConnection();
	        	HttpURLConnection.setFollowRedirects(true);
	        	conn.setConnectTimeout(20*1000);
	        	conn.setReadTimeout(30*60*1000);
	        } else if(connType == 3){
	        	conn = (HttpURLConnection)url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(strings[0],80)));
	        	HttpURLConnection.setFollowRedirects(true);
	        	conn.setConnectTimeout(20*1000);
	        	conn.setReadTimeout(30*60*1000);
	        }
	        is = conn.getInputStream();
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(docBuilderFactory);
			DocumentBuilder docBuilder;		  
			Document doc;
    	    
			docBuilder = docBuilderFactory.newDocumentBuilder();
		    doc = docBuilder.parse(is,strings[1]);
			Element root = doc.getDocumentElement();
			
			NodeList extraDataNodes = root.getElementsByTagName(groupTag);
			for(int i = 0; i < extraDataNodes.getLength(); i++){
				Element extraDatas = (Element)extraDataNodes.item(i);
				NodeList items = extraDatas.getElementsByTagName(itemTag);
				
				for(int j = 0; j < items.getLength(); j++){
					Element item = (Element)items.item(j);
					adMap.put(item.getAttribute(nameAttr), item.getAttribute(valueAttr));
				}
			}
		} catch (Exception e) {
		}finally{
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null)conn.disconnect();
		}
        return adMap;
	}
	/**
	 * If the parser rejects a feature, the exception is swallowed and parsing goes on with the
	 * parser's defaults; a rejected first feature also skips the second.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory factory){
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// the platform parser does not offer these features
		}
	}
	/**
	 * A one-character string has its character XORed with '{' here and then with '}' by xorDecode
	 * at index 0; strings of any other length pass through unchanged.
	 */
	private static char[] toXorChars(String s){
	  char[] chars = s.toCharArray();
	  if(chars.length==1){
	    chars[0] = (char)(chars[0] ^ '{');
	  }
	  return chars;
	}
    /**
     * XORs each character in place with a key chosen by position modulo 5, so index 7 uses the
     * case 2 key. The input array is overwritten, and the result is interned so equal values share
     * one instance.
     */
    private static String xorDecode(char[] chars){
    	int len = chars.length;
    	for(int i=0;i<len;i++){
    		switch(i%5){
    			case 0 : chars[i] = (char)(chars[i] ^ '}');break;
    			case 1 : chars[i] = (char)(chars[i] ^ 'm');break;
    			case 2 : chars[i] = (char)(chars[i] ^ 'R');break;
    			case 3 : chars[i] = (char)(chars[i] ^ ';');break;
    			default: chars[i] = (char)(chars[i] ^ '{');break;
    		};
    	}
    	return new String(chars).intern();
    }
}
