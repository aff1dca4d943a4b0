package com.intel.context.service;

import android.os.RemoteException;

/**
 * Class that implements the methods that a Context Source can use to send updates of context.
 *
 */
public class SourcePublisher {
	
	private ISourcePublisherBinder binder;
	
	SourcePublisher(ISourcePublisherBinder binder) {
		this.binder = binder;
	}
	
	/**
	 * Null arguments are rejected before any IPC. A RemoteException is dropped silently, so the
	 * caller never learns of a delivery failure.
	 */
	public void publishContextUpdate(DataSetIdent recInfo, Item it) {
		if (recInfo == null || it == null) {
			throw new IllegalArgumentException();
		}
		try {
			this.binder.PublishContextUpdate(recInfo, it);
		} catch (RemoteException e) {
			return;
		}
	}
		
}
