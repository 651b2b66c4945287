package org.ow2.weblab.core.helper.impl;

import java.util.LinkedHashMap;

/**
 * Stand-in for the maker's class: the predicates and values of each subject, by subject URI.
 */
public class Statements extends LinkedHashMap<String, IPredicateValuePairs> {

	private static final long serialVersionUID = 1L;

	/**
	 * Records one statement.
	 * 
	 * @param subject
	 *            Subject URI
	 * @param predicate
	 *            Predicate URI
	 * @param value
	 *            Value, a lexical form or a URI
	 */
	void add(final String subject, final String predicate, final String value) {
		PredicateValuePairs pairs = (PredicateValuePairs) this.get(subject);
		if (pairs == null) {
			pairs = new PredicateValuePairs();
			this.put(subject, pairs);
		}
		pairs.add(predicate, value);
	}
}
