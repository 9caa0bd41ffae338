/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.obvefen.security;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public interface SecurityManager {

	boolean isContainerManaged();

	boolean isReadOnly();

	boolean isValid(HttpServletRequest request, Subject subject);

	List<String> getRoles(String tenant);

	List<String> getRoles(String tenant, String wildcard);

	List<String> getRolesForUser(String tenant, String user);

	Subject createSubject(String tenant, HttpServletRequest request, boolean ignoreSSO);

	SubjectInfo getSubjectInfo(String tenant, String id);

	List<SubjectInfo> getSubjectInfosForRoles(String tenant, List<String> roles);

	List<String> getUsers(String tenant, String letter);

	List<String> getUsers(String tenant);

	List<String> getUsersForRole(String tenant, String roleId);

	List<String> getUsersForRole(String tenant, String roleId, String letter);

	boolean isExtAuthenticated(String tenantId, HttpServletRequest request) throws ServletException;

	boolean isPasswordResetSupported();

	boolean authenticate(String user, String password);

	void clearCache();

	void updateRoles(String tenant);

	void updateUsers(String tenant);

	boolean isSSO();

	String getLoginHandlerUrl(String tenant);

	String getLogoutHandlerUrl(String tenant);

	boolean isLogoutSupported();
}
