/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.gauss.forms.user;

/** A tenant's security settings. */
public interface SecurityConfiguration {
}
