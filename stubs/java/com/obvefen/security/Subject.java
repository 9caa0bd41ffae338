/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.obvefen.security;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface Subject {

	String getId();

	String getFirstName();

	String getLastName();

	boolean hasRole(String roleIdentifier);

	boolean isAuthenticated();

	int login(String tenant, String user, String password);

	int loginAs(String tenant, String user);

	void logout();

	List<String> getRoles();

	int getMaxAttachmentSize();

	boolean isEnabled();

	byte[] getSignature() throws IOException;

	String getSignatureContentType() throws IOException;

	String getReportsTo();

	TaskNotification getTaskNotification();

	Map<String, Object> getCustomProperties();

	boolean isLoginAs();
}
