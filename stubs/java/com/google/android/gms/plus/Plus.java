/*
 * Stand-in for Play services plus (com.google.android.gms.plus): the entry points of the Google+
 * API that the app's code uses. A GoogleApiClient never connects here, so there is no signed-in
 * person or account behind them.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public final class Plus {

	public static final Api API = new Api();

	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

	public static final People PeopleApi = new People();

	public static final Account AccountApi = new Account();

	private Plus() {
	}
}
