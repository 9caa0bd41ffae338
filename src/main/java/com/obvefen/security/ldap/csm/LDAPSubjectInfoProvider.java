/*
 * Answers subject, role and user-id queries by delegating to an LDAPDao built once from a tenant
 * id and LDAP configuration, with roles served by the DAO's group lookups. Each method first
 * checks its arguments: a null tenant returns null or an empty list without querying the DAO, and
 * a null filter selects the unfiltered DAO call. The per-call tenant is only checked for null and
 * is not passed on.
 */
package com.obvefen.security.ldap.csm;

import com.obvefen.security.SubjectInfo;
import com.obvefen.security.SubjectInfoProvider;
import com.obvefen.security.ldap.LDAPDao;
import com.gauss.forms.user.LDAPConfiguration;

import java.util.Collections;
import java.util.List;

import javax.naming.NamingException;

public class LDAPSubjectInfoProvider implements SubjectInfoProvider {
	/**
	 * Created in the constructor and used by every query; it holds the tenant and configuration
	 * given there.
	 */
	private LDAPDao dao;
	
	public LDAPSubjectInfoProvider(String tenantId, LDAPConfiguration config) {
		dao = new LDAPDao(tenantId, config);
	}

	@Override
	public SubjectInfo getSubjectInfo(String tenantId, String subjectId) throws NamingException, Exception {
		if(tenantId==null) {
			return null;
		}
		if(subjectId==null) {
			return null;
		}
		return dao.getSubjectInfo(subjectId);
	}

    @Override
    public List<String> getAllRoles(String tenant, String filter) throws NamingException {
		if (tenant == null) {
			return Collections.emptyList();
		}
		// A null filter lists every group; any other filter, even an empty one, goes to the prefix
		// lookup.
		if(filter == null) {
			return dao.getAllGroups();
		}
		
		return dao.getGroupsStartingWith(filter);
	}

	@Override
	public List<String> getAllUserIds(String tenant, String filter) throws NamingException {
		if (tenant == null) {
			return Collections.emptyList();
		}
		if(filter == null) {
			return dao.getAllUsers();
		}
		return dao.getUsersStartingWith(filter);
	}

	@Override
	public List<String> getRolesForUser(String tenant, String userId) throws NamingException {
		if (tenant == null) {
			return Collections.emptyList();
		}
		
		if (userId == null) {
			return Collections.emptyList();
		}
		return dao.getUserGroups(userId);
	}

	@Override
	public List<String> getUserIdsForRole(String tenant, String role, String filter) throws NamingException {
		if (tenant == null) {
			return Collections.emptyList();
		}
		if (role == null) {
			return Collections.emptyList();
		}
		// With a filter, only members of the role whose ids start with it are returned.
		if (filter == null) {
			return dao.getUsersInGroup(role);
		}
		return dao.getUsersInGroupAndStartingWith(role, filter);
	}

	@Override
	public  List<SubjectInfo> getSubjectInfosForRoles(String tenant, List<String> roles)
			throws NamingException, Exception {
		if(tenant==null) {
			return Collections.emptyList();
		}
		
		// The roles list is passed on as it is, null included; unlike the other methods, there is
		// no null shortcut for it here.
		return dao.getSubjectInfosForGroups(roles);
	}
}
