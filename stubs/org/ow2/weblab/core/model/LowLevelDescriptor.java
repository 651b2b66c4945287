package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's class: a low-level descriptor of a resource.
 */
@XmlRootElement(name = "descriptor")
public class LowLevelDescriptor extends Resource {
	// Only the inherited members are called.
}
