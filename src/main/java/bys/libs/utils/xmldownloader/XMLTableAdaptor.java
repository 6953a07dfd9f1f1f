/*
 * Downloads an XML document on a background thread and flattens it into rows of strings.
 * setExpectedFields must be called first: it names the repeated element and the child tags to pick
 * out, and without it FetchTable reports an empty result at once. Each row array follows the order
 * of the expected fields. The listener receives either the table or an error from the worker
 * thread, not from the caller's thread.
 */
package bys.libs.utils.xmldownloader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLTableAdaptor {
	XMLTableReceiveListener itfcXMLTable=null;
	private String mstrObjectName=null;
	private String[] mstrFields=null;
	private String strTableUrl=null;
	
	public void setOnTableReceiveListener (XMLTableReceiveListener onXMLTableReceiveListener) {
		itfcXMLTable=onXMLTableReceiveListener;
	}
	
	public void setExpectedFields(String strObjectName, String[] strFields) {
		mstrFields=strFields;
		mstrObjectName=strObjectName;
	}
	public void FetchTable(String strUrl) {
		strTableUrl=strUrl;
		// With no fields set, the listener gets "" and null synchronously on the caller's thread,
		// and nothing is downloaded.
		if(mstrFields==null) {
			// expected fields are not set
            if(itfcXMLTable!=null){
                  itfcXMLTable.OnTableReceived("", null);
            }
		}
		else {
			// The URL, object name and fields are fields read when the thread runs, so calling
			// setExpectedFields or FetchTable again in the meantime changes what this fetch uses.
			Runnable m_taskXMLTableDownloader = new Runnable() {
				public void run() {
					DomFeedParser parser = new DomFeedParser(strTableUrl);
	
					List<String[]> table = parser.parse();  
					if(itfcXMLTable!=null){
						// no table when the fetch or the parse failed
						if(table==null)
							itfcXMLTable.OnError("Failed to fetch " + strTableUrl);
						else
							itfcXMLTable.OnTableReceived(mstrObjectName, table);
					}
				}
			};
			new Thread(m_taskXMLTableDownloader).start();
		}
	}
	private class DomFeedParser {

		private final URL feedUrl;
		InputStream xmlInputStream=null;
		
		
		/**
		 * A malformed URL becomes a RuntimeException thrown on the worker thread, so the listener
		 * receives no callback at all.
		 */
		protected DomFeedParser(String feedUrl) {
			try {
				this.feedUrl = new URL(feedUrl);
			} catch (MalformedURLException e) {
				throw new RuntimeException(e);
			}
		}

		public List<String[]> parse() {
			 DocumentBuilderFactory factory = DocumentBuilderFactory
		       .newInstance();
			 // do not resolve external entities of the downloaded document
			 try {
				 factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				 factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			 } catch (ParserConfigurationException e) {
				 // feature not supported by this parser
			 }
			 List<String[]> table = new ArrayList<String[]>();
		    try {
		    	// If opening the connection fails, the stream stays null. builder.parse then
		    	// throws, and the outer catch turns the result into null.
		    	try {
		    		xmlInputStream = feedUrl.openConnection().getInputStream();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	DocumentBuilder builder = factory.newDocumentBuilder();
		      
		      Document dom;
		      try (InputStream in = xmlInputStream) {
		    	  dom = builder.parse(in);
		      }
		      Element root = dom.getDocumentElement();
			  
			  
		      NodeList items = root.getElementsByTagName(mstrObjectName);
		      // getElementsByTagName matches elements with this name at any depth, not only direct
		      // children of the root.
		      for (int i = 0; i < items.getLength(); i++) {
		    	  Node item = items.item(i);
		    	  
		    	  NodeList rowFields = item.getChildNodes();
		    	  int intTotalFieldCount=rowFields.getLength();
		    	  int intRealFieldCount=mstrFields.length;
		    	  String[] strRowValues= new String[intRealFieldCount];
		    	  
		    	  // Child tags are matched case-insensitively. Fields with no matching child stay
		    	  // null, and a repeated child tag overwrites the earlier value. Example: fields
		    	  // {"name","url"} with an item holding <Name>a</Name><url>b</url> gives
		    	  // {"a","b"}.
		    	  for(int j=0;j<intTotalFieldCount;j++) {
		    		  Node rowField = rowFields.item(j);
		    		  for(int k=0;k<intRealFieldCount;k++) {
		    			  String name = rowField.getNodeName();
		    			  if(name.equalsIgnoreCase(mstrFields[k])) {
		    				  strRowValues[k]=rowField.getTextContent();
		    			  }
		    		  }
		    		  
		    	  }
		    	  table.add(strRowValues);
		      }
		    } catch (Exception e) {
		      e.printStackTrace();
		      table = null;
		    } //end of catch
		    return table;
		  }
	}
}
