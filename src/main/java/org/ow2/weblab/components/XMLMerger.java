/*
 * Converts WebLab resources to JDOM documents by marshalling each one to bytes and parsing the
 * bytes back, then walks the initial document's tree and looks up, in each other document, the
 * element with the same name and the same uri attribute. merge does the conversion and logs any
 * parse error instead of throwing it, doMerge handles the root's direct children, and mergeNode
 * recurses into the matching children. An absolute XPath built from element names is passed down
 * at each level. Matching uses only the element name and the uri value. The logger given to the
 * constructor is the only state the methods share.
 */
package org.ow2.weblab.components;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;
import org.ow2.weblab.core.extended.exception.WebLabCheckedException;
import org.ow2.weblab.core.extended.jaxb.WebLabMarshaller;
import org.ow2.weblab.core.model.Resource;

/**
 * This class has the same aim than ResourcesMerger object but using XPath and XML processing.
 * 
 */
class XMLMerger {

	private final Log logger;
	
	public XMLMerger(final Log logger){
		this.logger = logger;
	}
	
	
	
    /**
     * Merge resources
     *
     * @param initialResource the resource the others are merged into
     * @param resourcesToMerge the resources to merge
     * @return the merged resource, or null if the resources could not be parsed or merged
     */
    Resource merge(final Resource initialResource, final Resource... resourcesToMerge) {

        // Both start as null, so a failure in either conversion leaves a null that the check below
        // turns into a logged error and a null result.
        List<Document> resourcesAsXML = null;
        Document initialResourceAsXML = null;
        try {
            // The documents to merge are converted first, so if one of them fails, the initial
            // resource is never converted.
            resourcesAsXML = getXMLDocuments(resourcesToMerge);
            initialResourceAsXML = getXMLDocument(initialResource);
        } catch (final IOException e) {
            this.logger.error("Error while parsing resource in XML", e);
        } catch (final JDOMException e) {
            this.logger.error("Error while parsing resource in XML", e);
        } catch (WebLabCheckedException e) {
            this.logger.error("Error while parsing resource in XML", e);
        }

        Resource result = null;
        // An empty array also leads to a null result.
        if(resourcesAsXML != null && !resourcesAsXML.isEmpty() && initialResourceAsXML != null){
            try{
                result = doMerge(initialResourceAsXML, resourcesAsXML);
            }catch (JDOMException e) {
                this.logger.error("Error while merging resource", e);
            }
        }else{
            this.logger.error("resourcesAsXML is null or empty");
        }

        return result;
    }




    /**
     * Keeps input order, so the nth document comes from the nth resource; the first failing
     * resource aborts the whole list.
     */
    private List<Document> getXMLDocuments(final Resource[] resourcesToMerge) throws IOException, JDOMException, WebLabCheckedException{
        final List<Document> result = new LinkedList<Document>();
        for(Resource resource : resourcesToMerge){
            result.add(getXMLDocument(resource));
        }
        return result;
    }

    /**
     * A new marshaller and a new builder are made on each call; the resource is marshalled to
     * memory and then parsed back.
     */
    private Document getXMLDocument(Resource resource) throws IOException, JDOMException, WebLabCheckedException{
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final WebLabMarshaller wm = new WebLabMarshaller();
        final SAXBuilder saxBuilder = new SAXBuilder();

        wm.marshalResource(resource, out);

        return saxBuilder.build(new ByteArrayInputStream(out.toByteArray()));
    }

    private Resource doMerge(final Document initialResourceAsXML, final List<Document> resourcesAsXML) throws JDOMException {
        final List<String> doneURIs = new LinkedList<String>();
        for (Object o : initialResourceAsXML.getRootElement().getChildren()) {
            if (o instanceof Element) {
                final Element element = (Element) o;
                if (element.getAttribute("uri") != null) {
                    final List<Element> nodeList = new LinkedList<Element>();
                    for(Document document : resourcesAsXML){
                        // Example: root "resource" and child "annotation" with uri "u1" give
                        // "/resource/annotation[@uri='u1']". Only the first match per document is
                        // kept. The uri goes between single quotes without escaping, so a uri
                        // containing a quote gives an invalid expression and a JDOMException,
                        // which merge catches.
                        Object currentObject = XPath.selectSingleNode(document.getRootElement(), "/"+ document.getRootElement().getName() + "/" + element.getName() + "[@uri='" + element.getAttributeValue("uri") + "']");
                        if(currentObject != null){
                            nodeList.add((Element)currentObject);
                        }

                        // This runs after each document, so the comparison is repeated on the
                        // growing list. Its result is only logged.
                        this.logger.info(isElementsIdentical(element, nodeList, "/"+ initialResourceAsXML.getRootElement().getName()));
                    }
                    // nodeList gets the matching child of each document that has one.
                    if(!nodeList.isEmpty()){
                        // The path runs from the root to this element, and mergeNode extends it by
                        // one child name per level.
                        mergeNode(element ,nodeList, "/"+ initialResourceAsXML.getRootElement().getName()+ "/" + element.getName());
                    }
                    doneURIs.add(element.getAttribute("uri").getValue());
                }
            }
        }

        return null;
    }

    private boolean isElementsIdentical(final Element initialElement, final List<Element> elementsToMerge, final String currentXPath) throws JDOMException{
        final String xpath = currentXPath+"//*";

        final List<?> initialXpathElements = XPath.selectNodes(initialElement, xpath);
        this.logger.info(initialXpathElements);
        final XMLOutputter outputter = new XMLOutputter();
        // Outputting a list concatenates the serialised nodes, so both order and content must
        // match.
        final String initialXML = outputter.outputString(initialXpathElements);

        for(Element element: elementsToMerge){
            final List<?> currentXpathElements = XPath.selectNodes(element, xpath);
            this.logger.info(currentXpathElements);
            // The lists must serialise to the same XML; an empty elementsToMerge returns true.
            if(!outputter.outputString(currentXpathElements).equals(initialXML)){
                return false;
            }
        }
        return true;
    }

    /**
     * Recursion stops at children that have no counterpart in any of the given elements, so its
     * depth is limited by the matching nesting.
     */
    private void mergeNode(final Element initialElement, final List<Element> elementsToMerge, final String currentXPath) throws JDOMException{
        final List<String> doneURIs = new LinkedList<String>();
        for (Object o : initialElement.getChildren()) {
            if (o instanceof Element) {
                final Element element = (Element) o;
                // Below the top level, a child without a uri is skipped after logging, so its
                // subtree is never visited.
                if(element.getAttribute("uri") == null){
                    this.logger.error("URI attribute not found");
                    continue;
                }

                final List<Element> nodeList = new LinkedList<Element>();
                for(Element currentElement : elementsToMerge){
                    // currentXPath already ends with the element's own name and is absolute, so
                    // the lookup starts at that element's document root.
                    final Object currentObject = XPath.selectSingleNode(currentElement, currentXPath + "/" + element.getName() + "[@uri='" + element.getAttributeValue("uri") + "']");
                    if(currentObject != null){
                        nodeList.add((Element)currentObject);
                    }
                    this.logger.info(currentObject);
                }

                if(!nodeList.isEmpty()){
                    // Example: currentXPath "/resource/annotation" and child "x" give
                    // "/resource/annotation/x".
                    mergeNode(element, nodeList, currentXPath + "/" + element.getName());
                }

                doneURIs.add(element.getAttribute("uri").getValue());
            }
        }
    }
    
    

}
