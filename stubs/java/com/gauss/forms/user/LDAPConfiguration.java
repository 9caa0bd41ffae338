/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.gauss.forms.user;

import java.util.List;
import java.util.Map;

/** A tenant's LDAP settings. */
public interface LDAPConfiguration extends SecurityConfiguration {

	String getUrl();

	void setUrl(String url);

	String getUsername();

	void setUsername(String username);

	String getPassword();

	void setPassword(String password);

	String getUsersBase();

	void setUsersBase(String usersBase);

	String getGroupsBase();

	void setGroupsBase(String groupsBase);

	String getUserIdDisplayAttribute();

	void setUserIdDisplayAttribute(String userIdDisplayAttribute);

	String getGroupIdDisplayAttribute();

	void setGroupIdDisplayAttribute(String groupIdDisplayAttribute);

	boolean isNotifyParticipant();

	void setNotifyParticipant(boolean notifyParticipant);

	String getAllGroupsFilter();

	void setAllGroupsFilter(String allGroupsFilter);

	String getAllUsersFilter();

	void setAllUsersFilter(String allUsersFilter);

	String getUserMemberOfAttribute();

	void setUserMemberOfAttribute(String userMemberOfAttribute);

	String getGroupMemberAttribute();

	void setGroupMemberAttribute(String groupMemberAttribute);

	String getFirstNameAttribute();

	void setFirstNameAttribute(String firstNameAttribute);

	String getLastNameAttribute();

	void setLastNameAttribute(String lastNameAttribute);

	String getEmailAttribute();

	void setEmailAttribute(String emailAttribute);

	String getManagerAttribute();

	void setManagerAttribute(String managerAttribute);

	/** The custom attribute names, a live list. */
	List<String> getCustomAttribute();

	boolean isIgnoreCase();

	void setIgnoreCase(boolean ignoreCase);

	TLSAuthType getTlsAuth();

	void setTlsAuth(TLSAuthType tlsAuth);

	boolean isSetTlsAuth();

	boolean isSearchSubtree();

	/** Extra JNDI environment properties for the connection. */
	Map<String, String> getProperties();
}
