/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.obvefen.security;

public abstract class DefaultSubject implements Subject {

	private final String tenantId;
	private boolean anonymous = true;
	protected String email;

	public DefaultSubject(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public boolean isAnonymous() {
		return anonymous;
	}

	public void setAnonymous(boolean anonymous) {
		this.anonymous = anonymous;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
