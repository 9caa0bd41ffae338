/*
 * Exercises the LDAP security manager against the in-memory directory. It covers roles and users
 * with and without a starting letter, a user's roles, and a role's users through either the user's
 * member-of attribute or the group's member attribute. It also covers subject details, password
 * checks, subject creation from a request, and detection of external sign-on. Each manager() call
 * builds a new manager from the current globals, so a put affects only managers created after it.
 * Entries added to the server are deleted in finally blocks because the server is kept for every
 * test of the class.
 */
package com.obvefen.security.ldap;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvefen.security.SecurityManager;
import com.obvefen.security.Subject;
import com.obvefen.security.SubjectInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class LDAPSecurityManagerTest extends DirectoryTest {

	@Test
	void listsRoles() throws Exception {
		assertEquals(asList("Admins", "Staff", "Support"), manager().getRoles(t));
		// The letter works as a prefix on the id: "S" keeps Staff and Support and drops Admins.
		assertEquals(asList("Staff", "Support"), manager().getRoles(t, "S"));
		// The added group has an ou but no cn. Both listings are expected to leave it out, even
		// though alice is one of its members.
		server.add("dn: ou=Nameless,ou=Groups,dc=example,dc=com", "objectClass: groupOfNames", "ou: Nameless",
				"member: cn=Alice,cn=Users,dc=example,dc=com");
		try {
			assertEquals(asList("Admins", "Staff", "Support"), manager().getRoles(t));
			assertEquals(asList("Admins", "Staff"), manager().getRolesForUser(t, "alice"));
		} finally {
			server.delete("ou=Nameless,ou=Groups,dc=example,dc=com");
		}
	}

	@Test
	void listsUsers() {
		assertEquals(asList("alice", "bob", "carol"), manager().getUsers(t));
		assertEquals(asList("bob"), manager().getUsers(t, "b"));
		// Without ignore case, cn ids come back capitalised (see the provider test). With it, they
		// are expected in lower case, matching the uid list.
		globals.put(Constants.USERID_DISPLAY_ATTRIBUTE, "cn");
		globals.put(Constants.IGNORE_CASE, "true");
		assertEquals(asList("alice", "bob", "carol"), manager().getUsers(t));
	}

	@Test
	void listsRolesOfUser() {
		assertEquals(asList("Admins", "Staff"), manager().getRolesForUser(t, "alice"));
		assertEquals(asList("Staff"), manager().getRolesForUser(t, "bob"));
	}

	@Test
	void listsUsersInRoleThroughMemberOf() {
		assertEquals(asList("alice", "bob"), manager().getUsersForRole(t, "Staff"));
		assertEquals(asList("bob"), manager().getUsersForRole(t, "Staff", "b"));
		// An unknown role gives an empty list, not null or an exception.
		assertEquals(Collections.emptyList(), manager().getUsersForRole(t, "Nobody"));
	}

	@Test
	void listsUsersInRoleThroughGroupMembers() throws Exception {
		// With the member-of attribute gone, the members must come from the group's member
		// attribute. In this path the letter "A" still matches alice.
		globals.remove(Constants.USER_MEMBEROF_ATTRIBUTE);
		assertEquals(asList("alice", "bob"), manager().getUsersForRole(t, "Staff"));
		assertEquals(asList("alice"), manager().getUsersForRole(t, "Staff", "A"));
		assertEquals(Collections.emptyList(), manager().getUsersForRole(t, "Nobody"));
		// Dana's cn starts with "Dan", and only dan is expected. The "*" in the member DN must
		// therefore be escaped before it goes into a search filter; otherwise it would act as a
		// wildcard and match Dana too.
		server.add("dn: cn=Dan*,cn=Users,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Dan*", "uid: dan");
		server.add("dn: cn=Dana,cn=Users,dc=example,dc=com", "objectClass: inetOrgPerson", "cn: Dana", "uid: dana");
		server.add("dn: cn=Contractors,ou=Groups,dc=example,dc=com", "objectClass: groupOfNames", "cn: Contractors",
				"member: cn=Dan*,cn=Users,dc=example,dc=com");
		try {
			assertEquals(asList("dan"), manager().getUsersForRole(t, "Contractors"));
		} finally {
			server.delete("cn=Contractors,ou=Groups,dc=example,dc=com");
			server.delete("cn=Dana,cn=Users,dc=example,dc=com");
			server.delete("cn=Dan*,cn=Users,dc=example,dc=com");
		}
	}

	@Test
	void givesSubjectInfo() {
		SubjectInfo bob = manager().getSubjectInfo(t, "bob");
		assertEquals("bob", bob.getId());
		assertEquals("Bob", bob.getFirstName());
		assertEquals("Baker", bob.getLastName());
		assertEquals("bob@example.com", bob.getEmail());
		// reportsTo is expected as a user id.
		assertEquals("alice", bob.getReportsTo());
		// Bob's entry has no departmentNumber, so no map entry is expected for him, while alice's
		// value is expected as a string.
		assertNull(bob.getCustomProperties().get("departmentNumber"));
		assertEquals("42", manager().getSubjectInfo(t, "alice").getCustomProperties().get("departmentNumber"));
	}

	@Test
	void givesSubjectInfosForRoles() {
		List<String> ids = new ArrayList<String>();
		for (SubjectInfo info : manager().getSubjectInfosForRoles(t, asList("Staff", "Support"))) {
			ids.add(info.getId());
		}
		// Sorting makes the check independent of the order the manager returns.
		Collections.sort(ids);
		assertEquals(asList("alice", "bob", "carol"), ids);
	}

	@Test
	void authenticates() {
		assertTrue(manager().authenticate("alice", "alice-pw"));
		assertFalse(manager().authenticate("alice", "bob-pw"));
	}

	@Test
	void createsSubject() {
		// The request carries both a Windows-style principal and a subject.id attribute. With
		// ignoreSSO false, the principal is used with its domain stripped, and the subject comes
		// back already authenticated with details loaded.
		MockHttpServletRequest sso = new MockHttpServletRequest();
		sso.setUserPrincipal(() -> "CORP\\bob");
		sso.setAttribute("subject.id", "carol@example");
		Subject bob = manager().createSubject(t, sso, false);
		assertEquals("bob", bob.getId());
		assertTrue(bob.isAuthenticated());
		assertEquals("Bob", bob.getFirstName());
		assertEquals("alice", bob.getReportsTo());

		// With ignoreSSO true, the principal is skipped. The id comes from the attribute with the
		// part after "@" dropped, and the subject is not authenticated.
		Subject carol = manager().createSubject(t, sso, true);
		assertEquals("carol", carol.getId());
		assertFalse(carol.isAuthenticated());

		MockHttpServletRequest request = new MockHttpServletRequest();
		// Without ignore case, the id keeps the caller's capitals. The manager created after the
		// put lowercases it.
		request.setAttribute("subject.id", "Alice@example");
		Subject alice = manager().createSubject(t, request, false);
		assertEquals("Alice", alice.getId());
		assertFalse(alice.isAuthenticated());
		globals.put(Constants.IGNORE_CASE, "true");
		assertEquals("alice", manager().createSubject(t, request, false).getId());
	}

	@Test
	void tellsExternalSSO() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setUserPrincipal(() -> "CORP\\bob");
		// A principal with the Negotiate type counts as external sign-on. A principal with Basic
		// does not, and neither does NTLM without a principal.
		request.setAuthType("Negotiate");
		SecurityManager manager = manager();
		assertTrue(manager.isExtAuthenticated(t, request));
		request.setAuthType("Basic");
		assertFalse(manager.isExtAuthenticated(t, request));
		request.setAuthType("NTLM");
		request.setUserPrincipal(null);
		assertFalse(manager.isExtAuthenticated(t, request));
	}
}
