/*
 * Reads a page-layout XML file into a list of Page objects, one per page element in document
 * order. Each page holds the text elements found inside it as Text objects, with their attributes
 * copied as strings. Page width and height are parsed as ints, and a value of 0 is replaced by the
 * first page's size. If the file cannot be read or parsed, an empty list is returned.
 */
package com.pribetia.levelreading.util;

import com.pribetia.levelreading.domain.Page;
import com.pribetia.levelreading.domain.Text;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParamXmlUtils {
	public static List<Page> domParseXML(String path) {
		List<Page> pageList = new ArrayList<Page>();
		File xmlPath = new File(path);
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体；解析器不支持这些特性时忽略
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e2) {
			e2.printStackTrace();
		}
		Document doc = null;
		try {
			doc = db.parse(xmlPath);
		} catch (SAXException e) {
			e.printStackTrace();
			return pageList;
		} catch (IOException e) {
			e.printStackTrace();
			return pageList;
		}
		Element root = doc.getDocumentElement();

		// getElementsByTagName searches all descendants, so page elements at any depth are
		// included in document order; the same holds for the text elements under each page.
		NodeList pages = root.getElementsByTagName("page");
		
		//只有在p页码为空的时候去拿第一个的宽高
		int indexPageWidth = 0;
		// These hold the first page's size. They stay 0 until page 0 has been processed, so a zero
		// on the first page itself remains 0.
		int indexPageHeight = 0;
		for (int i = 0; i < pages.getLength(); i++) {
			Page page = new Page();
			Element el = (Element) pages.item(i);
			page.setName(el.getAttribute("name"));
			page.setFiletype(el.getAttribute("filetype"));
			/**
			 * pagewidth 和 pageheight 可能等于0。则赋我们自己默认值
			 */
			page.setPagewidth(Integer.parseInt(el.getAttribute("pagewidth")) ==0 ? indexPageWidth:Integer.parseInt(el.getAttribute("pagewidth")));
			// Example: pagewidth values 800, 0, 600 give 800, 800, 600. A missing attribute reads
			// as the empty string, and Integer.parseInt then throws a NumberFormatException that
			// is not caught here.
			page.setPageheight(Integer.parseInt(el.getAttribute("pageheight")) ==0 ? indexPageHeight:Integer.parseInt(el.getAttribute("pageheight")));
			
			List<Text> textList = new ArrayList<Text>();
			NodeList texts = el.getElementsByTagName("text");
			// Recorded after the zero fallback was applied, so later pages inherit the first
			// page's final size.
			if(i==0){
				indexPageWidth = page.getPagewidth();
				indexPageHeight = page.getPageheight();
			}
			for (int k = 0; k < texts.getLength(); k++) {
				Element txt = (Element) texts.item(k);
				Text text = new Text();
				text.setName(txt.getAttribute("name"));
				text.setFiletype(txt.getAttribute("filetype"));
				text.setRect(txt.getAttribute("rect"));
				text.setTxtpath(txt.getAttribute("txtpath"));
				text.setZorder(txt.getAttribute("zorder"));
				textList.add(text);
			}
			page.setTextList(textList);
			pageList.add(page);
		}
		return pageList;
	}
}
