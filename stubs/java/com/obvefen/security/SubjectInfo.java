/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.obvefen.security;

import java.util.Map;

public interface SubjectInfo {

	String getId();

	String getFirstName();

	String getLastName();

	String getEmail();

	String getReportsTo();

	Map<String, Object> getCustomProperties();
}
