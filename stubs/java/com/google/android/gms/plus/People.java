/*
 * Stand-in for Play services plus (com.google.android.gms.plus): People, reached as
 * Plus.PeopleApi. No one is signed in here: there is no current person, and loading the visible
 * people ends with a SERVICE_MISSING status and an empty PersonBuffer.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Collections;

public final class People {

	public interface LoadPeopleResult extends Result {
		PersonBuffer getPersonBuffer();
	}

	People() {
	}

	public Person getCurrentPerson(GoogleApiClient client) {
		return null;
	}

	public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
		LoadPeopleResult result = new LoadPeopleResult() {
			@Override
			public Status getStatus() {
				return new Status(CommonStatusCodes.SERVICE_MISSING);
			}

			@Override
			public PersonBuffer getPersonBuffer() {
				return new PersonBuffer(Collections.<Person>emptyList());
			}
		};
		return new PendingResult<LoadPeopleResult>(result);
	}
}
