package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's class: a video media unit.
 */
@XmlRootElement(name = "video")
public class Video extends MediaUnit {
	// Only the inherited members are called.
}
