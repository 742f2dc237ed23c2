/*
 * Stand-in for Play services plus (com.google.android.gms.plus.model.people): PersonBuffer is the
 * list of people a People load delivers.
 */
package com.google.android.gms.plus.model.people;

import java.util.List;

public final class PersonBuffer {

	private final List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = people;
	}

	public int getCount() {
		return people.size();
	}

	public Person get(int position) {
		return people.get(position);
	}

	public void close() {
	}
}
