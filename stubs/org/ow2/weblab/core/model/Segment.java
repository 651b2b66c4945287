package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Stand-in for the maker's class: a part of a media unit, identified by its URI.
 */
public class Segment {

	@XmlAttribute
	protected String uri;

	/**
	 * @return The URI of the segment
	 */
	public String getUri() {
		return this.uri;
	}
}
