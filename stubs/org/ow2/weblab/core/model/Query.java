package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's class: a query resource.
 */
@XmlRootElement(name = "query")
public class Query extends Resource {
	// Only the inherited members are called.
}
