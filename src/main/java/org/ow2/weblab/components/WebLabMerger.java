/*
 * Merges several WebLab resources into an initial one, changing the initial resource in place and
 * returning it. Each resource is first serialised to XML to collect the values of its uri
 * attributes. A URI that the initial resource lacks but an earlier resource to merge already uses
 * is rewritten in the later resource to a fresh random weblab URI. The merge then walks
 * annotations, descriptors, sub-resources, segments and document media units, pairing children by
 * equal URI, recursing on each pair and appending children whose URI the initial side lacks. For
 * pieces of knowledge, RDF values found only in the others are written back into the initial one
 * as literal statements.
 */
package org.ow2.weblab.components;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.logging.Log;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.ow2.weblab.core.extended.exception.WebLabCheckedException;
import org.ow2.weblab.core.extended.jaxb.WebLabMarshaller;
import org.ow2.weblab.core.helper.impl.AdvancedSelector;
import org.ow2.weblab.core.helper.impl.IPredicateValuePairs;
import org.ow2.weblab.core.helper.impl.JenaPoKHelper;
import org.ow2.weblab.core.helper.impl.RDFSelectorFactory;
import org.ow2.weblab.core.helper.impl.Statements;
import org.ow2.weblab.core.model.Annotation;
import org.ow2.weblab.core.model.Audio;
import org.ow2.weblab.core.model.ComposedResource;
import org.ow2.weblab.core.model.Document;
import org.ow2.weblab.core.model.Image;
import org.ow2.weblab.core.model.LowLevelDescriptor;
import org.ow2.weblab.core.model.MediaUnit;
import org.ow2.weblab.core.model.PieceOfKnowledge;
import org.ow2.weblab.core.model.Query;
import org.ow2.weblab.core.model.Resource;
import org.ow2.weblab.core.model.ResultSet;
import org.ow2.weblab.core.model.Segment;
import org.ow2.weblab.core.model.Text;
import org.ow2.weblab.core.model.Video;

/**
 * Besides the logger, the instance keeps no fields; every merge call builds its own working lists,
 * so nothing carries over from one call to the next.
 */
class WebLabMerger {

    /**
     * Log.
     */
    private final Log logger;

    /**
     * Constructor.
     * 
     * @param logger
     *            Log
     */
    public WebLabMerger(final Log logger) {
	// Every merge step calls this logger without a null check, so a logger must be supplied.
	this.logger = logger;
    }

    /**
     * Merge a {@link Resource} with a set of similar {@link Resource}s.
     * 
     * @param initialResource
     *            {@link Resource} to be merged.
     * @param resourcesToMerge
     *            {@link Resource}s to merge with to enrich the initial one.
     * @return The initial {@link Resource} enriched by the others, duplication is removed.
     */
    Resource merge(final Resource initialResource, final Resource[] resourcesToMerge) {
	// A URI already present in the initial resource is never rewritten: a child carrying it counts
	// as the same child and is later merged into the initial one rather than added.
	final List<String> initialURIs = this.listURIs(initialResource);
	final List<Resource> resources = new LinkedList<Resource>();
	final List<String> newURIs = new LinkedList<String>();

	for (final Resource resource : resourcesToMerge) {
	    final List<String> URIs = this.listURIs(resource);
	    final List<String> toChangedURIs = new LinkedList<String>();
	    // listURIs keeps duplicates, so a new URI that appears twice inside one resource is put in
	    // newURIs by the first occurrence and marked for change by the second, and that resource
	    // then gets it renamed as well.
	    for (final String uri : URIs) {
		if (!initialURIs.contains(uri)) {
		    if (newURIs.contains(uri)) {
			toChangedURIs.add(uri);
		    } else {
			newURIs.add(uri);
		    }
		}
	    }
	    // A resource with nothing to rename is passed on as the same object, while a renamed one
	    // is a new object rebuilt from XML, so children appended later may come from either.
	    if (toChangedURIs.isEmpty()) {
		resources.add(resource);
	    } else {
		resources.add(this.changeURIs(resource, toChangedURIs));
	    }
	}

	// Renaming must come first, because mergeResource pairs children only by URI and would
	// otherwise treat colliding new children as one.
	this.mergeResource(initialResource, resources);
	return initialResource;
    }

    /**
     * Merge a {@link Resource} with a set of similar {@link Resource}s.
     * 
     * @param initialResource
     *            {@link Resource} to be merged.
     * @param resourcesToMerge
     *            {@link List} of {@link Resource} to merge with to enrich the initial one.
     * @return The initial {@link Resource} enriched by the others, duplication is removed.
     */
    Resource merge(final Resource initialResource, final List<Resource> resourcesToMerge) {
	// Same steps as the array overload; the two differ only in the container they iterate, so a
	// change to one belongs in both.
	final List<String> initialURIs = this.listURIs(initialResource);
	final List<Resource> resources = new LinkedList<Resource>();
	final List<String> newURIs = new LinkedList<String>();

	for (final Resource resource : resourcesToMerge) {
	    final List<String> URIs = this.listURIs(resource);
	    final List<String> toChangedURIs = new LinkedList<String>();
	    for (final String uri : URIs) {
		if (!initialURIs.contains(uri)) {
		    if (newURIs.contains(uri)) {
			toChangedURIs.add(uri);
		    } else {
			newURIs.add(uri);
		    }
		}
	    }
	    if (toChangedURIs.isEmpty()) {
		resources.add(resource);
	    } else {
		resources.add(this.changeURIs(resource, toChangedURIs));
	    }
	}

	this.mergeResource(initialResource, resources);
	return initialResource;
    }

    // ////////////////////////////////////////////////////////////
    // HELPER TYPE METHODS
    /**
     * Replaces each of the given URIs in the serialised resource by a newly generated one.
     * 
     * @param resource
     *            {@link Resource} whose URIs are to be changed
     * @param toChangedURIs
     *            URIs to replace
     * @return The unmarshalled resource with new URIs, or null on failure
     */
    private Resource changeURIs(final Resource resource, final List<String> toChangedURIs) {
	try {
	    final StringWriter sw = new StringWriter();
	    final WebLabMarshaller wm = new WebLabMarshaller();
	    // Marshalling to text lets the rename act on every place the URI is written, including
	    // nested children, without walking the object model.
	    wm.marshalResource(resource, sw);

	    String resourceAsString = sw.toString();

	    for (final String uri : toChangedURIs) {
		// The quotes are part of the match, so only whole quoted values equal to the URI are
		// replaced, not longer values that merely contain it.
		final String oldUri = "\"" + uri + "\"";
		// Each URI in the list gets its own UUID. A URI that occurs several times in toChangedURIs
		// is replaced on its first pass, and the later passes find nothing left to replace.
		final String newUri = "\"weblab://" + this.getNewURI() + "\"";
		// String.replace changes every occurrence in the text, so every quoted value equal to the
		// old URI takes the same new one.
		resourceAsString = resourceAsString.replace(oldUri, newUri);
	    }

	    // Unmarshalling into the runtime class of the input keeps the concrete type that the
	    // instanceof dispatch in mergeResource relies on.
	    return wm.unmarshal(new StringReader(resourceAsString), resource.getClass());
	} catch (final WebLabCheckedException e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * @return A random identifier used to build new URIs
     */
    private String getNewURI() {
	// A random version 4 UUID in its 36-character hyphenated text form, so two calls practically
	// never give the same suffix.
	return UUID.randomUUID().toString();
    }

    /**
     * List all the URIs in a resource.
     * 
     * @param resource
     *            {@link Resource} to listURIs
     * @return {@link List} of {@link String} corresponding to the URIs in the {@link Resource}
     */
    private List<String> listURIs(final Resource resource) {
	try {
	    final ByteArrayOutputStream out = new ByteArrayOutputStream();
	    final WebLabMarshaller wm = new WebLabMarshaller();
	    final SAXBuilder saxBuilder = new SAXBuilder();
	    // The resource goes through bytes and a JDOM parse only so the XPath query below can be
	    // run on it.
	    wm.marshalResource(resource, out);

	    final org.jdom.Document dom = saxBuilder.build(new ByteArrayInputStream(out.toByteArray()));
	    return this.listURIs(dom);
	} catch (final WebLabCheckedException e) {
	    e.printStackTrace();
	} catch (final JDOMException e) {
	    e.printStackTrace();
	} catch (final IOException e) {
	    e.printStackTrace();
	}
	return null;
    }

    /**
     * List all the URIs in a JDom Document.
     * 
     * @param dom
     *            {@link org.jdom.Document} to listURIs
     * @return {@link List} of {@link String} corresponding to the URIs in the {@link Resource}
     */
    private List<String> listURIs(final org.jdom.Document dom) {
	final List<String> result = new LinkedList<String>();
	try {
	    // The expression selects every element at any depth that has a uri attribute, in document
	    // order, so URIs of nested annotations, segments and media units are all listed along with
	    // the root's own.
	    final List<?> list = XPath.selectNodes(dom, "//*[@uri]");
	    for (final Object object : list) {
		// The query can only match elements here; the check just narrows the raw list type before
		// the cast.
		if (object instanceof Element) {
		    final Element e = (Element) object;
		    // Values are added as found, without removing duplicates; merge relies on this to
		    // detect a URI repeated inside one resource.
		    result.add(e.getAttributeValue("uri"));
		}
	    }

	} catch (final JDOMException e) {
	    // selectNodes fails before anything is added, so the list comes back empty in that case.
	    e.printStackTrace();
	}
	return result;
    }

    // ////////////////////////////////////////////////////////////
    // MERGE METHODS
    /**
     * Merges annotations and descriptors by URI, then dispatches on the concrete resource type.
     * 
     * @param initialResource
     *            {@link Resource} receiving the merged content
     * @param resourcesToMerge
     *            {@link Resource}s to merge into it
     */
    private void mergeResource(final Resource initialResource, final List<Resource> resourcesToMerge) {
	// doneURIs is shared by the annotation and descriptor phases. A descriptor in another resource
	// whose URI equals an initial annotation's URI is therefore not appended.
	final List<String> doneURIs = new LinkedList<String>();
	for (final Annotation initialAnnotation : initialResource.getAnnotation()) {
	    final List<Resource> annotationsToMerge = new LinkedList<Resource>();
	    for (final Resource resource : resourcesToMerge) {
		boolean notFound = true;
		// The notFound flag stops the scan at the first match, so at most one annotation per other
		// resource is paired with each initial annotation.
		for (int i = 0; i < resource.getAnnotation().size() && notFound; i++) {
		    if (resource.getAnnotation().get(i).getUri().equals(initialAnnotation.getUri())) {
			notFound = false;
			annotationsToMerge.add(resource.getAnnotation().get(i));
		    }
		}
		// An initial annotation missing from another resource stays in place; its absence is only
		// logged and is never treated as a removal.
		if (notFound) {
		    this.logger.warn("Annotation remove not handle");
		}
	    }
	    // The recursion applies the full merge to the matched annotations, first their own
	    // annotations and descriptors and then the type dispatch below, which sends them to
	    // mergePieceOfKnowledge for their RDF data.
	    this.mergeResource(initialAnnotation, annotationsToMerge);
	    doneURIs.add(initialAnnotation.getUri());
	}
	// Unmatched annotations are appended as the same objects held by the other resources, not
	// copies. doneURIs is not updated here, so two others carrying the same new URI would both be
	// appended; the renaming in merge is what keeps such URIs distinct.
	for (final Resource resource : resourcesToMerge) {
	    for (final Annotation annotation : resource.getAnnotation()) {
		if (!doneURIs.contains(annotation.getUri())) {
		    this.logger.info("Add Annotation to Resource");
		    // The loop iterates the other resource's list while adding to the initial one, so the
		    // list being walked is never the one being changed.
		    initialResource.getAnnotation().add(annotation);
		}
	    }
	}

	// Descriptors go through the same pairing, recursion and append steps as annotations above.
	for (final LowLevelDescriptor initialLowLevelDescriptor : initialResource.getDescriptor()) {
	    final List<Resource> lowLevelDescriptorsToMerge = new LinkedList<Resource>();
	    for (final Resource resource : resourcesToMerge) {
		boolean notFound = true;
		for (int i = 0; i < resource.getDescriptor().size() && notFound; i++) {
		    if (resource.getDescriptor().get(i).getUri().equals(initialLowLevelDescriptor.getUri())) {
			notFound = false;
			lowLevelDescriptorsToMerge.add(resource.getDescriptor().get(i));
		    }
		}
		if (notFound) {
		    this.logger.warn("LowLevelDescriptor remove not handle");
		}
	    }
	    this.mergeResource(initialLowLevelDescriptor, lowLevelDescriptorsToMerge);
	    doneURIs.add(initialLowLevelDescriptor.getUri());
	}
	for (final Resource resource : resourcesToMerge) {
	    for (final LowLevelDescriptor lowLevelDescriptor : resource.getDescriptor()) {
		if (!doneURIs.contains(lowLevelDescriptor.getUri())) {
		    this.logger.info("Add LowLevelDescriptor to Resource");
		    initialResource.getDescriptor().add(lowLevelDescriptor);
		}
	    }
	}

	// Only the first matching branch runs, so the order of these checks decides the path for a
	// type that passes more than one. Others of a different type are logged and left out of the
	// typed list, although their annotations and descriptors were already merged above.
	if (initialResource instanceof MediaUnit) {
	    final MediaUnit initialMediaUnit = (MediaUnit) initialResource;
	    final List<MediaUnit> mediaUnitsToMerge = new LinkedList<MediaUnit>();
	    for (final Resource resource : resourcesToMerge) {
		if (resource instanceof MediaUnit) {
		    mediaUnitsToMerge.add((MediaUnit) resource);
		} else {
		    this.logger.error("Resource is " + resource.getClass() + " and a " + initialResource.getClass() + "was needed");
		}
	    }
	    this.mergeMediaUnit(initialMediaUnit, mediaUnitsToMerge);
	} else if (initialResource instanceof ComposedResource) {
	    final ComposedResource initialComposedResource = (ComposedResource) initialResource;
	    final List<ComposedResource> composedResourcesToMerge = new LinkedList<ComposedResource>();
	    for (final Resource resource : resourcesToMerge) {
		if (resource instanceof ComposedResource) {
		    composedResourcesToMerge.add((ComposedResource) resource);
		} else {
		    this.logger.error("Resource is " + resource.getClass() + " and a " + initialResource.getClass() + "was needed");
		}
	    }
	    this.mergeComposedResource(initialComposedResource, composedResourcesToMerge);
	} else if (initialResource instanceof LowLevelDescriptor) {
	    final LowLevelDescriptor initialLowLevelDescriptor = (LowLevelDescriptor) initialResource;
	    final List<LowLevelDescriptor> lowLevelDescriptorsToMerge = new LinkedList<LowLevelDescriptor>();
	    for (final Resource resource : resourcesToMerge) {
		if (resource instanceof LowLevelDescriptor) {
		    lowLevelDescriptorsToMerge.add((LowLevelDescriptor) resource);
		} else {
		    this.logger.error("Resource is " + resource.getClass() + " and a " + initialResource.getClass() + "was needed");
		}
	    }
	    this.mergeLowLevelDescriptor(initialLowLevelDescriptor, lowLevelDescriptorsToMerge);
	} else if (initialResource instanceof PieceOfKnowledge) {
	    final PieceOfKnowledge initialPOK = (PieceOfKnowledge) initialResource;
	    final List<PieceOfKnowledge> poksToMerge = new LinkedList<PieceOfKnowledge>();
	    for (final Resource resource : resourcesToMerge) {
		if (resource instanceof PieceOfKnowledge) {
		    poksToMerge.add((PieceOfKnowledge) resource);
		} else {
		    this.logger.error("Resource is " + resource.getClass() + " and a " + initialResource.getClass() + "was needed");
		}
	    }
	    this.mergePieceOfKnowledge(initialPOK, poksToMerge);
	} else if (initialResource instanceof Query) {
	    final Query initialQuery = (Query) initialResource;
	    final List<Query> querysToMerge = new LinkedList<Query>();
	    for (final Resource resource : resourcesToMerge) {
		if (resource instanceof Query) {
		    querysToMerge.add((Query) resource);
		} else {
		    this.logger.error("Resource is " + resource.getClass() + " and a " + initialResource.getClass() + "was needed");
		}
	    }
	    this.mergeQuery(initialQuery, querysToMerge);
	} else if (initialResource instanceof ResultSet) {
	    final ResultSet initialResultSet = (ResultSet) initialResource;
	    final List<ResultSet> resultSetsToMerge = new LinkedList<ResultSet>();
	    for (final Resource resource : resourcesToMerge) {
		if (resource instanceof ResultSet) {
		    resultSetsToMerge.add((ResultSet) resource);
		} else {
		    this.logger.error("Resource is " + resource.getClass() + " and a " + initialResource.getClass() + "was needed");
		}
	    }
	    this.mergeResultSet(initialResultSet, resultSetsToMerge);
	} else {
	    this.logger.warn("Resource type : " + initialResource.getClass() + "not completely handle");
	}
    }

    private void mergeResultSet(final ResultSet initialResultSet, final List<ResultSet> resultSetsToMerge) {
	this.logger.warn("ResultSet not handle yet (has it to be?...)");
    }

    private void mergeQuery(final Query initialQuery, final List<Query> querysToMerge) {
	this.logger.warn("Query not handle yet (has it to be?...)");
    }

    /**
     * Merges the RDF data of the pieces of knowledge, then handles annotations.
     * 
     * @param initialPOK
     *            {@link PieceOfKnowledge} receiving the merged data
     * @param poksToMerge
     *            {@link PieceOfKnowledge}s to merge into it
     */
    private void mergePieceOfKnowledge(final PieceOfKnowledge initialPOK, final List<PieceOfKnowledge> poksToMerge) {
	// RDF data is merged for every piece of knowledge before the Annotation-specific step, so
	// annotations get their statements merged here too.
	this.mergeData(initialPOK, poksToMerge);

	if (initialPOK instanceof Annotation) {
	    final Annotation initialAnnotation = (Annotation) initialPOK;
	    final List<Annotation> annotationsToMerge = new LinkedList<Annotation>();
	    for (final PieceOfKnowledge pok : poksToMerge) {
		if (pok instanceof Annotation) {
		    annotationsToMerge.add((Annotation) pok);
		} else {
		    this.logger.error("PieceOfKnowledge is " + pok.getClass() + " and a " + initialPOK.getClass() + "was needed");
		}
	    }
	    this.mergeAnnotation(initialAnnotation, annotationsToMerge);
	}

    }

    private void mergeAnnotation(final Annotation initialAnnotation, final List<Annotation> annotationsToMerge) {
	this.logger.warn("Annotation merge not handle for now, nothing to do here");
    }

    /**
     * Merges the sub-resources by URI and adds those not present in the initial one.
     * 
     * @param initialComposedResource
     *            {@link ComposedResource} receiving the merged content
     * @param composedResourcesToMerge
     *            {@link ComposedResource}s to merge into it
     */
    private void mergeComposedResource(final ComposedResource initialComposedResource, final List<ComposedResource> composedResourcesToMerge) {
	// Sub-resources are paired by URI in the same way; each can be any Resource type, so the
	// recursion goes back through the full dispatch of mergeResource.
	final List<String> doneURIs = new LinkedList<String>();
	for (final Resource initialResource : initialComposedResource.getResource()) {
	    final List<Resource> resourcesToMerge = new LinkedList<Resource>();
	    for (final ComposedResource composedResource : composedResourcesToMerge) {
		boolean notFound = true;
		// Only the first sub-resource with a matching URI in each other composed resource is
		// taken.
		for (int i = 0; i < composedResource.getResource().size() && notFound; i++) {
		    if (composedResource.getResource().get(i).getUri().equals(initialResource.getUri())) {
			notFound = false;
			resourcesToMerge.add(composedResource.getResource().get(i));
		    }
		}
		if (notFound) {
		    this.logger.warn("Resource remove not handle");
		}
	    }
	    this.mergeResource(initialResource, resourcesToMerge);
	    doneURIs.add(initialResource.getUri());
	}
	for (final ComposedResource composedResource : composedResourcesToMerge) {
	    for (final Resource resource : composedResource.getResource()) {
		if (!doneURIs.contains(resource.getUri())) {
		    this.logger.info("Add Resource to ComposedResource");
		    // Unmatched sub-resources are added as the same objects, in the order they are met
		    // across the other composed resources.
		    initialComposedResource.getResource().add(resource);
		}
	    }
	}
    }

    /**
     * Merges the segments by URI, then dispatches on the concrete media unit type.
     * 
     * @param initialMediaUnit
     *            {@link MediaUnit} receiving the merged content
     * @param mediaUnitsToMerge
     *            {@link MediaUnit}s to merge into it
     */
    private void mergeMediaUnit(final MediaUnit initialMediaUnit, final List<MediaUnit> mediaUnitsToMerge) {
	// This doneURIs is separate from mergeResource's list, so segment URIs are compared only with
	// segments.
	final List<String> doneURIs = new LinkedList<String>();
	for (final Segment initialSegment : initialMediaUnit.getSegment()) {
	    final List<Segment> segmentsToMerge = new LinkedList<Segment>();
	    for (final MediaUnit mediaUnit : mediaUnitsToMerge) {
		boolean notFound = true;
		for (int i = 0; i < mediaUnit.getSegment().size() && notFound; i++) {
		    if (mediaUnit.getSegment().get(i).getUri().equals(initialSegment.getUri())) {
			notFound = false;
			segmentsToMerge.add(mediaUnit.getSegment().get(i));
		    }
		}
		if (notFound) {
		    this.logger.warn("Segment remove not handle");
		}
	    }
	    // Matched segments stay as they are in the initial media unit; only unmatched ones from
	    // the others are appended below.
	    this.mergeSegment(initialSegment, segmentsToMerge);
	    doneURIs.add(initialSegment.getUri());
	}
	for (final MediaUnit mediaUnit : mediaUnitsToMerge) {
	    for (final Segment segment : mediaUnit.getSegment()) {
		if (!doneURIs.contains(segment.getUri())) {
		    this.logger.info("Add Segment to MediaUnit");
		    initialMediaUnit.getSegment().add(segment);
		}
	    }
	}

	// Unlike mergeResource, each typed branch here calls its merge only when at least one other
	// media unit has the same type, so an empty typed list stops the step.
	if (initialMediaUnit instanceof Document) {
	    final Document initialDocument = (Document) initialMediaUnit;
	    final List<Document> documentsToMerge = new LinkedList<Document>();
	    for (final MediaUnit mediaUnit : mediaUnitsToMerge) {
		if (mediaUnit instanceof Document) {
		    documentsToMerge.add((Document) mediaUnit);
		} else {
		    this.logger.error("MediaUnit is " + mediaUnit.getClass() + " and a " + initialMediaUnit.getClass() + "was needed");
		}
	    }
	    // Example: an initial Document with two other Documents gives a typed list of two, and
	    // mergeDocument pairs their media units; if both others were Text, only errors are logged
	    // and nothing more is merged.
	    if (!documentsToMerge.isEmpty()) {
		this.mergeDocument(initialDocument, documentsToMerge);
	    }
	} else if (initialMediaUnit instanceof Audio) {
	    final Audio initialAudio = (Audio) initialMediaUnit;
	    final List<Audio> audiosToMerge = new LinkedList<Audio>();
	    for (final MediaUnit mediaUnit : mediaUnitsToMerge) {
		if (mediaUnit instanceof Audio) {
		    audiosToMerge.add((Audio) mediaUnit);
		} else {
		    this.logger.error("MediaUnit is " + mediaUnit.getClass() + " and a " + initialMediaUnit.getClass() + "was needed");
		}
	    }
	    if (!audiosToMerge.isEmpty()) {
		this.mergeAudio(initialAudio, audiosToMerge);
	    }
	} else if (initialMediaUnit instanceof Image) {
	    final Image initialImage = (Image) initialMediaUnit;
	    final List<Image> imagesToMerge = new LinkedList<Image>();
	    for (final MediaUnit mediaUnit : mediaUnitsToMerge) {
		if (mediaUnit instanceof Image) {
		    imagesToMerge.add((Image) mediaUnit);
		} else {
		    this.logger.error("MediaUnit is " + mediaUnit.getClass() + " and a " + initialMediaUnit.getClass() + "was needed");
		}
	    }
	    if (!imagesToMerge.isEmpty()) {
		this.mergeImage(initialImage, imagesToMerge);
	    }
	} else if (initialMediaUnit instanceof Text) {
	    final Text initialText = (Text) initialMediaUnit;
	    final List<Text> textsToMerge = new LinkedList<Text>();
	    for (final MediaUnit mediaUnit : mediaUnitsToMerge) {
		if (mediaUnit instanceof Text) {
		    textsToMerge.add((Text) mediaUnit);
		} else {
		    this.logger.error("MediaUnit is " + mediaUnit.getClass() + " and a " + initialMediaUnit.getClass() + "was needed");
		}
	    }
	    if (!textsToMerge.isEmpty()) {
		this.mergeText(initialText, textsToMerge);
	    }
	} else if (initialMediaUnit instanceof Video) {
	    final Video initialVideo = (Video) initialMediaUnit;
	    final List<Video> videosToMerge = new LinkedList<Video>();
	    for (final MediaUnit mediaUnit : mediaUnitsToMerge) {
		if (mediaUnit instanceof Video) {
		    videosToMerge.add((Video) mediaUnit);
		} else {
		    this.logger.error("MediaUnit is " + mediaUnit.getClass() + " and a " + initialMediaUnit.getClass() + "was needed");
		}
	    }
	    if (!videosToMerge.isEmpty()) {
		this.mergeVideo(initialVideo, videosToMerge);
	    }
	} else {
	    this.logger.warn("MediaUnit type : " + initialMediaUnit.getClass() + "not completely handle");
	}
    }

    private void mergeVideo(final Video initialVideo, final List<Video> videosToMerge) {
	this.logger.warn("Video content not handle yet (has it to be?...)");
    }

    private void mergeText(final Text initialText, final List<Text> textsToMerge) {
	this.logger.warn("Text content not handle yet (has it to be?...)");
    }

    private void mergeImage(final Image initialImage, final List<Image> imagesToMerge) {
	this.logger.warn("Image content not handle yet (has it to be?...)");
    }

    private void mergeAudio(final Audio initialAudio, final List<Audio> audiosToMerge) {
	this.logger.warn("Audio content not handle yet (has it to be?...)");
    }

    /**
     * Merges the document media units by URI and adds those not present in the initial one.
     * 
     * @param initialDocument
     *            {@link Document} receiving the merged content
     * @param documentsToMerge
     *            {@link Document}s to merge into it
     */
    private void mergeDocument(final Document initialDocument, final List<Document> documentsToMerge) {
	// Media units inside a document are paired by URI and recursed through mergeResource, so
	// nested documents, texts and their segments, annotations and descriptors get the same
	// treatment at every depth.
	final List<String> doneURIs = new LinkedList<String>();
	for (final MediaUnit initialMediaUnit : initialDocument.getMediaUnit()) {
	    final List<Resource> mediaUnitsToMerge = new LinkedList<Resource>();
	    for (final Document document : documentsToMerge) {
		boolean notFound = true;
		for (int i = 0; i < document.getMediaUnit().size() && notFound; i++) {
		    if (document.getMediaUnit().get(i).getUri().equals(initialMediaUnit.getUri())) {
			notFound = false;
			// The list is typed as Resource only so it can be passed straight to mergeResource.
			mediaUnitsToMerge.add(document.getMediaUnit().get(i));
		    }
		}
		if (notFound) {
		    this.logger.warn("MediaUnit remove not handle");
		}
	    }
	    this.mergeResource(initialMediaUnit, mediaUnitsToMerge);
	    doneURIs.add(initialMediaUnit.getUri());
	}
	for (final Document document : documentsToMerge) {
	    for (final MediaUnit mediaUnit : document.getMediaUnit()) {
		if (!doneURIs.contains(mediaUnit.getUri())) {
		    this.logger.info("Add MediaUnit to Document");
		    // Appended media units are the same objects held by the other documents.
		    initialDocument.getMediaUnit().add(mediaUnit);
		}
	    }
	}
    }

    private void mergeLowLevelDescriptor(final LowLevelDescriptor initialLowLevelDescriptor, final List<LowLevelDescriptor> lowLevelDescriptorsToMerge) {
	this.logger.warn("LowLevelDescriptor merge not handle for now");
    }

    private void mergeSegment(final Segment initialSegment, final List<Segment> segmentsToMerge) {
	this.logger.warn("Segment merge not handle for now");
    }

    /**
     * Merge the data of a {@link PieceOfKnowledge} with multiple ones.
     * 
     * @param initialPOK
     *            Initial {@link PieceOfKnowledge}
     * @param poksToMerge
     *            {@link List} of {@link PieceOfKnowledge} to merge.
     */
    private void mergeData(final PieceOfKnowledge initialPOK, final List<PieceOfKnowledge> poksToMerge) {
	// The initial and each other piece of knowledge are read with identically configured
	// selectors, so subjects, predicates and values can be compared as plain strings.
	final AdvancedSelector initialSelector = RDFSelectorFactory.getSelector(true);
	initialSelector.limitToFirstLevelAnnotation(true);
	// initialData is read once and never changed during the loop, so every other piece of
	// knowledge is compared against the initial content only, not against values queued from
	// earlier ones.
	final Statements initialData = initialSelector.searchFor(initialPOK);

	// Pending values are grouped by subject, then predicate, then a list of values, and are
	// written only after every other piece of knowledge has been read.
	final Map<String, Map<String, List<String>>> statementToAdd = new HashMap<String, Map<String, List<String>>>();

	for (final PieceOfKnowledge pok : poksToMerge) {
	    final AdvancedSelector selector = RDFSelectorFactory.getSelector(true);
	    selector.limitToFirstLevelAnnotation(true);
	    final Statements data = selector.searchFor(pok);

	    for (final String subject : data.keySet()) {
		// Only subjects that already exist in the initial data are compared; a subject found only
		// in another piece of knowledge is logged and dropped.
		if (initialData.containsKey(subject)) {
		    final IPredicateValuePairs initialPairs = initialData.get(subject);
		    final IPredicateValuePairs currentPairs = data.get(subject);
		    for (final String predicate : currentPairs.allPredicates()) {
			// Cas 1 de fusion : même sujet et même prédicat, no-class resources
			final Object initialValues = initialPairs.getValue(predicate);
			// A predicate the initial subject lacks has all its values queued, whether a single
			// String or a List.
			if (initialValues == null) {

			    this.addStatement(statementToAdd, subject, predicate, currentPairs.getValue(predicate));

			} else if (initialValues instanceof String) {
			    final String initialString = (String) initialValues;

			    final Object currentValues = currentPairs.getValue(predicate);
			    if (currentValues instanceof String) {
				final String currentString = (String) currentValues;
				if (!currentString.equals(initialString)) {
				    this.addStatement(statementToAdd, subject, predicate, currentString);
				}
			    } else if (currentValues instanceof List) {
				final List<?> currentList = (List<?>) currentValues;
				for (final Object object : currentList) {
				    final String currentString = (String) object;
				    if (!currentString.equals(initialString)) {
					this.addStatement(statementToAdd, subject, predicate, currentString);
				    }
				}
			    }
			} else if (initialValues instanceof List) {
			    // Example: the initial value of p is ["x", "y"]; a single other value "z" is
			    // queued while "x" is not.
			    final List<?> initialList = (List<?>) initialValues;
			    final Object currentValues = currentPairs.getValue(predicate);
			    if (currentValues instanceof String) {
				final String currentString = (String) currentValues;
				if (!initialList.contains(currentString)) {
				    this.addStatement(statementToAdd, subject, predicate, currentString);
				}
			    } else if (currentValues instanceof List) {
				final List<?> currentList = (List<?>) currentValues;
				for (final Object object : currentList) {
				    final String currentString = (String) object;
				    // The manual scan has the effect of initialList.contains, but it casts each
				    // initial element to String along the way.
				    boolean notFound = true;
				    for (int i = 0; i < initialList.size() && notFound; i++) {
					final String initialString = (String) initialList.get(i);
					if (initialString.equals(currentString)) {
					    notFound = false;
					}
				    }
				    if (notFound) {
					this.addStatement(statementToAdd, subject, predicate, currentString);
				    }
				}
			    }

			}
		    }
		} else {
		    this.logger.error("Annotation not a the same subject");
		}
	    }
	}

	// Writing happens after the loop, so statements gathered from all other pieces of knowledge go
	// into the initial one in a single pass.
	this.writeStatements(statementToAdd, initialData, initialPOK);
    }

    /**
     * Records a value (a String or a List of Strings) to be added for a subject and predicate, skipping duplicates.
     * 
     * @param statementToAdd
     *            Pending statements, by subject then predicate
     * @param subject
     *            Subject of the statement
     * @param predicate
     *            Predicate of the statement
     * @param value
     *            Value(s) to add
     */
    private void addStatement(final Map<String, Map<String, List<String>>> statementToAdd, final String subject, final String predicate, final Object value) {
	// A null value, which getValue can return for a missing predicate, is skipped without touching
	// the map.
	if ((value != null) && (statementToAdd != null)) {
	    Map<String, List<String>> mapSubject = null;
	    // The subject entry and then the predicate list are created on first use, so later calls
	    // for the same pair add to one shared list.
	    if (statementToAdd.containsKey(subject)) {
		mapSubject = statementToAdd.get(subject);
	    } else {
		mapSubject = new HashMap<String, List<String>>();
		statementToAdd.put(subject, mapSubject);
	    }
	    if (mapSubject != null) {
		List<String> listPred = null;
		if (mapSubject.containsKey(predicate)) {
		    listPred = mapSubject.get(predicate);
		} else {
		    listPred = new LinkedList<String>();
		    mapSubject.put(predicate, listPred);
		}
		if (listPred != null) {
		    if (value instanceof String) {
			final String stringValue = (String) value;
			// Duplicates are dropped per subject and predicate: a value "y" queued from two pieces
			// of knowledge is stored once.
			if (!listPred.contains(stringValue)) {
			    listPred.add(stringValue);
			}
		    } else if (value instanceof List) {
			final List<?> list = (List<?>) value;
			// If every element is already present the loop is skipped; otherwise elements are
			// added one by one, skipping non-String elements and those already in the list.
			if (!listPred.containsAll(list)) {
			    for (final Object object : list) {
				if ((object instanceof String) && !listPred.contains(object)) {
				    listPred.add((String) object);
				}
			    }
			}
		    } else {
			// Values that are neither a String nor a List are logged and not queued.
			this.logger.error("Value class not known.");
		    }
		}
	    }
	}
    }

    /**
     * Writes the pending statements as literal statements into the initial piece of knowledge.
     * 
     * @param statementToAdd
     *            Pending statements, by subject then predicate
     * @param initialData
     *            Statements already present in the initial piece of knowledge
     * @param initialPOK
     *            {@link PieceOfKnowledge} to write into
     */
    private void writeStatements(final Map<String, Map<String, List<String>>> statementToAdd, final Statements initialData, final PieceOfKnowledge initialPOK) {
	for (final String subject : statementToAdd.keySet()) {
	    // Cas 2 de fusion : même sujet ou nouveau sujet
	    final Map<String, List<String>> currentStatements = statementToAdd.get(subject);
	    // mergeData queues values only for subjects found in initialData, so its entries always
	    // take this branch; any other subject is logged and skipped.
	    if (initialData.containsKey(subject)) {
		for (final String predicate : currentStatements.keySet()) {
		    final List<String> list = currentStatements.get(predicate);
		    for (final String value : list) {
			try {
			    // A helper is built on initialPOK for every single value and adds one literal
			    // statement. A failure is logged and the remaining values are still written.
			    final JenaPoKHelper jph = new JenaPoKHelper(initialPOK);
			    jph.createLitStat(subject, predicate, value);
			} catch (final Exception e) {
			    this.logger.error("Failed to write Statement");
			    e.printStackTrace();
			}
		    }
		}
	    } else {
		this.logger.error("Subject merge not yet implemented");
	    }
	}
    }

}
