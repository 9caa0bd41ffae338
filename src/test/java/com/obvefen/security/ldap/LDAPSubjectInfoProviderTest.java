/*
 * Tests the subject info provider built directly from a tenant id and a configuration converted
 * from the globals, without going through the manager. It checks the same lookups the manager
 * offers, and that a null tenant, user or role gives null or an empty list instead of throwing.
 */
package com.obvefen.security.ldap;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvefen.security.ldap.csm.LDAPSubjectInfoProvider;

import org.junit.jupiter.api.Test;

class LDAPSubjectInfoProviderTest extends DirectoryTest {

	private LDAPSubjectInfoProvider provider() {
		// Built anew in each test from the globals that DirectoryTest reloads before every test.
		return new LDAPSubjectInfoProvider(t, LDAPSecurityManagerProvider.toLDAPConfiguration(globals));
	}

	@Test
	void answersLookups() throws Exception {
		LDAPSubjectInfoProvider provider = provider();
		// A null letter means no filtering; a letter keeps only the ids that start with it.
		assertEquals(asList("Admins", "Staff", "Support"), provider.getAllRoles(t, null));
		assertEquals(asList("Staff", "Support"), provider.getAllRoles(t, "S"));
		assertEquals(asList("alice", "bob", "carol"), provider.getAllUserIds(t, null));
		assertEquals(asList("carol"), provider.getAllUserIds(t, "c"));
		assertEquals(asList("Admins", "Staff"), provider.getRolesForUser(t, "alice"));
		assertEquals(asList("alice", "bob"), provider.getUserIdsForRole(t, "Staff", null));
		assertEquals(asList("alice"), provider.getUserIdsForRole(t, "Staff", "a"));
		assertEquals("carol@example.com", provider.getSubjectInfo(t, "carol").getEmail());
		// get(0) needs Admins to have a member; alice is expected to be the first one.
		assertEquals("alice", provider.getSubjectInfosForRoles(t, asList("Admins")).get(0).getId());
	}

	@Test
	void guardsAgainstNulls() throws Exception {
		LDAPSubjectInfoProvider provider = provider();
		// Single lookups answer null, and list lookups answer an empty list, when the tenant or
		// the key is null.
		assertNull(provider.getSubjectInfo(null, "alice"));
		assertNull(provider.getSubjectInfo(t, null));
		assertTrue(provider.getAllRoles(null, null).isEmpty());
		assertTrue(provider.getAllUserIds(null, null).isEmpty());
		assertTrue(provider.getRolesForUser(null, "alice").isEmpty());
		assertTrue(provider.getRolesForUser(t, null).isEmpty());
		assertTrue(provider.getUserIdsForRole(null, "Staff", null).isEmpty());
		assertTrue(provider.getUserIdsForRole(t, null, null).isEmpty());
		assertTrue(provider.getSubjectInfosForRoles(null, asList("Staff")).isEmpty());
	}
}
