package org.ow2.weblab.core.model;

import java.util.LinkedList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlElement;

/**
 * Stand-in for the maker's class: a resource that holds segments.
 */
public abstract class MediaUnit extends Resource {

	@XmlElement(name = "segment")
	protected List<Segment> segment = new LinkedList<Segment>();

	/**
	 * @return The live list of segments
	 */
	public List<Segment> getSegment() {
		return this.segment;
	}
}
