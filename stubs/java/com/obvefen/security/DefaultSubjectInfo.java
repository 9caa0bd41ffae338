/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.obvefen.security;

import java.util.HashMap;
import java.util.Map;

public class DefaultSubjectInfo implements SubjectInfo {

	private final String tenantId;
	private final String id;
	private String firstName;
	private String lastName;
	private String email;
	private String reportsTo;
	private boolean taskNotification;
	private final Map<String, Object> customProperties = new HashMap<String, Object>();

	public DefaultSubjectInfo(String tenantId, String id) {
		this.tenantId = tenantId;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getReportsTo() {
		return reportsTo;
	}

	public void setReportsTo(String reportsTo) {
		this.reportsTo = reportsTo;
	}

	public void setTaskNotification(boolean taskNotification) {
		this.taskNotification = taskNotification;
	}

	public Map<String, Object> getCustomProperties() {
		return customProperties;
	}

	public void addCustomProperty(String name, Object value) {
		customProperties.put(name, value);
	}
}
