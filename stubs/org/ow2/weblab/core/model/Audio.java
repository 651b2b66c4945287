package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's class: an audio media unit.
 */
@XmlRootElement(name = "audio")
public class Audio extends MediaUnit {
	// Only the inherited members are called.
}
