package org.ow2.weblab.core.helper.impl;

/**
 * Stand-in for the maker's class: creates the selectors that read the RDF data of pieces of
 * knowledge. The flag of {@link #getSelector(boolean)} tells whether statements whose value is a
 * resource are selected too, with its URI as their value; with false, only literal values are.
 */
public final class RDFSelectorFactory {

	private RDFSelectorFactory() {
		// Only the static factory method is used.
	}

	/**
	 * @param withResources
	 *            Whether resource values are selected beside literal ones
	 * @return A new selector
	 */
	public static AdvancedSelector getSelector(final boolean withResources) {
		return new AdvancedSelector(withResources);
	}
}
