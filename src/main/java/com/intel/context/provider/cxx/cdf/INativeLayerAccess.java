package com.intel.context.provider.cxx.cdf;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.SubscriptionTuplet;

/**
 * Access to the native context framework layer, which runs the context sources of native libraries.
 */
public interface INativeLayerAccess
{
	/**
	 * Loads the context source library and activates it for the given subscription. Its items are
	 * published through the given publisher.
	 *
	 * @return the data set of the activation, or null on failure, with the cause in the container.
	 */
	DataSetIdent activateContext(String libPath, SubscriptionTuplet tuplet, ISourcePublisher publisher, CFExceptionContainer e);

	/**
	 * Deactivates the data set returned by activateContext.
	 *
	 * @return false on failure, with the cause in the container.
	 */
	boolean deactivateContext(DataSetIdent dataSet, CFExceptionContainer e);
}
