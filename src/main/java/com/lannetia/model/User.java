/*
 * The ID is fixed at construction; there is no setter.
 */
package com.lannetia.model;

/** The logged-in user; its ID is the band's, e.g. "HD011...". */
public class User {
	private String ID;

	public User(String ID) {
		this.ID = ID;
	}

	public String getID() {
		return ID;
	}
}
