package com.intel.context.auth.account;

import android.accounts.AccountManager;
import android.content.Context;

/**
 * Obtains the AccountManager for the given context.
 */
public final class AccountManagerProvider {

	/**
	 * Constructor
	 * @param context App context
	 */
	public AccountManagerProvider(Context context) {
		
		AccountManager.get(context);
	}

}
