/*
 * Serves directory-backed user and role queries and builds one subject per request, handing every
 * LDAP operation to a single LDAPDao created from the tenant id and configuration. createSubject
 * accepts a container principal unless told to ignore it, and marks that subject authenticated and
 * SSO. Otherwise it takes the id from the request attribute subject.id and leaves the subject
 * unauthenticated. When the configuration ignores case, the id is lower-cased and the subject
 * compares ids and roles without case. Each LDAPSubject keeps a reference back to this manager and
 * calls getSubjectInfo, authenticate and getRolesForUser through it during login and role checks.
 */
package com.obvefen.security.ldap;

import com.obvefen.security.Subject;
import com.obvefen.security.SubjectInfo;
import com.gauss.forms.user.LDAPConfiguration;
import com.gauss.forms.user.SecurityConfiguration;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPSecurityManager implements com.obvefen.security.SecurityManager, Constants {

	//Delegate handling of all LDAP operations to a LDAPDao.
	private LDAPDao dao = null;
	/**
	 * Copied from the configuration once; when it is set, createSubject lower-cases ids and passes
	 * the flag on to each subject it builds.
	 */
	private boolean ignoreCase;

	public static final Logger logger = LoggerFactory.getLogger("com.obvefen.security.obvefen.LDAPSecurityManager");

	/**
	 * Starts false and is what isSSO returns, which isLogoutSupported then inverts.
	 */
	private boolean enableSSO = false;

	public LDAPSecurityManager(String tenantId, LDAPConfiguration configuration) {
		dao = new LDAPDao(tenantId, configuration);
		this.ignoreCase = configuration.isIgnoreCase();
	}

	public void initialize(SecurityConfiguration configuration) {
	}
	
	@Override
	public boolean isContainerManaged() {
		return false;
	}

	@Override
	public boolean isReadOnly() {
		return false;
	}
	
	@Override
	public boolean isValid(HttpServletRequest request, Subject subject) {
		return true;
	}

	@Override
	public List<String> getRoles(String tenant) {
		logStart("getRoles, tenant: " + tenant);
		// The result is dereferenced for logging, so the DAO must return a list, possibly empty,
		// rather than null; the same holds for the other two role queries.
		List<String> l = dao.getAllGroups();
		logger.debug("Number of roles: " + l.size());
		logger.debug("Roles: " + l);
		logEnd("getRoles, tenant: " + tenant);
		return l;
	}
	
	@Override
	public List<String> getRoles(String tenant, String wildcard) {
		logStart("getRoles " + wildcard);
		List<String> l = dao.getGroupsStartingWith(wildcard);
		logger.debug("Number of roles: " + l.size());
		logger.debug("Roles: " + l);
		logEnd("getRoles " + wildcard);
		return l;
	}

	@Override
	public List<String> getRolesForUser(String tenant, String user) {
		logStart("getRolesForUser: " + user);
		List<String> l = dao.getUserGroups(user);
		logger.debug("Number of roles: " + l.size());
		logger.debug("Roles for user: " + l);
		logEnd("getRolesForUser: " + user);
		return l;
	}

	
	public Subject createSubject(String tenant, HttpServletRequest request) {
		return createSubject(tenant, request, false);
	}
	
	@Override
	public Subject createSubject(String tenant, HttpServletRequest request, boolean ignoreSSO) {
		logStart("Executing createSubject");

		LDAPSubject s = new LDAPSubject(tenant, this);
		Util.traceHttpRequest(request);

		// With ignoreSSO the principal is treated as absent, so the subject falls to the
		// request-attribute branch and stays unauthenticated even when the container has logged
		// the user in.
		Principal principal = ignoreSSO? null : request.getUserPrincipal();
		if (principal != null) {
			logger.debug("Found principal in the request");
			if (Util.valid(principal.getName())) {
				logger.debug("Principal Name: " + principal.getName());
			} else {
				logger.warn("Found principal but name is emty");
			}
		} else {
			logger.debug("No principal found");
		}
		
		logger.debug("Request 'subject.id' parameter: " + request.getParameter("subject.id"));
		
		if (principal != null && Util.valid(principal.getName())) {
			String pname = principal.getName();
			logger.debug("Found principal: " + pname);
			//is this a windows format name? If so, the expected format is domain\\user
			//If no domain, the expected format is just user
			s.setUserId(Util.removeWindowsDomainName(principal.getName()));
			// A container principal is taken as proof of login, so no password check happens on
			// this path.
			s.setAuthenticated(true);
			s.setSSO(true);
		} else {
			// The id comes from a request attribute and only has its domain part removed; the
			// subject stays unauthenticated, so no directory lookup follows.
			String u = (String) request.getAttribute("subject.id");
			if (u != null) {
				u = Util.removeObvefenDomainName(u);
			}
			s.setUserId(u);
			s.setAuthenticated(false);
		}

		// For example an id JDoe becomes jdoe; a null id stays null, but the subject still gets
		// ignoreCase for later comparisons.
		if (ignoreCase) {
			if (s.getUserId() != null) {
				s.setUserId(s.getUserId().toLowerCase());
				logger.debug("Ignore case is turned on. Making user id in the subject lower case." + s.getUserId());
			}
			s.setIgnoreCase(true);
		}
		
		// Only authenticated subjects are filled from the directory; setInfo then replaces the
		// user id with the id the directory returns, and a null lookup result leaves the subject
		// as built.
		if (s.isAuthenticated()) {
			setupSubject(s);
		}
		logger.debug("Created Subject:" + s);
		logEnd("Executing createSubject");
		return s;
	}

	private void setupSubject(LDAPSubject s) {
		logStart("setupSubject");
		SubjectInfo si = dao.getSubjectInfo(s.getId());
		s.setInfo(si);
		logEnd("setupSubject");
	}

	@Override
	public SubjectInfo getSubjectInfo(String tenant, String id) {
		SubjectInfo si = null;
		logStart("getSubjectInfo : "+id);
		// A null id returns null without contacting the directory.
		if (id != null) {
			si  = dao.getSubjectInfo(id);
		} 
		logger.debug("SubjectInfo:"+si);
		logEnd("getSubjectInfo : "+id);
		return si;
	}

	@Override
	public List<SubjectInfo> getSubjectInfosForRoles(String tenant, List<String> roles) {
		logStart("getSubjectInfosForRoles : "+ roles);
		List<SubjectInfo> l = null;
		// A null role list returns null, not an empty list; the ids are collected only to keep the
		// debug line short.
		if (roles != null) {
			l = dao.getSubjectInfosForGroups(roles);
			logger.debug("Number of Subjects: "+l.size());
			if (l.size() > 0) {
				ArrayList<String> ids = new ArrayList<String>();
				for(SubjectInfo s : l) {
					ids.add(s.getId());
				}
				logger.debug("SubjectsFound (showing just ids): " + ids);
			}
		} 
		logEnd("getSubjectInfosForRoles : "+ roles);
		return l;
	}
	
	@Override
	public List<String> getUsers(String tenant, String letter) {
		logStart("getUsers, expression: " + letter);
		List<String> l = dao.getUsersStartingWith(letter);
		logEnd("getUsers, expression: " + letter);
		return l;
	}

	@Override
	public List<String> getUsers(String tenant) {
		logStart("getUsers");
		List<String> l = dao.getAllUsers();
		logEnd("getUsers");
		return l;
	 }

	@Override
	public List<String> getUsersForRole(String tenant, String roleId) {
		logStart("getUsersForRole : " + roleId);
		List<String> l = null;
		// A null role id returns null rather than an empty list; the same holds for the filtered
		// variant below.
		if (roleId != null) {
			l = dao.getUsersInGroup(roleId);
		} 
		logEnd("getUsersForRole: "+roleId);
		return l;
	}

	@Override
	public List<String> getUsersForRole(String tenant, String roleId, String letter) {
		logStart("getUsersForRole : " + roleId + ";Initial Letter: " + letter);
		List<String> l = null;
		if (roleId != null) {
			l = dao.getUsersInGroupAndStartingWith (roleId, letter);
		} 
		logEnd("getUsersForRole: "+roleId + ";Initial Letter: " + letter);
		return l;
	}
	
	@Override
	public boolean isExtAuthenticated(String tenantId, HttpServletRequest request)
			throws ServletException {
		logStart("isExtAuthenticated");
		logger.debug("Checking if the user is already authenticated via SSO");
		boolean auth = false;
		String authType = request.getAuthType();
		logger.debug ("The http authorization type used is: " + authType);
		
		// True only when the auth type passes Util.valid, contains NTLM or Negotiate, and a
		// principal is present; for example Negotiate with a principal gives true, while BASIC
		// with a principal gives false.
		if (Util.valid(authType) && ((request.getAuthType()
				.contains("NTLM") || request
				.getAuthType().contains("Negotiate"))) && (request
				.getUserPrincipal() != null)) {			  
			auth = true;
		} 
		
		if (!auth) {
			//No principal, no auth token -> Authentication needed
			logger.debug("User is not authenticated via SSO");
		} else {
			logger.debug("Found a Principal and an authentication token in the request. User is authenticated via SSO");
		}
		logEnd("isExtAuthenticated");
		return auth;

	}

	@Override
	public boolean isPasswordResetSupported() {
		return false;
	}

	@Override
	public boolean authenticate(String user, String password) {		
		// Exceptions from the DAO propagate to the caller; LDAPSubject.doLogin turns them into
		// result code 3.
		return dao.authenticate(user, password);
	}
	
	@Override
	public void clearCache() {
	}

	@Override
	public void updateRoles(String tenant) {
		clearCache();
	}

	@Override
	public void updateUsers(String tenant) {
		clearCache();
	}

	@Override
	public boolean isSSO() {
		return enableSSO;
	}

    /**
     * The >>> and <<< prefixes mark entry and exit in debug output so nested calls can be matched
     * up.
     */
    private void logStart(String s) {
		logger.debug(">>> " + s);
	}
	
	private void logEnd(String s) {
		logger.debug("<<< " + s);
	}
	
	@Override
	public String getLoginHandlerUrl(String tenant) {
		return null;
	}

	@Override
	public String getLogoutHandlerUrl(String tenant) {
		return null;
	}
	
	@Override
	public boolean isLogoutSupported() {
		// Logout is reported as supported exactly when SSO is off.
		return !isSSO();
	}
	

}
