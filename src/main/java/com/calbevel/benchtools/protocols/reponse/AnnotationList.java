/*
 * Gson target for a reply holding annotations and mixtures lists.
 */
package com.calbevel.benchtools.protocols.reponse;

import java.util.List;

public class AnnotationList {
	public List<Annotation> annotations;
	public List<Mixtures> mixtures;
}
