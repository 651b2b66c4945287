package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlRootElement;

/**
 * Stand-in for the maker's class: a result set resource.
 */
@XmlRootElement(name = "resultSet")
public class ResultSet extends Resource {
	// Only the inherited members are called.
}
