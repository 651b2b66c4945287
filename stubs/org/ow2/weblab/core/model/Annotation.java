package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's class: a piece of knowledge about a resource.
 */
@XmlRootElement(name = "annotation")
public class Annotation extends PieceOfKnowledge {
	// Only the inherited members are called.
}
