package org.ow2.weblab.core.helper.impl;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the maker's implementation of {@link IPredicateValuePairs}, filled by the
 * selector. Each value is kept once per predicate.
 */
public class PredicateValuePairs implements IPredicateValuePairs {

	private final Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();

	void add(final String predicate, final String value) {
		final List<String> list = this.values.computeIfAbsent(predicate, p -> new LinkedList<String>());
		if (!list.contains(value)) {
			list.add(value);
		}
	}

	@Override
	public Set<String> allPredicates() {
		return this.values.keySet();
	}

	@Override
	public Object getValue(final String predicate) {
		final List<String> list = this.values.get(predicate);
		if (list == null) {
			return null;
		}
		return list.size() == 1 ? list.get(0) : list;
	}
}
