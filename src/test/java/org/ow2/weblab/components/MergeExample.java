package org.ow2.weblab.components;

import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedList;
import java.util.List;

import org.ow2.weblab.core.extended.jaxb.WebLabMarshaller;
import org.ow2.weblab.core.model.Resource;

/**
 * The example: reads the resource XML files named on the command line, merges the others into the
 * first one and prints the merged resource's XML.
 */
public final class MergeExample {

	private MergeExample() {
		// Only main is used.
	}

	/**
	 * @param args
	 *            The initial resource's file, then the files of the resources to merge
	 * @throws Exception
	 *             If a file cannot be read or the result cannot be written
	 */
	public static void main(final String[] args) throws Exception {
		final WebLabMarshaller marshaller = new WebLabMarshaller();
		final List<Resource> resources = new LinkedList<Resource>();
		for (final String file : args) {
			try (Reader reader = Files.newBufferedReader(Paths.get(file))) {
				resources.add(marshaller.unmarshal(reader, Resource.class));
			}
		}
		final Resource[] others = resources.subList(1, resources.size()).toArray(new Resource[0]);
		final Resource merged = ResourcesMerger.getInstance().merge(resources.get(0), others);
		final Writer out = new OutputStreamWriter(System.out, StandardCharsets.UTF_8);
		marshaller.marshalResource(merged, out);
		out.flush();
	}
}
