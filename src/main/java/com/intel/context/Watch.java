package com.intel.context;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.intel.aware.awareservice.client.AwareClientUtils;
import com.intel.common.Settings;
import com.intel.context.exception.ContextException;
import com.intel.context.exception.RestException;
import com.intel.context.item.ContextType;
import com.intel.context.item.Item;
import com.intel.context.statemanager.itemhelpers.ItemHelper;
import com.intel.context.timer.AlarmTimer;
import com.intel.context.timer.ExpiryCallback;
import com.intel.context.timer.TimerException;
import com.intel.context.watch.Callback;
import com.intel.internal.communication.IRestService;
import com.intel.internal.communication.IRestServiceFactory;
import com.intel.internal.communication.RestServiceFactory;
import com.intel.internal.communication.ServiceResponse;
import com.intel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers a watch with the watch service, then polls its "/newitems" resource on a repeating
 * alarm and hands each response to the handler, which calls the callback.
 */
public final class Watch {

	 private AlarmTimer timer;
	/** Watch ID */
	private String   watchId;
	/** Context type to be requested */
	private ContextType contextType;
	/** Owner to be requested */
	private String	owner;
	/** Provider to be requested */
	private String  provider;
	/** Watch request interval in milliseconds */
	private Integer interval = -1;
	/** REST service factory */
	IRestServiceFactory restFactory;
	/** Local handle for callback */
	CustomHandler handler;

	/**
	 * The Handler binds to the Looper of the constructing thread, so construct a Watch on a thread
	 * that has one; callbacks then run on that thread.
	 */
	public Watch() {
		handler = new CustomHandler();
		restFactory = new RestServiceFactory();
	}

	/**
	 * Get watch ID.
	 * 
	 * @return The watch ID.
	 */
	
	public final String getId() {
		return watchId;
	}
	
	/**
	 * Get watch context type.
	 * 
	 * @return The watch context type.
	 */
	
	public final ContextType getContextType() {
		return contextType;
	}

	/**
	 * Set watch context type.
	 * 
	 * @param contextType
	 *            The watch context type.
	 */
	
	public final void setContextType(ContextType contextType) {
		this.contextType = contextType;
	}

	/**
	 * Get watch owner.
	 * 
	 * @return The watch owner.
	 */
	
	public final String getOwner() {
		return owner;
	}

	/**
	 * Set watch owner.
	 * 
	 * @param owner
	 *            The watch owner.
	 */
	
	public final void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Get watch provider.
	 * 
	 * @return The watch provider.
	 */
	
	public final String getProvider() {
		return provider;
	}
	
	/**
	 * Set watch provider.
	 * 
	 * @param provider
	 *            The watch provider.
	 */
	
	public final void setProvider(String provider) {
		this.provider = provider;
	}

	/**
	 * Get watch interval.
	 * 
	 * @return The watch interval.
	 */	
	
	public final int getInterval() {
		return interval;
	}

	/**
	 * Set watch interval.
	 * 
	 * @param interval
	 *            The watch interval.
	 */
	
	public final void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * Activate watch listener. <br>
	 * 
	 * @param callback
	 *            The callback that will receive periodic updates.
	 */
	
	public final void activate(Context context, Callback callback)
			throws ContextException {
		// The callback is stored before validation, so it stays set even when activate throws.
		handler.setCallback(callback);

		if (this.interval != null) {
			// The field starts at -1, so setInterval must be given a positive value before
			// activate.
			if (this.interval <= 0) {
				throw new ContextException(
						"Invalid parameter. 'interval' is required field, stating a positive value.");
			}
		}
		try {
			
			IRestService rest;			
				rest = restFactory.create(Settings.getWatchServiceUrl());
				
			rest.addHeader("authorization", "");
			rest.addHeader("Content-Type", "application/json");

			JSONObject jsonWatchParam = new JSONObject();
			if (contextType != null) {
				jsonWatchParam.put("contextType", contextType);
			}
			if (owner != null) {
				jsonWatchParam.put("owner", owner);
			}
			if (provider != null) {
				jsonWatchParam.put("provider", provider);
			}
			
			JSONObject jsonParam = new JSONObject();
			jsonParam.put("data", jsonWatchParam);

			rest.setObject(jsonParam.toString());

			ServiceResponse response = rest
					.executeResponse(2);
			// The watch ID and the timer are only set up on 201; any other status goes to
			// Utils.errorMessage and nothing is polled.
			if (response.getResponseCode() != 201) {
				Utils.errorMessage(response);
			} else {
				JSONObject json = response.getJson();

				// deactivate deletes the watch by this ID, so it stays null until an activation
				// succeeds.
				watchId = json.getJSONObject("data").getString("id");

				timer = new AlarmTimer(context);
				try {
					// The interval is in milliseconds but the timer takes whole seconds,
					// truncated but at least 1: 1500 gives 1 and 999 gives 1.
					timer.startRepeating(Math.max(1, getInterval() / 1000), new ExpiryCallback() {

						@Override
						public void onExpired(){
							// Every expiry starts its own thread, so a poll slower than the
							// interval overlaps the next one.
							Thread t = new Thread() {
								public void run() {
									IRestService rest = restFactory
											.create(Settings.getWatchServiceUrl()
													+ "/newitems");
									rest.addHeader("Authorization", "");
									try {
										ServiceResponse response = rest
												.executeResponse(1);
										// The raw response is posted; status and body are checked
										// only in handleMessage, on the handler's thread.
										Message msg = new Message();
										msg.obj = response;
										handler.sendMessage(msg);
									} catch (Exception e) {
										
										// A failed poll is only logged by exception class name;
										// the callback is not told.
										String exceptionName = e.getClass()
												.getSimpleName();
										AwareClientUtils.logError(exceptionName);
									}
								}
							};
							t.start();
						}
					});
				} catch (TimerException te) {
					throw new ContextException("Error setting watch timer." , te);
				}
			}

		} catch (RestException e) {
			throw new ContextException(e);
		} catch (Exception e) {
			throw new ContextException("Error trying to activate the watch." , e);
		}
	}

	/**
	 * Deactivate watch listener.<br>
	 * In order to start listening again, it is mandatory to call method
	 * {@link #activate(Context, Callback)} again.
	 */	
	public final void deactivate(Context context) throws ContextException {		
		// The timer is cancelled before the server-side delete so no poll runs against a removed
		// watch. timer is null if activate never reached a 201.
		try {
			if(timer != null){
			timer.cancel();
			}
		} catch (Exception e) {
			throw new ContextException("Error trying to deactivate the watch." , e);
		}
		
		try {
			IRestService rest;
				rest = restFactory.create(Settings.getWatchServiceUrl(), watchId);

			rest.addHeader("authorization", "");

			ServiceResponse response = rest
					.executeResponse(4);
			// Success here is 204; other statuses go to Utils.errorMessage.
			if (response.getResponseCode() != 204) {
				Utils.errorMessage(response);
			}
		} catch (RestException e) {
			throw new ContextException(e);
		} catch (Exception e) {
			throw new ContextException("Error trying to deactivate the watch." , e);
		}
	}

	/**
	 * Custom handler for async handling.
	 */
	
	static class CustomHandler extends Handler {
		private com.intel.context.watch.Callback callback;

		public void setCallback(com.intel.context.watch.Callback callback) {
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message inputMessage) {
			try {
				ServiceResponse response = (ServiceResponse) inputMessage.obj;
				// Only 200 is handled; other statuses are dropped without notice.
				if (response.getResponseCode() == 200) {
					List<Item> states = new ArrayList<Item>();
					JSONObject json = response.getJson();					
					JSONArray jsonArray = json.getJSONObject("data").getJSONArray("items");

					// An empty item list does not call the callback.
					if (jsonArray.length() > 0) {

						for (int i = 0; i < jsonArray.length(); i++) {

							Item state = ItemHelper.fromHistorical(jsonArray.getJSONObject(i).toString());
							states.add(state);
						}

						callback.onNotification(states);
					}
				} 
			} catch (Exception e) {
				// Any failure, including one thrown by the callback, is only logged by class name.
				String exceptionName = e.getClass().getSimpleName();
				AwareClientUtils.logError(exceptionName);
			}
		}
	}

}
