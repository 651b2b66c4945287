package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's class: an image media unit.
 */
@XmlRootElement(name = "image")
public class Image extends MediaUnit {
	// Only the inherited members are called.
}
