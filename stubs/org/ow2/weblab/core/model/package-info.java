/**
 * Stand-in for the maker's resource model, written from the merger's calls: each class holds only
 * the members the merger, the marshaller and the RDF helpers use. JAXB binds the fields, so every
 * resource and segment element carries its URI in a uri attribute.
 */
@XmlAccessorType(XmlAccessType.FIELD)
package org.ow2.weblab.core.model;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
