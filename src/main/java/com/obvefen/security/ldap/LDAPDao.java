/*
 * Wraps one tenant's LDAP configuration in a Spring LdapTemplate and answers directory queries for
 * groups, users, memberships and user details, and checks passwords. The constructor validates the
 * configuration, builds the context source and template, and fixes the search scope once. Each
 * query joins the configured base filter with an equality or prefix clause and maps the results
 * through an inner mapper. Group membership is resolved either through a user attribute holding
 * the group DN or through the group's member DNs reduced to cn values. A lookup that finds several
 * entries keeps only the first.
 */
package com.obvefen.security.ldap;

import com.obvefen.security.DefaultSubjectInfo;
import com.obvefen.security.SubjectInfo;
import com.gauss.forms.user.LDAPConfiguration;
import com.gauss.forms.user.TLSAuthType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.AuthenticatedLdapEntryContextCallback;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.LdapEntryIdentification;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.ldap.core.support.DefaultTlsDirContextAuthenticationStrategy;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.filter.AndFilter;
import org.springframework.ldap.filter.EqualsFilter;
import org.springframework.ldap.filter.Filter;
import org.springframework.ldap.filter.HardcodedFilter;
import org.springframework.ldap.filter.LikeFilter;
import org.springframework.ldap.filter.OrFilter;
import org.springframework.ldap.support.LdapUtils;

public class LDAPDao {

	private static final Logger logger = LoggerFactory.getLogger(LDAPDao.class);
	/**
	 * Copied into every SubjectInfo this DAO builds, so each result carries its tenant.
	 */
	private String tenantId;

	private LDAPConfiguration config = null;

	private LdapTemplate ldapTemplate = null;
	/**
	 * Fixed at construction: subtree when the configuration asks for it, otherwise only the base's
	 * direct children.
	 */
	private int searchScope;
	
	public LDAPDao(String tenantId, LDAPConfiguration configuration) {
		this.tenantId = tenantId;
		// The validator does all its checks in its constructor and the instance is then dropped.
		// It throws IllegalArgumentException before any connection setup runs.
		new ConfigValidator(configuration);
		this.config = configuration;
		
		LdapContextSource contextSource = new LdapContextSource();
		contextSource.setUrl(config.getUrl());
		contextSource.setUserDn(config.getUsername());
		contextSource.setPassword(config.getPassword());
		Map<String, Object> env = new HashMap<String, Object>();
        // These two are defaults: referrals are followed and a connect times out after 5000 ms.
        // Because putAll runs afterwards, a configuration property with the same key overrides
        // them.
        env.put("java.naming.referral", "follow");
        env.put("com.sun.jndi.ldap.connect.timeout", "5000");
        env.putAll(config.getProperties());
        contextSource.setBaseEnvironmentProperties(env);
        // Only the SIMPLE TLS type switches to the StartTLS strategy; any other value keeps the
        // default one. The validator already rejects an ldaps URL when TLS is set.
        if (config.isSetTlsAuth()) {
        	 if (config.getTlsAuth() == TLSAuthType.SIMPLE) {
				 contextSource.setAuthenticationStrategy(new DefaultTlsDirContextAuthenticationStrategy());
        	 }
        }
        // Must run after every setter above, because the context source builds its environment
        // from them; this object is not managed by a container, so the call is made by hand.
        contextSource.afterPropertiesSet();
		ldapTemplate = new LdapTemplate(contextSource);
		// Makes searches return the entries already found instead of failing when the server
		// answers with a partial-result exception.
		ldapTemplate.setIgnorePartialResultException(true);
		searchScope = config.isSearchSubtree() ? SearchControls.SUBTREE_SCOPE
				: SearchControls.ONELEVEL_SCOPE;
	}
	
	/**
	 * Opening a read-only context binds with the configured name and password, so a bad URL or bad
	 * credentials surface as an exception here; the context is closed at once.
	 */
	public void testConnection()  {
    	LdapUtils.closeContext(ldapTemplate.getContextSource().getReadOnlyContext());
    }
	
	public List<String> getAllGroups() {
		List<String> result = ldapTemplate.search(config.getGroupsBase(),
				config.getAllGroupsFilter(), searchScope,
				new GroupDisplayIdAttributeMapper());
		// Group entries without the display attribute map to null and are dropped here. The sort
		// is natural String order, which is case-sensitive.
		result.removeIf(Objects::isNull);
		Collections.sort(result);
		return result;
	}
	public List<String> getGroupsStartingWith(String letter) {
		AndFilter filter = new AndFilter();
		filter.and(new HardcodedFilter(config.getAllGroupsFilter()));
		// The prefix is encoded as a wildcard match; with display attribute cn and prefix "ad",
		// the clause is (cn=ad*).
		filter.and(new LikeFilter(config.getGroupIdDisplayAttribute(), letter+'*'));
		List<String> result = ldapTemplate.search(config.getGroupsBase(),
				filter.encode(), searchScope,
				new GroupDisplayIdAttributeMapper());
		Collections.sort(result);
		return result;
	}

	/**
	 * A blank user returns an empty list without contacting the directory. Otherwise the user's
	 * full DN is found first and then matched against the group member attribute.
	 */
	public List<String> getUserGroups(String user) {
		if (StringUtils.isBlank(user)) {
			return Collections.emptyList();
		}
		String dn = getUserDn(user);
		logger.info("Retrieving groups for user dn: {}", dn);
		AndFilter filter = new AndFilter();
		filter.and(new HardcodedFilter(config.getAllGroupsFilter()));
		filter.and(new EqualsFilter(config.getGroupMemberAttribute(), dn));
		List<String> result = ldapTemplate.search(config.getGroupsBase(),
				filter.encode(), searchScope,
				new GroupDisplayIdAttributeMapper());
		result.removeIf(Objects::isNull);
		Collections.sort(result);
		return result;
	}

	/**
	 * Returns the DN of the first user entry whose display id matches, or null when none does.
	 */
	private String getUserDn(String userDisplayId) {
		logger.info("Executing getUser():" + userDisplayId);
		return getOne(ldapTemplate.search(config.getUsersBase(),
				userFilter(userDisplayId).encode(),
				searchScope,
				new DnAttributeContextMapper())); 
	}

	/**
	 * Shared by user DN lookup, subject lookup and authentication, so all three identify a user
	 * the same way.
	 */
	private AndFilter userFilter(String userDisplayId) {
		AndFilter filter = new AndFilter();
		filter.and(new HardcodedFilter(config.getAllUsersFilter()));
		filter.and(new EqualsFilter(config.getUserIdDisplayAttribute(), userDisplayId));
		return filter;
	}

	public List<String> getAllUsers() {
		List<String> result = ldapTemplate.search(config.getUsersBase(),
				config.getAllUsersFilter(), searchScope,
				new UserDisplayIdAttributeMapper());
		Collections.sort(result);
		return result;
	}
	
	public List<String> getUsersStartingWith(String letter) {
		AndFilter filter = new AndFilter();
		filter.and(new HardcodedFilter(config.getAllUsersFilter()));
		filter.and(new LikeFilter(config.getUserIdDisplayAttribute(), letter+'*'));
		List<String> result = ldapTemplate.search(config.getUsersBase(), filter.encode(), searchScope,
				new UserDisplayIdAttributeMapper());
		Collections.sort(result);
		return result;
	}
	
	public List<String> getUsersInGroup(String group) {
		// A null prefix adds no prefix clause, so every member of the group is returned.
		return getUsersInGroupAndStartingWith(group, null);		
	}
	
	
	public List<String> getUsersInGroupAndStartingWith(String group, String prefix) {
		Filter filter = filterUsersInGroupAndStartingWith(group, prefix);
		// A null filter means the group was not found or no member passed the prefix test, so no
		// search is made.
		if (filter == null) {
			return Collections.emptyList();
		}
		List<String> result = ldapTemplate.search(config.getUsersBase(), filter.encode(), searchScope,
				new UserDisplayIdAttributeMapper());
		Collections.sort(result);
		return result;
	}

	private Filter filterUsersInGroupAndStartingWith(String group, String prefix) {
		// The user memberOf attribute is preferred when both are set. For group "Sales" with DN
		// cn=Sales,ou=groups and prefix "j", users must match the base filter, carry
		// memberOf=cn=Sales,ou=groups and have a display id starting with j.
		if (!StringUtils.isBlank(config.getUserMemberOfAttribute())) {
			String groupDn = getGroupDn(group);
			if (groupDn == null) {
				return null;
			}
			AndFilter filter = new AndFilter();
			filter.and(new HardcodedFilter(config.getAllUsersFilter()));
			filter.and(new EqualsFilter(config.getUserMemberOfAttribute(), groupDn));
			if (!StringUtils.isBlank(prefix))
				filter.and(new LikeFilter(config.getUserIdDisplayAttribute(), prefix+'*'));
			return filter;
		} else if (!StringUtils.isBlank(config.getGroupMemberAttribute())) {
			// Reads the member attribute of the first matching group. A group without that
			// attribute gives an empty list, which leaves search false and returns null.
			List<String> membersDNs = getOne(ldapTemplate.search(
					config.getGroupsBase(), groupFilter(group).encode(),
					searchScope, new GroupMemberDNsContextMapper()));
			if (membersDNs == null) {
				return null;
			}
		    // build a "filter" for member(s) with cn=prefix*
		    OrFilter filter = new OrFilter();
		    boolean search = false;
		    // Each member DN is reduced to its own cn, so users are found by cn under the users
		    // base, not by full DN. Members cn=Bob,ou=people and cn=Ann,ou=people with prefix "B"
		    // match only Bob.
		    for (String memberDN : membersDNs) {
		    	Filter cn = cnfilter(getCn(memberDN), prefix);
		    	if (cn != null) {
		    		search = true;
		    		filter.or(cn);
		    	}
		    }
		    return search ? filter : null;
		    
		} else {
			// The constructor's validator rejects this configuration, so this path is reached only
			// if the configuration is changed afterwards.
			throw new IllegalStateException(
		    	"One of 'User Member Of' and 'Group Member' attributes must be defined.");
		}
	}
	
	/**
	 * The prefix test is case-sensitive and compares the raw cn value. For example, a member
	 * "cn=Bob,ou=people" gives the filter "(cn=Bob)" only when the prefix is blank or matches the
	 * start of "Bob".
	 */
	private Filter cnfilter(Rdn cn, String prefix) {
		if (StringUtils.isBlank(prefix)) {
			return new EqualsFilter(cn.getType(), (String) cn.getValue());
		} else if (!((String) cn.getValue()).startsWith(prefix)) {
			return null;
		} else {
			return new EqualsFilter(cn.getType(), (String) cn.getValue());
		}
	}
	
	/**
	 * Returns the cn RDN nearest the leaf, the member's own cn rather than a container's.
	 * A DN that cannot be parsed or has no cn throws IllegalStateException.
	 */
	private Rdn getCn(String dn) {
		LdapName name;
		try {
			name = new LdapName(dn);
		} catch (InvalidNameException e) {
			throw new IllegalStateException(e);
		}
		// LdapName puts the root-most RDN at index 0, so the loop walks down from the highest
		// index. In cn=Bob,ou=people,dc=ex the leaf cn=Bob sits at index 2.
		for (int i = name.size() - 1; i >= 0; i--) {
			Rdn rdn = name.getRdn(i);
			if ("cn".equalsIgnoreCase(rdn.getType())) {
				return rdn;
			}
		}
		throw new IllegalStateException("No cn attribute found in dn: " + dn);
	}

	/**
	 * Returns the full DN of the first group whose display id matches, or null.
	 */
	private String getGroupDn(String group) {
		return getOne(ldapTemplate.search(config.getGroupsBase(),
				groupFilter(group).encode(), searchScope,
				new DnAttributeContextMapper()));
	}

	private AndFilter groupFilter(String group) {
		AndFilter filter = new AndFilter();
		filter.and(new HardcodedFilter(config.getAllGroupsFilter()));
		filter.and(new EqualsFilter(config.getGroupIdDisplayAttribute(), group));
		return filter;
	}


	/**
	 * Maps a group entry to the first value of the configured group display attribute.
	 */
	private class GroupDisplayIdAttributeMapper implements
	AttributesMapper<String> {
		public String mapFromAttributes(Attributes attrs)
				throws NamingException {
			
			// A group entry without the display attribute maps to null, which the listings drop
			// before sorting.
			Attribute attr = attrs.get(config.getGroupIdDisplayAttribute());
		    if (attr != null)
		      return (String) attr.get();
		    
			return null;
		}
	}

	/**
	 * Maps a user entry to the first value of the user display attribute, lowercased when
	 * ignoreCase is set, so ids compare equal whatever case the directory stores.
	 */
	private class UserDisplayIdAttributeMapper implements AttributesMapper<String> {
	
		public String mapFromAttributes(Attributes attrs)
				throws NamingException {
			String id = (String) attrs.get(
					config.getUserIdDisplayAttribute()).get();
			return  config.isIgnoreCase() ? id.toLowerCase() : id;
		}
	
	}

	private static class DnAttributeContextMapper extends AbstractContextMapper<String> {
		@Override
		protected String doMapFromContext(DirContextOperations context) {
			// Gives the full DN, including the naming context, not a name relative to the search
			// base.
			return context.getNameInNamespace();
		}
	}	

	private class GroupMemberDNsContextMapper extends AbstractContextMapper<List<String>> {
		@Override
		protected List<String> doMapFromContext(DirContextOperations context) {
			// All values of the member attribute, or an empty list when the group has none.
			String[] values = context.getStringAttributes(config.getGroupMemberAttribute());
			return values == null 
					? Collections.<String>emptyList() : Arrays.asList(values);
		}
		
	}

	/**
	 * Returns null when no user matches the display id.
	 */
	public SubjectInfo getSubjectInfo(String userId) {
		List<SubjectInfo> result = ldapTemplate.search(config.getUsersBase(),
				userFilter(userId).encode(), searchScope,
				new SubjectInfoContextMapper() );
		return getOne(result);
	}
	
	private <T> T getOne(List<T> result) {
		// The first entry in the order the server returned; any further matches are ignored.
		return result.isEmpty() ? null : result.get(0);
	}


	/**
	 * Runs one search per group and appends the results, so a user in two listed groups appears
	 * twice. Groups that are not found or have no members are skipped.
	 */
	public List<SubjectInfo> getSubjectInfosForGroups(List<String> groups) {
		if (groups == null || groups.isEmpty()) {
			return Collections.emptyList();
		}
		List<SubjectInfo> result = new ArrayList<SubjectInfo>();
		for (String group : groups) {
			Filter filter = filterUsersInGroupAndStartingWith(group, null);
			if (filter != null) {
				result.addAll(ldapTemplate.search(config.getUsersBase(), filter.encode(), 
						searchScope, new SubjectInfoContextMapper()));
			}
		}
		return result;


	}
	
	private class SubjectInfoContextMapper extends AbstractContextMapper<SubjectInfo> {
		
		@Override
		protected SubjectInfo doMapFromContext(DirContextOperations context) {
			String userId = context.getStringAttribute(config.getUserIdDisplayAttribute());
			// Lowercased the same way as the id mapper, so subject ids match the ids from the user
			// listings.
			DefaultSubjectInfo si = new DefaultSubjectInfo(tenantId, config.isIgnoreCase() ? userId.toLowerCase() : userId);
			si.setEmail(context.getStringAttribute(config.getEmailAttribute()));
			si.setFirstName(context.getStringAttribute(config.getFirstNameAttribute()));
			si.setLastName(context.getStringAttribute(config.getLastNameAttribute()));

			// The notification flag comes from the configuration, so it is the same for every
			// subject.
			si.setTaskNotification(config.isNotifyParticipant());
			
			// The manager attribute holds a DN; the manager's entry is read with a second lookup
			// and reduced to its display id, costing one extra directory call per subject that has
			// a manager.
			if (!StringUtils.isBlank(config.getManagerAttribute())) {
				String managerDn = context.getStringAttribute(config.getManagerAttribute());
				if (!StringUtils.isBlank(managerDn)) {
					String manager = ldapTemplate.lookup(managerDn, 
							new UserDisplayIdAttributeMapper());
					si.setReportsTo(manager);
				}
			}

			// Each configured custom attribute is added under its own name, even when the entry
			// has no value for it.
			for (String custom : config.getCustomAttribute()) {
                 si.addCustomProperty(custom, flattenAttributes(context, custom));
			}
			return si;
		}
		
		private Object flattenAttributes(DirContextOperations context, String name) {
			String[] values = context.getStringAttributes(name);
			// No values give null, one value gives that String, and several give a List; mail
			// values a and b give the list [a, b].
			return values == null || values.length == 0 
					 ? null :  values.length == 1 ? values[0] : Arrays.asList(values);
		}
	}

	public boolean authenticate(String username, String credentials) {
		// Blank input is rejected without contacting the directory.
		if (StringUtils.isBlank(username) || StringUtils.isBlank(credentials)) {
			logger.error("Authentication Failure, invalid username or password.");
			return false;
		}
		// The template searches the users base with the same filter as the lookups, binds as the
		// entry it finds using the given credentials, and runs the callback only after a
		// successful bind.
		return ldapTemplate.authenticate(config.getUsersBase(),
				userFilter(username).encode(),
                credentials, new AuthenticatedLdapEntryContextCallback() {
                    public void executeWithContext(DirContext ctx,
                            LdapEntryIdentification ldapEntryIdentification) {
                        try {
							// Reads the user's own entry through the context bound as that user.
							ctx.lookup(ldapEntryIdentification.getRelativeName());
						} catch (NamingException e) {
							throw new RuntimeException("Failed to lookup DN", e);
						}
                    }
                });
	}
	
	/**
	 * Collects every problem before throwing, so one IllegalArgumentException reports all of them.
	 * A configuration missing both URL and password fails with "[Required mapping not defined:
	 * Password, Required mapping not defined: Connection URL]".
	 */
	private static class ConfigValidator {
		List<String> errors = new ArrayList<String>();
		
		ConfigValidator(LDAPConfiguration config) {
			required("All Groups Filter", config.getAllGroupsFilter());
			required("All Users Filter", config.getAllUsersFilter());
			required("Email Attribute", config.getEmailAttribute());
			required("FirstName Attribute", config.getFirstNameAttribute());
			required("GroupIdDisplay Attribute", config.getGroupIdDisplayAttribute());
			required("LastName Attribute", config.getLastNameAttribute());
			required("Password", config.getPassword());
			required("Connection URL", config.getUrl());
			required("UserIdDisplay Attribute", config.getUserIdDisplayAttribute());
			required("User Id", config.getUsername());
			// An ldaps URL already runs over SSL, so combining it with StartTLS is refused.
			if (isSSL(config.getUrl()) && config.isSetTlsAuth()) {
				errors.add("Connection URL cannot be ldaps when TLS is selected");
			}
			if (StringUtils.isBlank(config.getUserMemberOfAttribute())
				&& StringUtils.isBlank(config.getGroupMemberAttribute())) {
				
				errors.add("One of 'User Member Of' and 'Group Member' attributes must be defined.");
			}
			if (!errors.isEmpty()) {
				throw new IllegalArgumentException(errors.toString());
			}
		}
		
		boolean isSSL(String url) {
			return url == null ? false : url.toLowerCase().startsWith("ldaps");
		}
		
		void required(String property, String value) {
			// Null, empty and whitespace-only values all count as undefined.
			if (StringUtils.isBlank(value)) {
				errors.add("Required mapping not defined: " + property);
			}
		}
	}
	
	
}
