package org.ow2.weblab.core.helper.impl;

import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Statement;
import org.ow2.weblab.core.model.Annotation;
import org.ow2.weblab.core.model.PieceOfKnowledge;

/**
 * Stand-in for the maker's class: reads the RDF/XML data of a piece of knowledge with Jena and
 * groups its statements by subject URI. A literal value is given as its lexical form, a resource
 * value as its URI; statements about blank nodes are left out.
 */
public class AdvancedSelector {

	private final boolean withResources;

	private boolean firstLevelOnly = false;

	/**
	 * @param withResources
	 *            Whether resource values are selected beside literal ones
	 */
	AdvancedSelector(final boolean withResources) {
		this.withResources = withResources;
	}

	/**
	 * @param limit
	 *            true to read the piece of knowledge's own data only, false to read that of the
	 *            annotations it carries too
	 */
	public void limitToFirstLevelAnnotation(final boolean limit) {
		this.firstLevelOnly = limit;
	}

	/**
	 * @param pok
	 *            {@link PieceOfKnowledge} to read
	 * @return Its statements, by subject URI
	 */
	public Statements searchFor(final PieceOfKnowledge pok) {
		final Statements result = new Statements();
		this.select(pok, result);
		return result;
	}

	private void select(final PieceOfKnowledge pok, final Statements result) {
		for (final Statement statement : JenaPoKHelper.readModel(pok).listStatements().toList()) {
			final RDFNode object = statement.getObject();
			if (!statement.getSubject().isURIResource()) {
				continue;
			}
			final String subject = statement.getSubject().getURI();
			final String predicate = statement.getPredicate().getURI();
			if (object.isLiteral()) {
				result.add(subject, predicate, object.asLiteral().getLexicalForm());
			} else if (this.withResources && object.isURIResource()) {
				result.add(subject, predicate, object.asResource().getURI());
			}
		}
		if (!this.firstLevelOnly) {
			for (final Annotation annotation : pok.getAnnotation()) {
				this.select(annotation, result);
			}
		}
	}
}
