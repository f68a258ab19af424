package cn.com.galmerio.manage.util;

import java.io.File;
import java.io.StringReader;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

public class XmlUtil {

	/**
	 * Type "1" reads the given path as an XML file, anything else parses the
	 * given string as XML text.
	 */
	public static Document getDocument(String file, String type) throws Exception {
		Document document = null;
		if(StringUtils.equals(type, "1")){
			SAXReader saxReader = createReader(); 
			document = saxReader.read(new File(file));
		}else{
			document = createReader().read(new StringReader(file));
		}
		return document;
	}
	
	// Reader that does not resolve external entities or DTDs
	private static SAXReader createReader() throws Exception {
		SAXReader saxReader = new SAXReader();
		saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return saxReader;
	}
	
	/** Returns the text between the first and the last double quote, or null. */
	public static String subString(String str) {
		int strStartIndex = str.indexOf("\"");
		int strEndIndex = str.lastIndexOf("\"");
		
		if (strStartIndex < 0) {
			return null;
		}
		// A single quote makes both indices equal, so that input also returns null.
		if (strEndIndex <= strStartIndex) {
			return null; 
		}

		// Drops the opening quote. For a="x y", indices 2 and 6 give "\"x y", then "x y".
		String result = str.substring(strStartIndex, strEndIndex).substring(1);
		return result;
	}

}
