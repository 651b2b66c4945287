package org.ow2.weblab.core.model;

import java.util.LinkedList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's class: a media unit made of child media units of any kind.
 */
@XmlRootElement(name = "document")
public class Document extends MediaUnit {

	@XmlElementRef
	protected List<MediaUnit> mediaUnit = new LinkedList<MediaUnit>();

	/**
	 * @return The live list of child media units
	 */
	public List<MediaUnit> getMediaUnit() {
		return this.mediaUnit;
	}
}
