/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.gauss.forms.user.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.gauss.forms.user.LDAPConfiguration;
import com.gauss.forms.user.TLSAuthType;

/** The plain bean behind LDAPConfiguration. */
public class LDAPConfigurationImpl implements LDAPConfiguration {

	private String url;
	private String username;
	private String password;
	private String usersBase;
	private String groupsBase;
	private String userIdDisplayAttribute;
	private String groupIdDisplayAttribute;
	private boolean notifyParticipant;
	private String allGroupsFilter;
	private String allUsersFilter;
	private String userMemberOfAttribute;
	private String groupMemberAttribute;
	private String firstNameAttribute;
	private String lastNameAttribute;
	private String emailAttribute;
	private String managerAttribute;
	private final List<String> customAttribute = new ArrayList<String>();
	private boolean ignoreCase;
	private TLSAuthType tlsAuth;
	private boolean searchSubtree;
	private final Map<String, String> properties = new HashMap<String, String>();

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsersBase() {
		return usersBase;
	}

	public void setUsersBase(String usersBase) {
		this.usersBase = usersBase;
	}

	public String getGroupsBase() {
		return groupsBase;
	}

	public void setGroupsBase(String groupsBase) {
		this.groupsBase = groupsBase;
	}

	public String getUserIdDisplayAttribute() {
		return userIdDisplayAttribute;
	}

	public void setUserIdDisplayAttribute(String userIdDisplayAttribute) {
		this.userIdDisplayAttribute = userIdDisplayAttribute;
	}

	public String getGroupIdDisplayAttribute() {
		return groupIdDisplayAttribute;
	}

	public void setGroupIdDisplayAttribute(String groupIdDisplayAttribute) {
		this.groupIdDisplayAttribute = groupIdDisplayAttribute;
	}

	public boolean isNotifyParticipant() {
		return notifyParticipant;
	}

	public void setNotifyParticipant(boolean notifyParticipant) {
		this.notifyParticipant = notifyParticipant;
	}

	public String getAllGroupsFilter() {
		return allGroupsFilter;
	}

	public void setAllGroupsFilter(String allGroupsFilter) {
		this.allGroupsFilter = allGroupsFilter;
	}

	public String getAllUsersFilter() {
		return allUsersFilter;
	}

	public void setAllUsersFilter(String allUsersFilter) {
		this.allUsersFilter = allUsersFilter;
	}

	public String getUserMemberOfAttribute() {
		return userMemberOfAttribute;
	}

	public void setUserMemberOfAttribute(String userMemberOfAttribute) {
		this.userMemberOfAttribute = userMemberOfAttribute;
	}

	public String getGroupMemberAttribute() {
		return groupMemberAttribute;
	}

	public void setGroupMemberAttribute(String groupMemberAttribute) {
		this.groupMemberAttribute = groupMemberAttribute;
	}

	public String getFirstNameAttribute() {
		return firstNameAttribute;
	}

	public void setFirstNameAttribute(String firstNameAttribute) {
		this.firstNameAttribute = firstNameAttribute;
	}

	public String getLastNameAttribute() {
		return lastNameAttribute;
	}

	public void setLastNameAttribute(String lastNameAttribute) {
		this.lastNameAttribute = lastNameAttribute;
	}

	public String getEmailAttribute() {
		return emailAttribute;
	}

	public void setEmailAttribute(String emailAttribute) {
		this.emailAttribute = emailAttribute;
	}

	public String getManagerAttribute() {
		return managerAttribute;
	}

	public void setManagerAttribute(String managerAttribute) {
		this.managerAttribute = managerAttribute;
	}

	public List<String> getCustomAttribute() {
		return customAttribute;
	}

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public TLSAuthType getTlsAuth() {
		return tlsAuth;
	}

	public void setTlsAuth(TLSAuthType tlsAuth) {
		this.tlsAuth = tlsAuth;
	}

	public boolean isSetTlsAuth() {
		return tlsAuth != null;
	}

	public boolean isSearchSubtree() {
		return searchSubtree;
	}

	public Map<String, String> getProperties() {
		return properties;
	}
}
