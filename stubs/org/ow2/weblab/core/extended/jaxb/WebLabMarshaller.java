package org.ow2.weblab.core.extended.jaxb;

import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import org.ow2.weblab.core.extended.exception.WebLabCheckedException;
import org.ow2.weblab.core.model.Resource;

/**
 * Stand-in for the maker's class: writes resources as XML and reads them back, through JAXB. Any
 * resource type can be the root element, and is read back as its own type.
 */
public class WebLabMarshaller {

	private static JAXBContext context = null;

	/**
	 * @return The JAXB context of the model, created on first use
	 * @throws JAXBException
	 *             If the model cannot be bound
	 */
	private static synchronized JAXBContext getContext() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(Resource.class);
		}
		return context;
	}

	/**
	 * @return A marshaller that writes indented XML
	 * @throws JAXBException
	 *             If the model cannot be bound
	 */
	private Marshaller createMarshaller() throws JAXBException {
		final Marshaller marshaller = getContext().createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		return marshaller;
	}

	/**
	 * @param resource
	 *            {@link Resource} to write
	 * @param writer
	 *            Where the XML goes
	 * @throws WebLabCheckedException
	 *             If the resource cannot be written
	 */
	public void marshalResource(final Resource resource, final Writer writer) throws WebLabCheckedException {
		try {
			this.createMarshaller().marshal(resource, writer);
		} catch (final JAXBException e) {
			throw new WebLabCheckedException("Unable to marshal resource " + resource.getUri(), e);
		}
	}

	/**
	 * @param resource
	 *            {@link Resource} to write
	 * @param stream
	 *            Where the XML goes, in UTF-8
	 * @throws WebLabCheckedException
	 *             If the resource cannot be written
	 */
	public void marshalResource(final Resource resource, final OutputStream stream) throws WebLabCheckedException {
		try {
			this.createMarshaller().marshal(resource, stream);
		} catch (final JAXBException e) {
			throw new WebLabCheckedException("Unable to marshal resource " + resource.getUri(), e);
		}
	}

	/**
	 * @param reader
	 *            The XML of a resource
	 * @param clazz
	 *            The type the root element must have
	 * @return The resource read
	 * @throws WebLabCheckedException
	 *             If the XML cannot be read, or its root is not of that type
	 */
	public <T extends Resource> T unmarshal(final Reader reader, final Class<T> clazz) throws WebLabCheckedException {
		final Object result;
		try {
			result = getContext().createUnmarshaller().unmarshal(reader);
		} catch (final JAXBException e) {
			throw new WebLabCheckedException("Unable to unmarshal resource", e);
		}
		if (!clazz.isInstance(result)) {
			throw new WebLabCheckedException("Resource is " + result.getClass() + " and a " + clazz + " was needed", null);
		}
		return clazz.cast(result);
	}
}
