/*
 * Represents one user's identity for a session: id, names, manager, enabled and login flags, plus
 * a lazily loaded role list. doLogin validates its input and returns at once for an already
 * authenticated matching id. Otherwise it looks the user up through the owning
 * LDAPSecurityManager, optionally checks the password, and then copies the directory record in
 * with setInfo. loginAs follows the same path without the password and raises the loginAs flag
 * afterwards. logout clears identity and cache and marks the subject anonymous.
 */
package com.obvefen.security.ldap;

import com.obvefen.security.DefaultSubject;
import com.obvefen.security.SubjectInfo;
import com.obvefen.security.TaskNotification;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPSubject extends DefaultSubject {

	/**
	 * Null means not loaded; getRoles fills it on first use, and both a successful login and
	 * logout set it back to null so the next call asks the directory again.
	 */
	List<String> rolesCache = null;
	private boolean authenticated = false;
	private LDAPSecurityManager ldapSec = null;
	private String userId;
	private String firstName;
	private String lastName;
	private String reportsTo;

	private boolean enabled = true;
	private boolean sso = false;
	private int maxAttachmentSize;
	private boolean ignoreCase = false;
	private TaskNotification taskNotification = TaskNotification.OFF;
	private SubjectInfo si;
	private boolean loginAs;

	public boolean isIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public static final Logger logger = LoggerFactory.getLogger("com.obvefen.security.obvefen.LDAPSubject");

	/**
	 * A null own id matches only a null argument; with ignoreCase set, JDoe and jdoe match.
	 */
	public boolean isIdEquivalent(String id) {
		if (getId() == null) {
			return (id == null);
		} 
		return ignoreCase?getId().equalsIgnoreCase(id):getId().equals(id);
		
	}
	
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
	
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public LDAPSubject(String tenantId, LDAPSecurityManager ldapSec) {
		super(tenantId);
		this.ldapSec = ldapSec;
	}

	@Override
	public String getId() {
		return userId;
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public boolean hasRole(String roleIdentifier) {
		List<String> roles = getRoles();
		if (roles != null) {
			// In the case-insensitive branch roleIdentifier is dereferenced, so it must not be
			// null there; the exact branch accepts null.
			if (!ignoreCase) {
				return roles.contains(roleIdentifier);
			} 
			for (String role : roles) {
				if (roleIdentifier.equalsIgnoreCase(role)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isAuthenticated() {
		return authenticated;
	}

	@Override
	public int login(String tenant, String user, String password) {
		return doLogin(tenant, user, password, true, true);
	}

	// Returns 0 on success, 1 for an unknown user or bad credentials, 3 when authentication failed with an error.
	protected int doLogin(String tenant, String user, String password, boolean checkPassword, boolean checkUser) {
		// Cleared first so a plain login ends with the flag false; the loginAs methods set it true
		// afterwards.
		loginAs = false;
		logger.info("Executing doLogin for user {}", user);
		// Checked only when assertions are enabled.
		assert(tenant.equals(getTenantId()));
		if (StringUtils.isEmpty(user)) {
			return 1;
		}
		
		if (checkPassword && StringUtils.isEmpty(password)) {
			return 1;
		}
		
		
		// An already authenticated subject returns success for the same user name without checking it
		// again; another user name is checked as a new login.
		if (isAuthenticated() && isIdEquivalent(user)) {
			logger.info("User " + user + "is already authenticated, skipping the authentication process.");
			return 0;
		}
	
		// An unknown user returns 1 before any password check, the same code as a wrong password.
		SubjectInfo si = ldapSec.getSubjectInfo(getTenantId(), user);
		if (si == null) {
			return 1;
		}
		
		if (checkPassword) {
			try {
				if (!ldapSec.authenticate(user, password)) {
					return 1;
				}
				// Any exception from the bind is logged and reported as 3 rather than thrown.
				authenticated = true;
			} catch (Exception e) {
				logger.error("", e);
				return 3;
			}
		}
		// Without a password check (loginAs), the user is marked authenticated only because the
		// user exists. The roles are loaded again for the user now logged in.
		rolesCache = null;
		// setInfo replaces names, email, manager and user id from the record and clears the
		// anonymous flag.
		setInfo(si);
		setAuthenticated(true);
		return 0;
	}
	
	@Override
	public int loginAs(String tenant, String user) {
		try {
			return loginAs(tenant, user, true);
		}
		finally {
			// Set in finally, so the flag is true after every loginAs call, whatever doLogin
			// returned.
			loginAs = true;
		}
	}
	
	public int loginAs(String tenant, String user, boolean checkUser) {
		try {
			return doLogin(tenant, user, null, false, checkUser);
		}
		finally {
			loginAs = true;
		}
	}
	
	@Override
	public void logout() {
		// Being anonymous makes isEnabled return true and toString print Anonymous subject, even
		// though enabled is cleared below.
		setAnonymous(true);
		authenticated = false;
		userId = null;
		firstName = null;
		lastName = null;
		enabled = false;
		rolesCache = null;
		loginAs = false;
	}

	
	@Override
	public List<String> getRoles()
	{
		if (rolesCache == null) {
			// Uses the current userId, which is null after logout.
			rolesCache = ldapSec.getRolesForUser(getTenantId(), userId);
		}
		return rolesCache;
	}

	@Override
	public int getMaxAttachmentSize() {
		// Throws IllegalStateException for an unauthenticated subject instead of returning a size.
		if (!isAuthenticated()) {
			throw new IllegalStateException("Not authenticated");
		}
		return maxAttachmentSize;
	}

	@Override
	public boolean isEnabled() {
		if (isAnonymous()) {
			return true;
		}
		return enabled;
	}

	@Override
	public byte[] getSignature() throws IOException {
		return null;
	}
	
	@Override
	public String getSignatureContentType() throws IOException {
		return null;
	}

	@Override
	public String toString() {
		if (isAnonymous()) {
			return "Anonymous subject";
		}

		// MessageFormat applies locale number formatting, so a size of 10000 prints as 10,000 in
		// an English locale; email is the inherited field filled through setEmail.
		return MessageFormat
				.format("UserId={0}:TenantId={1}:First Name={2}:Last Name={3}:Email={4}:enabled={5}:maxAttachmentSize={6}",
						userId, getTenantId(), firstName,
						lastName, email, enabled, maxAttachmentSize);
	}

	public boolean isSSO() {
		return sso;
	}

	public void setSSO(boolean sso) {
		this.sso = sso;
	}

	@Override
	public String getReportsTo() {
		// Only warns when no manager is configured; the value, possibly null or empty, is still
		// returned.
		if (!Util.valid(reportsTo)) {
			logger.warn("The manager for user " + userId + "is not configured in the LDAP server. This configuration needs to be made in the LDAP server");
		}
		return reportsTo;
	}

	public void setReportsTo(String reportsTo) {
		this.reportsTo = reportsTo;
	}

	@Override
	public TaskNotification getTaskNotification() {
		return taskNotification;
	}

	public SubjectInfo getInfo() {
		return si;
	}

	public void setInfo(SubjectInfo si) {
		// A null record is ignored and leaves every field unchanged.
		if (si == null) {
			return;
		}
		setFirstName(si.getFirstName());
		setLastName(si.getLastName());
		setEmail(si.getEmail());
		setEnabled(true);
		setAnonymous(false);
		setReportsTo(si.getReportsTo());
		setUserId(si.getId());
		this.si = si;
	}

	@Override
	public Map<String, Object> getCustomProperties() {
		// Null until a record has been set through setInfo.
		if(si == null) {
			return null;
		}
		return si.getCustomProperties();
		
	}

	@Override
	public final boolean isLoginAs() {
		return loginAs;
	}
}
