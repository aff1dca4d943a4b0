/*
 * Runs a native context source as a state provider. The constructor stores the library name, a
 * subscription tuple of identifier and options, and the name of a publisher class. start loads
 * that class by reflection, builds it around the framework publisher, and activates the native
 * library through the access layer. The data set identifier returned by activation is kept and
 * handed back on stop, so stop relies on a start that set it. The access layer can be injected;
 * otherwise a NativeLayerAccessWrapper is used.
 */
package com.intel.context.provider.cxx.cdf;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.context.exception.ContextProviderException;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.service.CFExceptionContainer;
import com.intel.context.service.DataSetIdent;
import com.intel.context.service.ISourcePublisher;
import com.intel.context.service.SubscriptionTuplet;

import java.io.File;
import java.lang.reflect.Constructor;

public class ProviderNativeContextSource implements IStateProvider
{  
	private static final String TAG = ProviderNativeContextSource.class.getName();
	private String mLibraryName;
	private SubscriptionTuplet  mTuple;
	private String mPublisherClassName;
	private ISourcePublisher mSourcePublisher;
	private DataSetIdent mDataSetIdent;
	/**
	 * Not null after construction, because a null argument is replaced by the default wrapper.
	 */
	private INativeLayerAccess mNativeAccessLayer = null ;
	
	public ProviderNativeContextSource (String libraryName, String identifier, String options, String publisherClassName)
	{
		this(libraryName, identifier, options, publisherClassName, null);
	}
	
	public ProviderNativeContextSource (String libraryName, String identifier, String options, String publisherClassName, INativeLayerAccess wrapper)
	{
		mTuple = new SubscriptionTuplet();
		mTuple.identifier = identifier;
		mTuple.options = options;
		mLibraryName 	  = libraryName;
		mPublisherClassName = publisherClassName;
		mNativeAccessLayer = wrapper;
		if (mNativeAccessLayer == null )
		{
			mNativeAccessLayer = new NativeLayerAccessWrapper();
		}
	}
	
	@Override
    public void start(Context context, IProviderPublisher publiser, Bundle options)
    			throws ContextProviderException
    {

		Class publisherClass; 
		try 
		{
			// The class must be loadable under its fully qualified name.
			publisherClass = Class.forName(mPublisherClassName);
		}
		catch (ClassNotFoundException e)
		{
			throw new ContextProviderException("java.lang.ClassNotFoundException: " + "inexistentclass");
		} 
    	
		
		Constructor ctor;
		try 
		{
			// The publisher class must declare a constructor taking one IProviderPublisher and
			// must implement ISourcePublisher. A missing constructor, a throwing constructor or a
			// failed cast all surface as ContextProviderException.
			ctor = publisherClass.getDeclaredConstructor(IProviderPublisher.class);
			Object object = ctor.newInstance(publiser);
			mSourcePublisher = (ISourcePublisher) object;
		} 
		catch (Exception e) 
		{
			throw new ContextProviderException(e.getMessage());
		}
		
		activateContext(context, mSourcePublisher);
    }

    /**
     * Deactivates the native context source.
     */
    @Override
    public void stop()
    {
        // Exceptions from deactivation are logged and not passed on to the caller.
        try 
        {
        	deactivateContext();
        } 
    	catch (ContextProviderException e)
    	{
    		Log.e(TAG, "Error Stopping native provider");
    	}
    	catch (Exception e)
    	{
    		Log.e(TAG, "Error Stopping native provider");
    	}
    }
    
    private void activateContext(Context ctx, ISourcePublisher publisher) throws ContextProviderException
    { 
    	CFExceptionContainer e = new CFExceptionContainer();

    	// The library is looked up in the app's private files directory. For a library named
    	// "libx.so", the path is that directory's absolute path plus "/libx.so".
    	String lib = ctx.getFilesDir().getAbsolutePath() + File.separator + mLibraryName;
    	mDataSetIdent = mNativeAccessLayer.activateContext(lib, mTuple, publisher, e);
    	// A null identifier signals failure, and the cause is taken from the container filled by
    	// the access layer.
    	if(mDataSetIdent == null)
    	{
    		throw new ContextProviderException(e.getE().getMessage());
    	}
    }

    private void deactivateContext()   throws ContextProviderException
    {   	
    	CFExceptionContainer e = new CFExceptionContainer();
    	// Uses the identifier kept from activation; on a false result the cause is read from the
    	// container.
    	if (mNativeAccessLayer.deactivateContext(mDataSetIdent, e) == false)
    	{
    		throw new ContextProviderException(e.getE().getMessage());
    	}
    }
}
