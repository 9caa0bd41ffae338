/* Stand-in for the host platform's API, written from this plug-in's calls; the host provides the real one. */
package com.obvefen.security;

import java.util.List;

import javax.naming.NamingException;

public interface SubjectInfoProvider {

	SubjectInfo getSubjectInfo(String tenantId, String subjectId) throws NamingException, Exception;

	List<String> getAllRoles(String tenant, String filter) throws NamingException;

	List<String> getAllUserIds(String tenant, String filter) throws NamingException;

	List<String> getRolesForUser(String tenant, String userId) throws NamingException;

	List<String> getUserIdsForRole(String tenant, String role, String filter) throws NamingException;

	List<SubjectInfo> getSubjectInfosForRoles(String tenant, List<String> roles) throws NamingException, Exception;
}
