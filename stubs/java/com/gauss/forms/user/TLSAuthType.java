/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.gauss.forms.user;

public enum TLSAuthType {
	SIMPLE;

	/** The type of the given name, or null for an unknown name. */
	public static TLSAuthType get(String name) {
		for (TLSAuthType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
