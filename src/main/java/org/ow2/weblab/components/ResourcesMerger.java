package org.ow2.weblab.components;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ow2.weblab.core.model.Resource;

/**
 * This class allows merging any XML Resources.
 * 
 */
public class ResourcesMerger {

	private static ResourcesMerger instance = null;
	private final Log logger = LogFactory.getLog(ResourcesMerger.class);
	
	private ResourcesMerger(){
		
	}
	
	/**
	 * Lazily creates the shared instance on the first call; every later call returns that same
	 * object.
	 */
	public static ResourcesMerger getInstance(){
		if (instance == null){
			instance = new ResourcesMerger();
		}
		return instance;
	}
	
	
    /**
     * This method is used to merge any XML Resources.
     *
     * The merge is delegated to a {@link WebLabMerger}.
     *
     * @param initialResource the resource the others are merged into
     * @param resourcesToMerge the resources to merge
     * @return the merged resource
     * @throws IllegalArgumentException if there is no initial resource or no resource to merge
     */
    public Resource merge(final Resource initialResource, final Resource... resourcesToMerge) {
        // The length is read before initialResource is checked, so a null varargs array throws
        // NullPointerException instead of IllegalArgumentException.
        if (resourcesToMerge.length == 0 || initialResource == null) {
            throw new IllegalArgumentException("No initial Resource or no Resource to merge");
        }

        final WebLabMerger merger = new WebLabMerger(this.logger);

        return merger.merge(initialResource, resourcesToMerge);
    }

    /**
     * List form of the varargs merge, with the same rules; a null list throws
     * NullPointerException.
     */
    public Resource merge(final Resource initialResource, final List<Resource> resourcesToMerge) {
        if (resourcesToMerge.isEmpty() || initialResource == null) {
            throw new IllegalArgumentException("No initial Resource or no Resource to merge");
        }

        final WebLabMerger merger = new WebLabMerger(this.logger);

        return merger.merge(initialResource, resourcesToMerge);
    }
}
