package org.ow2.weblab.core.model;

import java.util.LinkedList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlElementRef;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's class: a resource made of sub-resources of any kind.
 */
@XmlRootElement(name = "composedResource")
public class ComposedResource extends Resource {

	@XmlElementRef
	protected List<Resource> resource = new LinkedList<Resource>();

	/**
	 * @return The live list of sub-resources
	 */
	public List<Resource> getResource() {
		return this.resource;
	}
}
