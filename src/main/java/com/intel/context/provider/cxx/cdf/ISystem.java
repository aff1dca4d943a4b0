package com.intel.context.provider.cxx.cdf;

/**
 * Loads native libraries; lets providers that load one be run with another implementation.
 */
public interface ISystem
{
	void load(String absolutePath);
}
