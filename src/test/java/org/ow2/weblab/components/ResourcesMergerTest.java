package org.ow2.weblab.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;
import org.ow2.weblab.core.extended.jaxb.WebLabMarshaller;
import org.ow2.weblab.core.helper.impl.IPredicateValuePairs;
import org.ow2.weblab.core.helper.impl.RDFSelectorFactory;
import org.ow2.weblab.core.model.Annotation;
import org.ow2.weblab.core.model.ComposedResource;
import org.ow2.weblab.core.model.Document;
import org.ow2.weblab.core.model.Resource;

/**
 * The merger's jobs, run through {@link ResourcesMerger} on resources read from XML, and the walk of
 * {@link XMLMerger}.
 */
public class ResourcesMergerTest {

	private static final String DC = "http://purl.org/dc/elements/1.1/";

	private static final String EX = "http://example.org/";

	private final WebLabMarshaller marshaller = new WebLabMarshaller();

	private final ResourcesMerger merger = ResourcesMerger.getInstance();

	private Resource sample(final String name) throws Exception {
		try (Reader reader = Files.newBufferedReader(Paths.get("src/test/resources/samples", name + ".xml"))) {
			return this.marshaller.unmarshal(reader, Resource.class);
		}
	}

	private Resource[] samples() throws Exception {
		return new Resource[] { this.sample("initial"), this.sample("first"), this.sample("second") };
	}

	private Resource read(final String xml) throws Exception {
		return this.marshaller.unmarshal(new StringReader(xml), Resource.class);
	}

	private String write(final Resource resource) throws Exception {
		final StringWriter writer = new StringWriter();
		this.marshaller.marshalResource(resource, writer);
		return writer.toString();
	}

	/** A document whose annotation a0 says the given RDF about weblab://d. */
	private Resource annotated(final String properties) throws Exception {
		return this.read("<document uri=\"weblab://d\"><annotation uri=\"weblab://d#a0\">"
				+ "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" xmlns:ex=\"" + EX + "\">"
				+ "<rdf:Description rdf:about=\"weblab://d\">" + properties + "</rdf:Description></rdf:RDF></annotation></document>");
	}

	private static List<String> uris(final List<? extends Resource> resources) {
		final List<String> result = new LinkedList<String>();
		for (final Resource resource : resources) {
			result.add(resource.getUri());
		}
		return result;
	}

	private static IPredicateValuePairs statements(final Resource merged, final String subject) {
		return RDFSelectorFactory.getSelector(true).searchFor(merged.getAnnotation().get(0)).get(subject);
	}

	@Test
	public void mergesDocumentsChildrenByUri() throws Exception {
		final Resource[] resources = this.samples();
		final Document merged = (Document) this.merger.merge(resources[0], resources[1], resources[2]);

		assertSame(resources[0], merged);
		assertEquals(Arrays.asList("weblab://sample/doc1#a0", "weblab://sample/doc1#a1"), uris(merged.getAnnotation()));
		assertEquals(Arrays.asList("weblab://sample/doc1#d0"), uris(merged.getDescriptor()));
		assertEquals(Arrays.asList("weblab://sample/doc1#t0", "weblab://sample/doc1#t1"), uris(merged.getMediaUnit()));
		assertEquals(2, merged.getMediaUnit().get(0).getSegment().size());
		assertEquals("weblab://sample/doc1#t0-s1", merged.getMediaUnit().get(0).getSegment().get(1).getUri());
	}

	@Test
	public void listFormGivesTheSameResult() throws Exception {
		final Resource[] byArray = this.samples();
		final Resource[] byList = this.samples();
		final Resource fromArray = this.merger.merge(byArray[0], byArray[1], byArray[2]);
		final Resource fromList = this.merger.merge(byList[0], Arrays.asList(byList[1], byList[2]));

		assertEquals(this.write(fromArray), this.write(fromList));
	}

	@Test
	public void mergesComposedResourcesByUri() throws Exception {
		final Resource initial = this.read("<composedResource uri=\"weblab://c\"><document uri=\"weblab://c/a\">"
				+ "<annotation uri=\"weblab://c/a#x\"/></document></composedResource>");
		final Resource first = this.read("<composedResource uri=\"weblab://c\"><document uri=\"weblab://c/a\">"
				+ "<annotation uri=\"weblab://c/a#y\"/></document><text uri=\"weblab://c/b\"/></composedResource>");
		final Resource second = this.read("<composedResource uri=\"weblab://c\"><document uri=\"weblab://c/e\"/></composedResource>");

		final ComposedResource merged = (ComposedResource) this.merger.merge(initial, first, second);

		assertEquals(Arrays.asList("weblab://c/a", "weblab://c/b", "weblab://c/e"), uris(merged.getResource()));
		assertEquals(Arrays.asList("weblab://c/a#x", "weblab://c/a#y"), uris(merged.getResource().get(0).getAnnotation()));
	}

	@Test
	public void renamesANewUriThatALaterResourceRepeats() throws Exception {
		final String shared = "<document uri=\"weblab://c/b\"><annotation uri=\"weblab://c/b#n\"/></document>";
		final Resource initial = this.read("<composedResource uri=\"weblab://c\"/>");
		final Resource first = this.read("<composedResource uri=\"weblab://c\">" + shared + "</composedResource>");
		final Resource second = this.read("<composedResource uri=\"weblab://c\">" + shared + "</composedResource>");

		final ComposedResource merged = (ComposedResource) this.merger.merge(initial, first, second);

		assertEquals(2, merged.getResource().size());
		assertEquals("weblab://c/b", merged.getResource().get(0).getUri());
		final Resource renamed = merged.getResource().get(1);
		assertTrue(renamed instanceof Document);
		assertTrue(renamed.getUri().matches("weblab://[0-9a-f-]{36}"));
		assertTrue(renamed.getAnnotation().get(0).getUri().matches("weblab://[0-9a-f-]{36}"));
		assertFalse(renamed.getUri().equals(renamed.getAnnotation().get(0).getUri()));
	}

	@Test
	public void rejectsMissingResourcesAndMergesALoneOne() throws Exception {
		final Resource initial = this.sample("initial");
		final Resource other = this.sample("second");
		final List<String> texts = Arrays.asList("weblab://sample/doc1#t0", "weblab://sample/doc1#t1");

		assertSame(initial, this.merger.merge(initial, other));
		assertEquals(texts, uris(((Document) initial).getMediaUnit()));
		final Resource listInitial = this.sample("initial");
		assertSame(listInitial, this.merger.merge(listInitial, Arrays.asList(this.sample("second"))));
		assertEquals(texts, uris(((Document) listInitial).getMediaUnit()));
		assertThrows(IllegalArgumentException.class, () -> this.merger.merge(initial));
		assertThrows(IllegalArgumentException.class, () -> this.merger.merge(initial, new LinkedList<Resource>()));
		assertThrows(IllegalArgumentException.class, () -> this.merger.merge(null, other, other));
		assertThrows(IllegalArgumentException.class, () -> this.merger.merge(null, Arrays.asList(other, other)));
	}

	@Test
	public void mergesTheStatementsOfAnnotationsThatShareAUri() throws Exception {
		final Resource[] resources = this.samples();
		final Resource merged = this.merger.merge(resources[0], resources[1], resources[2]);

		final IPredicateValuePairs pairs = statements(merged, "weblab://sample/doc1");
		assertEquals(Arrays.asList("economy", "politics"), sorted(pairs.getValue(DC + "subject")));
		assertEquals("en", pairs.getValue(DC + "language"));
		assertEquals(null, statements(merged, "weblab://sample/other"));
	}

	@Test
	public void mergesSeveralValuesAgainstSeveral() throws Exception {
		final Resource initial = this.annotated("<ex:p>a</ex:p><ex:p>b</ex:p>");
		final Resource first = this.annotated("<ex:p>c</ex:p><ex:q>x</ex:q><ex:q>y</ex:q>");
		final Resource second = this.annotated("<ex:p>a</ex:p><ex:p>d</ex:p>");

		final IPredicateValuePairs pairs = statements(this.merger.merge(initial, first, second), "weblab://d");

		assertEquals(Arrays.asList("a", "b", "c", "d"), sorted(pairs.getValue(EX + "p")));
		assertEquals(Arrays.asList("x", "y"), sorted(pairs.getValue(EX + "q")));
	}

	@Test
	public void xmlMergerFindsTheMatchingChildrenOfALoneResource() throws Exception {
		final String text = "<text uri=\"weblab://c/a#t\"><segment uri=\"weblab://c/a#s\"/></text>";
		final Resource initial = this.read("<composedResource uri=\"weblab://c\"><document uri=\"weblab://c/a\">" + text
				+ "<text uri=\"weblab://c/a#u\"><segment uri=\"weblab://c/a#v\"/></text></document><document uri=\"weblab://c/x\"/></composedResource>");
		final Resource other = this.read("<composedResource uri=\"weblab://c\"><document uri=\"weblab://c/b\"/>"
				+ "<document uri=\"weblab://c/a\">" + text + "</document></composedResource>");
		final List<String> errors = new LinkedList<String>();
		final List<String> found = new LinkedList<String>();
		final SimpleLog log = new SimpleLog("XMLMerger") {
			@Override
			protected void log(final int type, final Object message, final Throwable t) {
				(type == SimpleLog.LOG_LEVEL_ERROR ? errors : found).add(String.valueOf(message));
			}
		};
		log.setLevel(SimpleLog.LOG_LEVEL_ALL);

		new XMLMerger(log).merge(initial, other);

		assertEquals(new LinkedList<String>(), errors);
		assertEquals(1, Collections.frequency(found, "[Element: <segment/>]"));
	}

	private static List<?> sorted(final Object values) {
		final List<String> result = new LinkedList<String>();
		for (final Object value : (List<?>) values) {
			result.add((String) value);
		}
		result.sort(null);
		return result;
	}
}
