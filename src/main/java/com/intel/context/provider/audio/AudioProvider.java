/*
 * Starts audio context detection, trying the data-looper ClassificationProvider first and falling
 * back to AlternativeAudioProvider with the native classifier when the first one fails. The
 * provider that started is kept as the delegate, and stop() is forwarded to it.
 */
package com.intel.context.provider.audio;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.intel.aware.csp.datalooper.CSDKDataLooperFactory;
import com.intel.context.looper.ItemPublisherCallback;
import com.intel.context.exception.ContextProviderException;
import com.intel.context.item.ContextType;
import com.intel.context.provider.IProviderPublisher;
import com.intel.context.provider.IStateProvider;
import com.intel.context.provider.cxx.cdf.SystemWrapper;

public final class AudioProvider implements IStateProvider{
	private IStateProvider delegate = null;
	 
	/* (non-Javadoc)
	 * @see com.intel.context.provider.IStateProvider#start(android.content.Context, com.intel.context.provider.IProviderPublisher, android.os.Bundle)
	 */
	@Override
	public void start(final Context context, final IProviderPublisher publisher,
			final Bundle options) throws ContextProviderException {
		// The inner try turns a NoClassDefFoundError into a ContextProviderException and rethrows
		// provider errors. Both then reach the one outer catch that starts the fallback.
		try{
			try{			
				delegate = new ClassificationProvider(
						CSDKDataLooperFactory.get(),
						new ItemPublisherCallback(ContextType.AUDIO));
				
				delegate.start(context, publisher, options);
			} catch (NoClassDefFoundError e){
				Log.w("AudioProvider", "Main Provider - NoClassDefFoundError: " + e.getMessage());
				throw new ContextProviderException(e.getMessage());
			} catch (ContextProviderException e){
				Log.w("AudioProvider", "Main Provider - ContextProviderException: " + e.getMessage());
				throw e;
			}
		} catch (ContextProviderException e){
			// the main provider failed, fall back to the native classifier
			try{
				delegate = new AlternativeAudioProvider(new SystemWrapper());
				delegate.start(context, publisher, options);
			}
			catch (ContextProviderException ex){
				Log.w("AudioProvider", "Alternative Provider - ContextProviderException: " + ex.getMessage());
				throw ex;
			} catch (UnsatisfiedLinkError ex){
				Log.w("AudioProvider", "Alternative Provider - UnsatisfiedLinkError: " + ex.getMessage());
				throw new ContextProviderException(ex.getMessage());
			}
		} catch (IllegalArgumentException e){
			// Covers only the main-provider path; an IllegalArgumentException from the fallback
			// block is not caught here.
			throw new ContextProviderException(e.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.intel.context.provider.IStateProvider#stop()
	 */
	@Override
	public void stop() {		
		// If start() never assigned a delegate, the resulting NullPointerException is caught below
		// and only logged.
		try{
			delegate.stop();
			delegate = null;
		} catch (Exception e){
			Log.e("AudioProvider", "General Exception Stopping provider: " + e.getClass().getSimpleName());
		}
	}
}
