/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.gauss.forms.user;

public class Tenant {

	private final String id;
	private final Configuration configuration;

	/** A configuration of null means the tenant has no settings of its own. */
	public Tenant(String id, Configuration configuration) {
		this.id = id;
		this.configuration = configuration;
	}

	public String getId() {
		return id;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	/** The tenant's own settings. */
	public static class Configuration {

		private final SecurityConfiguration security;

		public Configuration(SecurityConfiguration security) {
			this.security = security;
		}

		public SecurityConfiguration getSecurity() {
			return security;
		}
	}
}
