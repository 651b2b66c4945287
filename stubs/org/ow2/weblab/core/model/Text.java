package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's class: a text media unit.
 */
@XmlRootElement(name = "text")
public class Text extends MediaUnit {
	// Only the inherited members are called.
}
