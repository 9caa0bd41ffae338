/*
 * Tests a subject that the manager creates from an empty request, so it starts unauthenticated. It
 * covers password login and its return codes, login-as without a password, role caching across
 * logins and logout, and role checks with and without ignore case.
 */
package com.obvefen.security.ldap;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvefen.security.Subject;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

class LDAPSubjectTest extends DirectoryTest {

	private Subject subject() {
		return manager().createSubject(t, new MockHttpServletRequest(), false);
	}

	@Test
	void logsIn() {
		Subject alice = subject();
		// login returns 0 on success and 1 on failure, including an empty password, which must
		// fail because an LDAP simple bind with an empty password can succeed as an
		// unauthenticated bind. A failed login keeps the earlier identity.
		assertEquals(0, alice.login(t, "alice", "alice-pw"));
		assertTrue(alice.isAuthenticated());
		assertEquals("Archer", alice.getLastName());
		assertEquals(1, alice.login(t, "bob", "alice-pw"));
		assertEquals("alice", alice.getId());
		assertEquals(1, subject().login(t, "alice", "bob-pw"));
		assertEquals(1, subject().login(t, "nobody", "alice-pw"));
		assertEquals(1, subject().login(t, "alice", ""));
	}

	@Test
	void logsInAsWithoutPassword() {
		Subject carol = subject();
		assertEquals(0, carol.loginAs(t, "carol"));
		assertTrue(carol.isAuthenticated());
		assertTrue(carol.isLoginAs());
		assertEquals("carol", carol.getId());
	}

	@Test
	void cachesRolesUntilLogout() {
		Subject alice = subject();
		alice.login(t, "alice", "alice-pw");
		List<String> roles = alice.getRoles();
		assertEquals(asList("Admins", "Staff"), roles);
		// The same list object comes back until the identity changes. A successful login as bob
		// replaces it, and logout leaves it empty.
		assertSame(roles, alice.getRoles());
		assertEquals(0, alice.login(t, "bob", "bob-pw"));
		assertEquals(asList("Staff"), alice.getRoles());
		alice.logout();
		assertFalse(alice.isAuthenticated());
		assertEquals(Collections.emptyList(), alice.getRoles());
	}

	@Test
	void checksRole() {
		Subject alice = subject();
		alice.login(t, "alice", "alice-pw");
		assertTrue(alice.hasRole("Staff"));
		// Without ignore case, a role name must match exactly.
		assertFalse(alice.hasRole("staff"));
		assertFalse(alice.hasRole("Support"));
		// Only subjects created after the put see the setting, hence the new subject.
		globals.put(Constants.IGNORE_CASE, "true");
		Subject ignoringCase = subject();
		ignoringCase.login(t, "alice", "alice-pw");
		assertTrue(ignoringCase.hasRole("staff"));
	}
}
