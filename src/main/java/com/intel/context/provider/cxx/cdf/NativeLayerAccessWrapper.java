/*
 * Forwards each INativeLayerAccess call unchanged to the matching static native method of
 * NativeLayerAccess, so that callers depend only on the interface and can be given another
 * implementation.
 */
package com.intel.context.provider.cxx.cdf;

import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.SubscriptionTuplet;

/**
 * {@link INativeLayerAccess} backed by the static native methods of {@link NativeLayerAccess}.
 */
public class NativeLayerAccessWrapper implements INativeLayerAccess
{
	@Override
	public DataSetIdent activateContext(String libPath, SubscriptionTuplet tuplet, ISourcePublisher publisher, CFExceptionContainer e)
	{
		return NativeLayerAccess.activateContext(libPath, tuplet, publisher, e);
	}

	@Override
	public boolean deactivateContext(DataSetIdent dataSet, CFExceptionContainer e)
	{
		return NativeLayerAccess.deactivateContext(dataSet, e);
	}
}
