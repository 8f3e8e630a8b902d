/*
 * Wraps one DOM element as a data context that can be read, edited, searched, transformed, sent to
 * a server and flattened into an Android Bundle. The stream and reader constructors parse a whole
 * document into doc_ and point element_ at its root. A parse failure leaves element_ null, which
 * isValid reports. Contexts made from an Element share that element, so edits through any of them
 * change the same tree. Direct element children are cached lazily in children_ and cleared by the
 * methods here that add or remove children. Child names are matched ignoring case.
 */
package com.renlalio.common.platform;

import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;

import com.renlalio.common.IDataContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.security.KeyStore;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * XmlDom的数据上下文类，支持解析和搜索XML文件
 */
public class XmlDomContext implements IDataContext
{
	/**
	 * Parsed document, set only by the stream and reader constructors; contexts built from an
	 * Element keep it null.
	 */
	private Document doc_ = null;
	/**
	 * Element this context reads and edits; null marks an invalid context, and most methods
	 * dereference it without checking.
	 */
	private Element element_ = null;
	
	/**
	 * Lazy cache of the element's direct element children, filled by calcChildren and cleared by
	 * resetChildren.
	 */
	protected Vector<Element> children_ = null;
	
	
	/**
	 * Leaves element_ null, so isValid returns false for this instance.
	 */
	public XmlDomContext()
	{
	}


	/**
	 * 从XML的InputStream实例化
	 * @param xis XML的InputStream实例
	 */
	public XmlDomContext(InputStream xis)
	{
		if( xis == null )
			throw new IllegalArgumentException("InputStream cannot be null");    
		
		// Handing the parser raw bytes lets it pick the encoding from the XML declaration.
		InputSource in = new InputSource(xis) ;
		createFromInputSource(in) ;
	}
	
	/**
	 * 从XML的StringReader实例化
	 * @param cont XML的StringReader实例
	 */
	private XmlDomContext(StringReader cont) {
		
		// The reader supplies already decoded characters, so the declaration's encoding is not
		// used for decoding.
		InputSource in = new InputSource() ;
		in.setCharacterStream(cont) ;
		createFromInputSource(in) ;
	}

	
	/**
	 * 从一个XML的<CODE>Element</CODE>实例化
	 * @param ele XML的<CODE>Element</CODE>
	 */
	public XmlDomContext(Element ele)
	{   
		// A null element is ignored, leaving the context invalid instead of failing here.
		if (ele!=null) 
			element_ = ele ;
	}
	
	
	/**
	 * Any parse or configuration error is printed and swallowed, leaving element_ null so callers
	 * detect the failure through isValid.
	 */
	private void createFromInputSource(InputSource in)
	{
		try
		{
	    	//DocumentBuilderFactory属于javax.xml.parsers
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// Keeps namespace URIs on parsed nodes for the later XPath and XSLT work.
	    	dbf.setNamespaceAware(true) ;
	    	// 禁止解析外部实体
	    	try {
	    		// If either feature is rejected, parsing still goes ahead with the factory
	    		// defaults.
	    		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false) ;
	    		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false) ;
	    	} catch (ParserConfigurationException e) {
	    		// 解析器不支持该特性
	    	}
	    	
	    	//get a DocumentBuilder
	    	DocumentBuilder db = dbf.newDocumentBuilder();      
	    	
	    	doc_ = db.parse(in);
	    	
	        // normalize text representation
	        doc_.normalizeDocument ();
	        // The exception below only routes a missing root to the catch; element_ is already
	        // null in that case.
	        element_ = doc_.getDocumentElement() ;
	        if( element_ == null )
	        	throw new Exception("XmlDomContext needs root element") ;
		}
		catch(SAXException e)
		{
			System.out.println(e.toString());
		}
		catch(Exception e)
		{
			System.out.println(e.toString());
		}
	}

	/**
	 * Returns the qualified tag name, prefix included; an invalid context throws
	 * NullPointerException.
	 */
	public String getName()
	{
		return element_.getTagName() ;
	}
	
	/**
	 * Lists attribute names in the order the NamedNodeMap yields them, keeping only attribute
	 * nodes.
	 */
	public String[] getValueNames()  
	{
		Vector<String> res = new Vector<String>() ;
		NamedNodeMap list = element_.getAttributes() ;
		int len = list.getLength() ;
		for( int i = 0; i < len; i++ ) {
			Node node = list.item(i) ;
			if( Node.ATTRIBUTE_NODE == node.getNodeType() )
				res.add(node.getNodeName()) ;
		}
		return res.toArray(new String[res.size()]) ;
	}
	
	/**
	 * A null or empty name reads the element's whole text, including text inside descendants,
	 * trimmed at both ends. Any other name reads that attribute, which DOM gives as an empty
	 * string when it is absent.
	 */
	public String getValue(String valueName)
	{
		String res = null ;
		if (XmlUtil.stringIsEmpty(valueName))
		{    
			res = element_.getTextContent() ;
			//将空格，制表符，回车等去掉
			res = res.trim();
		}
		else
			res = element_.getAttribute(valueName) ;
		return res ;
	}

	/**
	 * Counts direct element children only; text, comment and other nodes are left out.
	 */
	public int getChildCount()
	{
		return calcChildren();
	}
     

	/**
	 * True only with no attributes and no child nodes of any type, so whitespace text alone makes
	 * it non-empty.
	 */
	public boolean isEmpty() {
		return !element_.hasAttributes() && !element_.hasChildNodes() ;
	}
	
	/**
	 * An index at or past the end returns null. A negative index reaches Vector.elementAt, which
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public IDataContext getChild(int child)
	{
		calcChildren() ;
		int len = children_.size() ;
		return len > 0 && child < len 
					?new XmlDomContext(children_.elementAt(child))
					: null;
	}

	/**
	 * Walks a slash-separated path of tag names, taking the first case-insensitive match at each
	 * step. It wraps the last element reached, or returns null when a step finds nothing and may
	 * not create it.
	 */
	public IDataContext getChild(String child)
	{
		XmlDomContext dc = null ;
		
		// A path of only slashes splits into zero parts and returns null. A leading or doubled
		// slash leaves an empty part, on which charAt(0) below throws.
		String[] parts = child.split("/") ;
		int len = parts.length ;
		if( len == 0 )
			return dc ;
		
		// 以'$'开头的部分及其后的部分在找不到时自动创建
		int autoCreate = parts.length ;
		for (int i = 0; i < parts.length; i++) {
			String s = parts[i] ;
			if( s.charAt(0) == '$' ) {
				autoCreate = i ;
				parts[i] = s.substring(1) ;
			}
		}
		Element ele = element_ ;
		// The loop stops as soon as a step yields null.
		for( int i = 0; i < parts.length && ele != null; i++ ) {
			Element next = doFindChild(ele, parts[i]) ;
			if( next == null && i >= autoCreate ) {
				next = doAddChild(ele, parts[i]) ;
				// A new node may sit directly under this element, so the cached child list can no
				// longer be trusted.
				resetChildren() ;
			}
			ele = next ;
		}
		if( ele != null )
			dc = new XmlDomContext(ele) ;
		
		return dc ;
	}
	
	/**
	 * Runs an XPath expression from this element and deep-copies every matched element into a new
	 * <search> root. Matched attributes or text are skipped. Null comes back when nothing was
	 * copied, the expression fails, or the holder document cannot be built.
	 */
	public IDataContext search(String expr) {
		String xhdr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
						"<search>"+
						"</search>";
		StringReader cont = new StringReader(xhdr);
		
		XmlDomContext res = new XmlDomContext(cont) ;
		if( !res.isValid() )
			res = null ;
		else do {
			int n = 0 ;
			try {
				XPathFactory factory = XPathFactory.newInstance() ;
				XPath xpath = factory.newXPath() ;
				XPathExpression xexpr = xpath.compile(expr) ;
				// Relative expressions start from this element, not from the document root.
				Object result = xexpr.evaluate(element_, XPathConstants.NODESET) ;

				NodeList nodes = (NodeList)result ;
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i) ;
					if( Node.ELEMENT_NODE == node.getNodeType() ) {
						// importNode copies the node into the holder's document, because DOM nodes
						// cannot be appended across documents; the searched tree is not changed.
						res.element_.appendChild(res.element_.getOwnerDocument().importNode(node, true)) ;
						n++ ;
					}
				}
			} catch( DOMException e ) {
				System.out.println(e.getMessage()) ;
				n = 0 ;
			} catch (Exception e) {
				e.printStackTrace() ;
				n = 0 ;
			}			

			if( n == 0 )
				res = null ;
		} while( false ) ;		
		
		return res ;
	}
	
	/**
	 * Uses this context's parsed document as an XSLT stylesheet, applies it to the source
	 * context's element and reparses the output into a new context. Returns null when src is not
	 * an XmlDomContext or the transform throws.
	 */
	public IDataContext transform(IDataContext src) {
		XmlDomContext res = null;
		if (src instanceof XmlDomContext) do {
			try {
				XmlDomContext xmlSrc = (XmlDomContext) src;
				Source xmlSource = new DOMSource(xmlSrc.element_);
				// doc_ is set only for contexts parsed from a stream or reader.
				Source xsltSource = new DOMSource(this.doc_);
				

				// the factory pattern supports different XSLT processors
				TransformerFactory transFact = TransformerFactory.newInstance();
				Transformer trans = transFact.newTransformer(xsltSource);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				trans.transform(xmlSource, new StreamResult(out));
				// Output that does not parse as XML gives an invalid context, which is returned as
				// is, without an isValid check.
				res = new XmlDomContext(new ByteArrayInputStream(out
						.toByteArray()));
				// break skips the null assignment below on success; an exception falls through to
				// it.
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
			res = null;
		} while (false);

		return res;
	}
	
	/**
	 * A null name replaces all of the element's children with one text node; any other name sets
	 * or overwrites that attribute. An empty name is not handled like null here, unlike in
	 * getValue.
	 */
	public boolean setValue(String valueName, String value)
	{    
		if (valueName == null)
		{
			element_.setTextContent(value);
		}
		else
		{
			element_.setAttribute(valueName, value) ;
		}
		return true ;
	}
	
	/**
	 * With bDuplicated false, the first existing child whose tag matches ignoring case is reused;
	 * otherwise a new child is appended. With bDuplicated true a new child is always appended, so
	 * siblings can share a tag.
	 */
	public IDataContext addChild(String child, boolean bDuplicated)  
	{
		resetChildren() ;
		XmlDomContext res = null ;
		if( !bDuplicated ) {
			Element eleFind = doFindChild(element_,child) ;
			if( eleFind != null )
				res = new XmlDomContext(eleFind) ;
		}

		if( res == null ) {
			Element ele = null ;
			ele = doAddChild(element_,child) ;
			res = new XmlDomContext(ele) ;
		}
		return res ;    
	}
	/**
	 * Appends a deep copy of another context's element and returns a context on the copy; other
	 * context types yield null. The clone stays owned by the source's document, so appendChild
	 * throws a DOMException when the two contexts come from different documents.
	 */
	public IDataContext addChild(IDataContext childDC) {
		XmlDomContext res = null ;
		if (!(childDC instanceof XmlDomContext))
			return res ;
		
		resetChildren() ;
		XmlDomContext xmlChild = (XmlDomContext)childDC ;
		Element eleAdd = (Element)xmlChild.element_.cloneNode(true) ;
		element_.appendChild(eleAdd) ;
		
		return new XmlDomContext(eleAdd) ;
	}
	/**
	 * Removing an attribute that is not present leaves the element unchanged.
	 */
	public boolean removeValue(String valueName)
	{
		element_.removeAttribute(valueName) ;
		return false ;
	}
	/**
	 * Removes the first direct element child whose tag matches ignoring case. An empty element or
	 * no match is printed and reported as false.
	 */
	public boolean removeChild(String child)
	{
		try
		{
			// getChildCount also fills children_, which the loop below reads.
			if (this.getChildCount() == 0)
				throw new Exception("XmlDomContext.removeChild : empty element");

			Element del = null;
			int len = children_.size();
			for (int i = 0; i < len; i++) {
				Element ele = children_.elementAt(i);
				if (ele.getTagName().equalsIgnoreCase(child)) {
					del = ele;
					break;
				}
			}

			if (del == null)
				throw new Exception("XmlDomContext.removeChild : cannot find child");

			element_.removeChild(del);
		}
		catch (Exception e)
		{
			e.printStackTrace() ;
			return false ;
		}
		
		resetChildren() ;
		return true ;
	}

	/**
	 * Scans only direct children and returns the first element whose tag equals the name ignoring
	 * case, or null.
	 */
	private Element doFindChild(Element ele, String child) {
		NodeList nl = ele.getChildNodes() ;
		int n = nl.getLength() ;
		for( int i = 0; i < n; i++ ) {
			Node node = nl.item(i) ;
			if( node.getNodeType() == Node.ELEMENT_NODE ) {
				Element child_ele = (Element)node ;
				if( child.compareToIgnoreCase(child_ele.getTagName()) == 0 )
					return child_ele ;
			}
		}
		return null ;
	}

	/**
	 * Creating the element in ele's own document is what allows the append; createElement gives it
	 * no namespace.
	 */
	private Element doAddChild(Element ele, String child) {
		
		Document doc = ele.getOwnerDocument();   
		Element newEle = doc.createElement(child); 
	    ele.appendChild(newEle) ;
		return newEle ;
	}

	/**
	 * Sends a request to url and wraps the reply. With needPostdata the element is serialized as
	 * the body, but only a POST (isPost) carries it. xmlResult parses the reply as XML; otherwise
	 * the raw body becomes the text of an <x> element. Null is returned when the reply context is
	 * invalid.
	 */
	public IDataContext queryServer(String url, boolean needPostdata, boolean xmlResult,boolean isPost) throws Exception {

		ByteArrayOutputStream out = null;
		if (needPostdata) {
			// 调用查询方法用post提交数据
			out = new ByteArrayOutputStream(2048);

			// Merges adjacent text nodes before serializing.
			element_.normalize();
			TransformerFactory tFactory = TransformerFactory.newInstance();
			// A transformer with no stylesheet copies the tree unchanged, yielding the element's
			// XML text.
			Transformer tformer = tFactory.newTransformer();
			DOMSource source = new DOMSource(element_);
			StreamResult result = new StreamResult(out);
			tformer.transform(source, result);
		}

		HttpResponse response = null;

		HttpParams httpParameters = new BasicHttpParams();

		// Both limits are in milliseconds: connecting and each socket read wait at most 10
		// seconds.
		int timeoutConnection = 10000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);

		int timeoutSocket = 10000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpClient httpclient;
		// https URLs get an explicit registry for ports 80 and 443 with a thread-safe connection
		// manager; other URLs use the client's default setup.
		if (url.startsWith("https://")) {
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					httpParameters, registry);

			httpclient = new DefaultHttpClient(ccm, httpParameters);
		} else {
			httpclient = new DefaultHttpClient(httpParameters);
		}

		// Request errors are printed and then rethrown to the caller.
		try {
			if(isPost)
			{
				HttpPost httppost = new HttpPost(url);
				if (out != null)
					httppost.setEntity(new ByteArrayEntity(out.toByteArray()));
				response = httpclient.execute(httppost);
			}
			else
			{
          	    HttpGet httppost = new HttpGet(url);
				response = httpclient.execute(httppost);			
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}

		HttpEntity entity = response.getEntity();

		XmlDomContext res;
		if (xmlResult)
			res = new XmlDomContext(entity.getContent());
		else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// baos.toString() decodes the bytes with the platform default charset.
			entity.writeTo(baos);
			String xhdr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<x></x>";
			StringReader cont = new StringReader(xhdr);

			res = new XmlDomContext(cont);
			// The body is stored as text, so any markup in it is escaped on later serialization,
			// not parsed.
			res.setValue(null, baos.toString());
		}

		if (!res.isValid())
			res = null;

		return (IDataContext) res;
	}

	
	/**
	 * False after a failed parse, a null Element or the no-argument constructor.
	 */
	public boolean isValid() {
		return element_ != null ;
	}


	/**
	 * Serializes this element, not the whole document, to the stream; any transformer error
	 * returns false.
	 */
	public boolean saveFile(OutputStream xos) {
		boolean res = true;
		try {

			// adjust spaces...
			element_.normalize();

			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer tformer = tFactory.newTransformer();

			DOMSource source = new DOMSource(element_);
			StreamResult result = new StreamResult(xos);
			tformer.transform(source, result);
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
			res = false;
		}

		return res;
	}
	/**
	 * 测试时用以输出Node
	 */
	private void printfNode(Node node) throws Exception
	{
		DOMSource source = new DOMSource(node);
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer tformer = tFactory.newTransformer();
		tformer.transform(source, new StreamResult(System.out));
	}

	/**
	 * Returns the cached size when a cache exists; otherwise it first fills the cache from the
	 * current child nodes.
	 */
	protected int calcChildren() {
		if (children_ == null) {
			children_ = new Vector<Element>();

			NodeList nl = element_.getChildNodes();
			int cnt = nl.getLength();
			for (int i = 0; i < cnt; i++) {
				Node n = nl.item(i);
				if (Node.ELEMENT_NODE == n.getNodeType())
					children_.add((Element) n);
			}

			return children_.size();
		}
		else
		{
			return children_.size();
		}

	}
	
	protected void resetChildren()
	{
		children_ = null ;
	}


    /**
     * 将IDataContext中的数据转化为bundle
     */

	private int makeBundle(Bundle b, IDataContext dc) {
		// Recursively copies the children into b. A child with no element children becomes a
		// string of its trimmed text under its tag name; any other child becomes a nested Bundle.
		// The return value counts string entries at all depths, and leaves sharing a name
		// overwrite one another.
		int res = 0;
		int n = dc.getChildCount();
		if( n != 0 ) for (int i = 0; i < n; i++) {
			IDataContext c = dc.getChild(i);
			if (c.getChildCount() == 0) {
				b.putString(c.getName(), c.getValue(null));
				res++;
			} else {
				Bundle temp = new Bundle();
				res += makeBundle(temp, c);
				// The nested Bundle is keyed by the child's name; on a clash the index is appended,
				// e.g. "list" becomes "list2" for i = 2.
				String name = c.getName();
				if (b.get(name) != null)
					name = name + String.valueOf(i);
				b.putParcelable(name, temp);
			}
		}
		return res;
	}

	/**
	 * Only element names and leaf text are copied; attributes at any level are not.
	 */
	public Bundle toBundle()
	{
		Bundle res = new Bundle();
        makeBundle(res, this);
		return res;
	}

	/**
	 * Copies the stream to a timestamped file in the yfdebug folder on external storage, reading
	 * 256 bytes at a time. With needReturn it returns a new stream over that file. The input is
	 * consumed either way, and null comes back on an I/O error or when needReturn is false.
	 */
	private InputStream debugStream(InputStream xis, boolean needReturn) {
		try
		{
		String path = Environment.getExternalStorageDirectory().getPath();
		Date date = new Date();
		String filename = path+"/yfdebug/"+DateFormat.format("yyyyMMdd_hhmmss", date)+".txt";
	    FileOutputStream pout = new FileOutputStream(filename);
		byte[] data = new byte[256];
		while(true)
		{		
			int nRead = xis.read(data, 0, data.length);
			if(nRead==-1)
				break;
			pout.write(data,0,nRead);
		}
	    pout.flush();
	    pout.close();
	    if(needReturn)
	        return new FileInputStream(filename);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		return null;
	}

}
