package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlAnyElement;

/**
 * Stand-in for the maker's class: a resource holding RDF data, kept as its RDF/XML element inside
 * the resource's own element so that it goes through marshalling and URI renaming.
 */
public abstract class PieceOfKnowledge extends Resource {

	@XmlAnyElement
	protected org.w3c.dom.Element data;

	/**
	 * @return The RDF/XML root element, or null when there is no data
	 */
	public org.w3c.dom.Element getData() {
		return this.data;
	}

	/**
	 * @param data
	 *            The RDF/XML root element
	 */
	public void setData(final org.w3c.dom.Element data) {
		this.data = data;
	}
}
