/*
 * Downloads an XML feed through RemoteResource and turns each entry element into a SaleDate.
 * parseEntries builds a DOM with entity expansion switched off and walks every entry element. It
 * copies the text of the title, issued, id and name children into the SaleDate's title, date,
 * description and notes.
 */
package uk.co.valretix.android.livestock2;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedParser extends RemoteResource {

	public FeedParser(String urlString) {
		// The URL goes through SiteUrls.rewrite before it reaches the RemoteResource constructor.
		super(SiteUrls.rewrite(urlString));
	}
	
	/**
	 * Returns a raw list of SaleDate. On any failure the error is logged and the entries parsed
	 * so far are returned, so the list may be empty or partial.
	 */
	public List parseEntries() {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// the feed comes from the network, so external entities are not resolved
		try {
			f.setFeature("http://xml.org/sax/features/external-general-entities", false);
			f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ex) {
			// A parser that rejects these features only logs a warning, and parsing still goes
			// ahead.
			Log.w("LiveStockFeedParser", ex.toString());
		}
		f.setExpandEntityReferences(false);
		List entries = new ArrayList();
		try {
			DocumentBuilder b = f.newDocumentBuilder();
			InputStream in = this.openStream();
			Document doc;
			try {
				doc = b.parse(in);
			} finally {
				// The stream is closed even when parse throws, and the exception still reaches the
				// outer catch.
				in.close();
			}
			Element root = doc.getDocumentElement();
		    // getElementsByTagName matches entry elements at any depth under the root, in document
		    // order.
		    NodeList entriesList = root.getElementsByTagName("entry");
		    for (int i=0;i<entriesList.getLength();i++) {
		    	SaleDate entry = new SaleDate();
		    	NodeList itemChildren = entriesList.item(i).getChildNodes();
		    	// Only direct children are checked, and text or whitespace nodes have names such
		    	// as #text that match no branch. Matching ignores case, and a repeated child
		    	// overwrites the earlier value.
		    	for (int j=0;j<itemChildren.getLength();j++) {
		    		Node element = itemChildren.item(j);
		    		String nn = element.getNodeName();
		    		// getFirstChild is null for an empty element, and the resulting exception ends
		    		// the whole parse, dropping this entry and every later one.
		    		if (nn.equalsIgnoreCase("title"))
		    			entry.setTitle(element.getFirstChild().getNodeValue());
		    		else if (nn.equalsIgnoreCase("issued"))
		    			entry.setDate(element.getFirstChild().getNodeValue());
		    		else if (nn.equalsIgnoreCase("id"))
		    			entry.setDescription(element.getFirstChild().getNodeValue());
		    		else if (nn.equalsIgnoreCase("name"))
		    			entry.setNotes(element.getFirstChild().getNodeValue());
		    	}
		    	entries.add(entry);
		    }
		    
		} catch (Exception ex) {
			Log.e("LiveStockFeedParser",ex.toString());
		}
		return entries;
	}

}
