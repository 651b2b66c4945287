package org.ow2.weblab.core.helper.impl;

import java.util.Set;

/**
 * Stand-in for the maker's interface: the predicates of one subject and their values.
 */
public interface IPredicateValuePairs {

	/**
	 * @return Every predicate URI of the subject
	 */
	Set<String> allPredicates();

	/**
	 * @param predicate
	 *            Predicate URI
	 * @return null when the predicate is absent, a String for one value, a List of Strings for
	 *         several
	 */
	Object getValue(String predicate);
}
