/*
 * Stand-in for Play services plus (com.google.android.gms.plus): Account, reached as
 * Plus.AccountApi. No account is ever signed in here: there is none to clear or name, and a
 * revoke ends with a SERVICE_MISSING status.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class Account {

	Account() {
	}

	public void clearDefaultAccount(GoogleApiClient client) {
	}

	public String getAccountName(GoogleApiClient client) {
		return null;
	}

	public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
		client.disconnect();
		return new PendingResult<Status>(new Status(CommonStatusCodes.SERVICE_MISSING));
	}
}
