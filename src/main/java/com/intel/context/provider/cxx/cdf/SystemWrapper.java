package com.intel.context.provider.cxx.cdf;

/**
 * {@link ISystem} that loads libraries through {@link System#load(String)}.
 */
public class SystemWrapper implements ISystem
{
	@Override
	public void load(String absolutePath)
	{
		System.load(absolutePath);
	}
}
