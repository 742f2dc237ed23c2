/*
 * Stand-in for Play services plus (com.google.android.gms.plus.model.people): the Person a
 * Google+ profile is read from. Nothing here ever produces one (no one is signed in).
 */
package com.google.android.gms.plus.model.people;

public interface Person {

	interface Image {
		String getUrl();
	}

	String getDisplayName();

	Image getImage();

	String getUrl();

	int getGender();
}
