package com.drateto.securities.object;

/** The logged-in session: the user's id and the securities tag ("G:" + code) of the login. */
public class SessionInfo {
	public String securitiesTag = "";
	private String id = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
