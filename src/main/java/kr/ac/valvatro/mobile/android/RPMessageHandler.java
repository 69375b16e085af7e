/*
 * Sends fixed XML command messages to a remote host over TCP, opening one new socket per request
 * to the address given to setIp and port 5583, both held in the single shared instance.
 * getFileList writes a reload request and pulls FILENM values out of the reply with parseFileList.
 * Every other command goes through sendMessage, which writes without reading a reply. All messages
 * share one ROOT/DATA envelope with a fixed PRFNM element and differ only in the DATA TYPE
 * attribute and, for execFile, an added FILENM element.
 */
package kr.ac.valvatro.mobile.android;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class RPMessageHandler {
	/**
	 * Created eagerly, so getInstance always returns the same object and the ip field is shared by
	 * every caller.
	 */
	private static RPMessageHandler inst = new RPMessageHandler();
	
	private byte[] RP_GET_FILE_LIST_MSG   = "<ROOT TOTAL=\"1\" MSG=\"\"><DATA TYPE=\"reload\"><PRFNM>SampleUser</PRFNM></DATA></ROOT>".getBytes();
	/**
	 * Stays null until setIp is called; every request opens its socket to this value.
	 */
	private String ip = null;
	private int remotePort = 5583; 
	
	public static RPMessageHandler getInstance() {
		return inst;
	}
	
	public void setIp(String RPIP) {
		ip = RPIP;
	}
	
	/**
	 * Returns one single-entry map per FILENM element, keyed "FILENM", in document order; any
	 * parser or stream error is logged and yields null rather than a partial list.
	 */
	private List<Map<String, String>> parseFileList(InputStream is) {
		List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
	 
		try {
	        //읽어들일 XML파일 설정
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        factory.setNamespaceAware(true);
	        XmlPullParser parser = factory.newPullParser();
	        parser.setInput(is, "UTF-8");
	        
	        //XML 파일 끝까지
	        int eventType = parser.getEventType();
	        while(eventType != XmlPullParser.END_DOCUMENT)
	        {
	        	switch(eventType)
	        	{
	        		case XmlPullParser.START_DOCUMENT:
	        		{
	       				Log.d("YJC","Start document");
	        			break;
	        		}
	        		case XmlPullParser.START_TAG:
	        		{
	                	Log.d("YJC","Start tag name:" + parser.getName());
	                 		
	                 	// 파일명인 경우 값을 받아 들인다.	
	                	if(parser.getName().equals("FILENM"))
	                	{
	                		// Steps onto the element's content so getText returns the file name;
	                		// the loop's own next() then moves past it.
	                		parser.next();
	                		Log.d("YJC","Start tag after  next text:" + parser.getText());
	                		
	                		Map<String, String> map = new HashMap<String,String>();
	        				map.put("FILENM", parser.getText());	
	                		resultList.add(map);
	                	}
	        			break;
	        		}
	        		case XmlPullParser.END_DOCUMENT:
	        		{
	        			Log.d("YJC","End document");
	        			break;
	        		}
	        	}
	        	// Reading goes on until the parser reports the end of the document, so the call
	        	// waits on the input stream until the reply ends.
	        	eventType = parser.next();
	        }
			Log.d("YJC", resultList.toString());
		}
		catch(Exception e) {
			Log.d("YJC", "" + e.getMessage());
			return null;
		}
		
		
		return resultList;
	}
	
	/**
	 * Returns null when the connection, the write or the parse fails, and an empty list when the
	 * reply names no files.
	 */
	public List<Map<String, String>> getFileList() {
		List<Map<String, String>> resultList = null;
		InputStream is = null; 	
		Socket socket = null;
		
	    try {
	    	socket = new Socket(ip, remotePort);
	    	socket.getOutputStream().write(RP_GET_FILE_LIST_MSG);
	    	socket.getOutputStream().flush();
	    	is = socket.getInputStream();
	    	resultList = parseFileList(is);
	    	
	    } 
	    catch (UnknownHostException e1) {
	    	e1.printStackTrace();
	    }
	    catch (IOException e1) {
	    	e1.printStackTrace();
	    }
	    finally {
	    	// Stream and socket are closed on every path; errors while closing are swallowed so
	    	// they cannot replace the result.
	    	if(is != null) {
	    		try {
	    			is.close();
				} catch(Exception e) {}
	    	}
			if(socket != null) {
		    	try {
		    		socket.close();
				} catch(Exception e) {}
			}

	    }
	    
		return resultList;
	}
	
	/**
	 * Reports true as soon as the bytes are written and flushed; no reply is read, so true does
	 * not show that the host acted on the command.
	 */
	public boolean sendMessage(String msg) {
		Socket socket = null;
		
	    try {
	    	socket = new Socket(ip, remotePort);
	    	socket.getOutputStream().write(msg.getBytes("UTF-8"));
	    	socket.getOutputStream().flush();	    	
	    } 
	    catch (UnknownHostException e1) {
	    	e1.printStackTrace();
	    	return false;
	    }
	    catch (IOException e1) {
	    	e1.printStackTrace();
	    	return false;
	    }
	    finally {
			if(socket != null) {
		    	try {
		    		socket.close();
				} catch(Exception e) {}
			}

	    }
	    
	    return true;
	}

	// 파일명을 XML 메시지에 넣기 전에 특수문자를 이스케이프한다
	private String escapeXml(String text) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again, e.g. a<b&c becomes a&lt;b&amp;c.
		if(text == null) return null;
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Each command method from here on builds the same envelope with its own DATA TYPE value and
	 * returns sendMessage's result.
	 */
	public boolean execFile(String fileName) {
		Log.d("YJC", "exec File. fileName=>" + fileName);
		return sendMessage("<ROOT TOTAL=\"1\" MSG=\"\"><DATA TYPE=\"exe\"><PRFNM>SampleUser</PRFNM><FILENM>" + escapeXml(fileName) + "</FILENM></DATA></ROOT>");
	}
	
	
	public boolean showPresentationView() {
		Log.d("YJC", "called showPresentationView.");
		return sendMessage("<ROOT TOTAL=\"1\" MSG=\"\"><DATA TYPE=\"ptfull\"><PRFNM>SampleUser</PRFNM></DATA></ROOT>");
	}

	public boolean prev() {
		Log.d("YJC", "called prev.");
		return sendMessage("<ROOT TOTAL=\"1\" MSG=\"\"><DATA TYPE=\"ptpre\"><PRFNM>SampleUser</PRFNM></DATA></ROOT>");
	}
	
	public boolean next() {
		Log.d("YJC", "called next.");
		return sendMessage("<ROOT TOTAL=\"1\" MSG=\"\"><DATA TYPE=\"ptnxt\"><PRFNM>SampleUser</PRFNM></DATA></ROOT>");
	}
	
	public boolean exitPresentationView() {
		Log.d("YJC", "called exitPresentationView.");
		return sendMessage("<ROOT TOTAL=\"1\" MSG=\"\"><DATA TYPE=\"ptesc\"><PRFNM>SampleUser</PRFNM></DATA></ROOT>");
	}
}
