package org.ow2.weblab.core.helper.impl;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.ow2.weblab.core.model.PieceOfKnowledge;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Stand-in for the maker's class: edits the RDF data of a piece of knowledge with Jena. Each
 * statement created is written back into the piece of knowledge at once, as RDF/XML.
 */
public class JenaPoKHelper {

	private final PieceOfKnowledge pok;

	/**
	 * @param pok
	 *            {@link PieceOfKnowledge} whose data is edited
	 */
	public JenaPoKHelper(final PieceOfKnowledge pok) {
		this.pok = pok;
	}

	/**
	 * Adds a statement whose value is a plain literal.
	 * 
	 * @param subject
	 *            Subject URI
	 * @param predicate
	 *            Predicate URI
	 * @param value
	 *            Literal value
	 */
	public void createLitStat(final String subject, final String predicate, final String value) {
		final Model model = readModel(this.pok);
		model.add(model.createResource(subject), model.createProperty(predicate), value);
		final StringWriter writer = new StringWriter();
		model.write(writer, "RDF/XML");
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			final InputSource source = new InputSource(new StringReader(writer.toString()));
			this.pok.setData(factory.newDocumentBuilder().parse(source).getDocumentElement());
		} catch (final ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalStateException("Unable to store the RDF data of " + this.pok.getUri(), e);
		}
	}

	/**
	 * @param pok
	 *            {@link PieceOfKnowledge} to read
	 * @return A new model holding its RDF data, empty when it has none
	 */
	static Model readModel(final PieceOfKnowledge pok) {
		final Model model = ModelFactory.createDefaultModel();
		final Element data = pok.getData();
		if (data != null) {
			final DOMImplementationLS ls = (DOMImplementationLS) data.getOwnerDocument().getImplementation();
			model.read(new StringReader(ls.createLSSerializer().writeToString(data)), null, "RDF/XML");
		}
		return model;
	}
}
