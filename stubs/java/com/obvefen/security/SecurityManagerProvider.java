/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.obvefen.security;

import java.util.Map;

import com.gauss.forms.user.Tenant;

public interface SecurityManagerProvider {

	String getName();

	boolean canProvide(String name);

	SecurityManager get(String name, Map<String, String> globals, Tenant tenant);
}
