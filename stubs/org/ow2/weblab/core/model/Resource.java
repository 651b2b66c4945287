package org.ow2.weblab.core.model;

import java.util.LinkedList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

/**
 * Stand-in for the maker's class: a resource identified by its URI, with its annotations and
 * low-level descriptors. The getters return the live lists.
 */
@XmlSeeAlso({ Annotation.class, LowLevelDescriptor.class, Document.class, Audio.class, Image.class, Text.class, Video.class,
		ComposedResource.class, Query.class, ResultSet.class })
public abstract class Resource {

	@XmlAttribute
	protected String uri;

	@XmlElement(name = "annotation")
	protected List<Annotation> annotation = new LinkedList<Annotation>();

	@XmlElement(name = "descriptor")
	protected List<LowLevelDescriptor> descriptor = new LinkedList<LowLevelDescriptor>();

	/**
	 * @return The URI of the resource
	 */
	public String getUri() {
		return this.uri;
	}

	/**
	 * @return The live list of annotations
	 */
	public List<Annotation> getAnnotation() {
		return this.annotation;
	}

	/**
	 * @return The live list of low-level descriptors
	 */
	public List<LowLevelDescriptor> getDescriptor() {
		return this.descriptor;
	}
}
