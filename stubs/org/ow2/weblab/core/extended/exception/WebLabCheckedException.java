package org.ow2.weblab.core.extended.exception;

/**
 * Stand-in for the maker's class: the checked exception that the marshaller throws.
 */
public class WebLabCheckedException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            What failed
	 * @param cause
	 *            The underlying exception
	 */
	public WebLabCheckedException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
