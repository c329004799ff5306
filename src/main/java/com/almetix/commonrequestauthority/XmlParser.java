/*
 * Converts license request fields to and from XML with dom4j. toXml writes one nested request
 * whose element names and texts all come from a LicenseFieldNames instance, and returns it as a
 * string. parse and readXmlFile turn a string or a file into a Document through the same
 * entity-ignoring reader, and parseDocumentElements flattens that Document into a map from element
 * name to trimmed text, keeping only non-empty values. The map covers four kinds of top-level
 * child, chosen by the child's name. Errors caught here come back as an empty string, a partial
 * map or a null Document instead of being thrown.
 */
package com.almetix.commonrequestauthority;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class XmlParser {

    private static XmlParser instance;

    private XmlParser() {
    }

    /**
     * Created lazily on the first call and then shared; the class holds no other state, so every
     * caller uses the same parser.
     */
    public static XmlParser getInstance() {
        if (instance == null) {
            instance = new XmlParser();
        }
        return instance;
    }

    /**
     * Builds a root named by getKElement with a single child named by getRpElement, then adds ten
     * leaves under that child in a fixed order, each named by a get...Element method and holding
     * the text of the matching value getter.
     */
    public String toXml(LicenseFieldNames xmlNote) {
        try {
            Document document = DocumentHelper.createDocument();
            // The encoding set here is the one dom4j writes into the XML declaration of the asXML
            // output.
            document.setXMLEncoding("UTF-8");

            Element kElement = document.addElement(xmlNote.getKElement());
            // All leaves go under rpElement, not the root, which is the shape the Rp case of
            // parseDocumentElements reads back.
            Element rpElement = kElement.addElement(xmlNote.getRpElement());
            Element vElement = rpElement.addElement(xmlNote.getVElement());
            vElement.setText(xmlNote.getVersion());
            Element acElement = rpElement.addElement(xmlNote.getAcElement());
            acElement.setText(xmlNote.getAuthCode());
            Element csnElement = rpElement.addElement(xmlNote.getCompanySnElement());
            csnElement.setText(xmlNote.getCompanySn());
            Element osElement = rpElement.addElement(xmlNote.getOsElement());
            osElement.setText(xmlNote.getOsType());
            Element hsnElement = rpElement.addElement(xmlNote.getHardSnElement());
            hsnElement.setText(xmlNote.getHardSn());
            Element hardInfoElement = rpElement.addElement(xmlNote.getHiElement());
            hardInfoElement.setText(xmlNote.getHardInfo());
            Element transactionIdElement = rpElement.addElement(xmlNote.getTidElement());
            transactionIdElement.setText(xmlNote.getTransactionId());
            Element registerProductTypeElement = rpElement.addElement(xmlNote.getRpcElement());
            registerProductTypeElement.setText(xmlNote.getRegisterProductType());
            Element registerTypeElement = rpElement.addElement(xmlNote.getRtElement());
            registerTypeElement.setText(xmlNote.getRegisterType());
            Element expireRegisterElement = rpElement.addElement(xmlNote.getErElement());
            expireRegisterElement.setText(xmlNote.getExpireRegister());

            // Any exception is logged under the AppRegister tag and turns into the empty string
            // below, so callers must treat "" as failure.
            return document.asXML();
        } catch (Exception e) {
            Log.e("AppRegister", "generateXml(...):" + e.toString());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Walks only the root's direct children and reads their children's text by name; the child's
     * name, compared ignoring case, chooses which field names are looked up (the B, P, Rp and Rr
     * cases). Each value is stored under its element name, so cases that read the same name share
     * one key, as the P and Rr cases do for the Ed name, and the later write wins. A null document
     * makes getRootElement throw, which is caught, so an empty map comes back.
     */
    public Map<String, String> parseDocumentElements(Document document) {
        // Serves as the source of element names and as scratch storage; each value passes through
        // a setter just before it goes into the map.
        LicenseFieldNames xmlNote = new LicenseFieldNames();


        Map<String, String> map = new HashMap<>();

        try {
            Element rootElement = document.getRootElement();
            @SuppressWarnings("unchecked")
            List<Element> elements = rootElement.elements();

            for (int i = 0; i < elements.size(); i++) {

                Element element = elements.get(i);
                String elementName = element.getName();
                // This iterator visits every root child with the current name, and the outer loop
                // reaches each of those children too, so two siblings sharing a name are each read
                // twice; the map ends with the last non-empty value among them.
                @SuppressWarnings("unchecked")
                Iterator<Element> element_iterator = rootElement.elementIterator(
                        elementName);

                while (element_iterator.hasNext()) {

                    Element bound_element = element_iterator.next();

                    if (elementName.equalsIgnoreCase(xmlNote.getBElement())) {

                        // TextUtils.isEmpty is true both for null, which elementTextTrim returns
                        // when the named child is missing, and for "", so absent and blank fields
                        // leave no key.
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getVElement()))) {
                            xmlNote.setVersion(bound_element.elementTextTrim(xmlNote.getVElement()));
                            map.put(xmlNote.getVElement(), xmlNote.getVersion());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getCompanySnElement()))) {
                            xmlNote.setCompanySn(bound_element.elementTextTrim(xmlNote.getCompanySnElement()));
                            map.put(xmlNote.getCompanySnElement(), xmlNote.getCompanySn());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getHardSnElement()))) {
                            xmlNote.setHardSn(bound_element.elementTextTrim(xmlNote.getHardSnElement()));
                            map.put(xmlNote.getHardSnElement(), xmlNote.getHardSn());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getOsElement()))) {
                            xmlNote.setOsType(bound_element.elementTextTrim(xmlNote.getOsElement()));
                            map.put(xmlNote.getOsElement(), xmlNote.getOsType());

                        }
                    }
                    if (elementName.equalsIgnoreCase(xmlNote.getPElement())) {

                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getPcElement()))) {
                            xmlNote.setProductCode(bound_element.elementTextTrim(xmlNote.getPcElement()));
                            map.put(xmlNote.getPcElement(), xmlNote.getProductCode());

                        }

                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getPtElement()))) {
                            xmlNote.setProductAuthorityType(bound_element.elementTextTrim(xmlNote.getPtElement()));
                            map.put(xmlNote.getPtElement(), xmlNote.getProductAuthorityType());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getEdElement()))) {
                            xmlNote.setProductExpireDate(bound_element.elementTextTrim(xmlNote.getEdElement()));
                            map.put(xmlNote.getEdElement(), xmlNote.getProductExpireDate());

                        }
                    }

                    // The Rp case reads exactly the ten leaves toXml writes, so parsing toXml
                    // output yields every one of those values that was non-empty, as long as both
                    // sides use the same element names.
                    if (elementName.equalsIgnoreCase(xmlNote.getRpElement())) {

                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getVElement()))) {
                            xmlNote.setVersion(bound_element.elementTextTrim(xmlNote.getVElement()));
                            map.put(xmlNote.getVElement(), xmlNote.getVersion());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getAcElement()))) {
                            xmlNote.setAuthCode(bound_element.elementTextTrim(xmlNote.getAcElement()));
                            map.put(xmlNote.getAcElement(), xmlNote.getAuthCode());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getCompanySnElement()))) {
                            xmlNote.setCompanySn(bound_element.elementTextTrim(xmlNote.getCompanySnElement()));
                            map.put(xmlNote.getCompanySnElement(), xmlNote.getCompanySn());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getOsElement()))) {
                            xmlNote.setOsType(bound_element.elementTextTrim(xmlNote.getOsElement()));
                            map.put(xmlNote.getOsElement(), xmlNote.getOsType());

                        }

                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getHardSnElement()))) {
                            xmlNote.setHardSn(bound_element.elementTextTrim(xmlNote.getHardSnElement()));
                            map.put(xmlNote.getHardSnElement(), xmlNote.getHardSn());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getHiElement()))) {
                            xmlNote.setHardInfo(bound_element.elementTextTrim(xmlNote.getHiElement()));
                            map.put(xmlNote.getHiElement(), xmlNote.getHardInfo());

                        }

                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getTidElement()))) {
                            xmlNote.setTransactionId(bound_element.elementTextTrim(xmlNote.getTidElement()));
                            map.put(xmlNote.getTidElement(), xmlNote.getTransactionId());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getRpcElement()))) {
                            xmlNote.setRegisterProductType(bound_element.elementTextTrim(xmlNote.getRpcElement()));
                            map.put(xmlNote.getRpcElement(), xmlNote.getRegisterProductType());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getRtElement()))) {
                            xmlNote.setRegisterType(bound_element.elementTextTrim(xmlNote.getRtElement()));
                            map.put(xmlNote.getRtElement(), xmlNote.getRegisterType());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getErElement()))) {
                            xmlNote.setExpireRegister(bound_element.elementTextTrim(xmlNote.getErElement()));
                            map.put(xmlNote.getErElement(), xmlNote.getExpireRegister());

                        }
                    }
                    // The Rr case reads the F, E and Et fields, plus Ed, whose key it shares with
                    // the P case.
                    if (elementName.equalsIgnoreCase(xmlNote.getRrElement())) {

                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getFElement()))) {
                            xmlNote.setFlag(bound_element.elementTextTrim(xmlNote.getFElement()));
                            map.put(xmlNote.getFElement(), xmlNote.getFlag());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getEElement()))) {
                            xmlNote.setError(bound_element.elementTextTrim(xmlNote.getEElement()));
                            map.put(xmlNote.getEElement(), xmlNote.getError());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getEtElement()))) {
                            xmlNote.setErrorType(bound_element.elementTextTrim(xmlNote.getEtElement()));
                            map.put(xmlNote.getEtElement(), xmlNote.getErrorType());

                        }
                        if (!TextUtils.isEmpty(bound_element.elementTextTrim(xmlNote.getEdElement()))) {
                            xmlNote.setProductExpireDate(bound_element.elementTextTrim(xmlNote.getEdElement()));
                            map.put(xmlNote.getEdElement(), xmlNote.getProductExpireDate());

                        }
                    }

                }

            }
        } catch (Exception e) {
            // Entries stored before the failure stay in the map, so the result may be partial.
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Returns null when dom4j rejects the text, after logging under the AppRegister tag; a null
     * string is not covered, because the StringReader constructor throws NullPointerException,
     * which is not a DocumentException.
     */
    public Document parse(String xmlString) {
        Document document = null;
        try {
            document = createSafeReader().read(new StringReader(xmlString));
        } catch (DocumentException e) {
            Log.e("AppRegister", e.toString());
        }
        return document;
    }


    /**
     * Unlike parse, a missing or malformed file gives null with nothing logged, so the caller
     * cannot tell the two cases apart.
     */
    public Document readXmlFile(String fileName) {

        File f = new File(fileName);
        SAXReader reader = createSafeReader();
        Document doc = null;
        try {
            doc = reader.read(f);
        } catch (DocumentException e) {
        }
        return doc;
    }

    // Reader that resolves every external entity to empty content instead of loading it.
    private SAXReader createSafeReader() {
        SAXReader reader = new SAXReader();
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // A new InputSource and reader are built on each call because a reader is used up
                // once the parser has read it.
                return new InputSource(new StringReader(""));
            }
        });
        return reader;
    }


}
