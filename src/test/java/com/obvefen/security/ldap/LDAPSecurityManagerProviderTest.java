/*
 * Checks how the provider resolves a manager. It answers both "LDAP" and the manager's class name,
 * and returns null for any other name. The manager is built from the global properties when the
 * tenant has no configuration of its own, and from the tenant's own LDAP configuration otherwise.
 */
package com.obvefen.security.ldap;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvefen.security.SecurityManager;
import com.gauss.forms.user.LDAPConfiguration;
import com.gauss.forms.user.Tenant;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class LDAPSecurityManagerProviderTest extends DirectoryTest {

	private final LDAPSecurityManagerProvider provider = new LDAPSecurityManagerProvider();

	@Test
	void providesManagerFromGlobals() {
		// The flags below are the capabilities the test expects the manager to report to the host.
		SecurityManager manager = provider.get(LDAPSecurityManager.class.getName(), globals, TENANT);
		assertEquals(asList("alice", "bob", "carol"), manager.getUsers(TENANT.getId()));
		assertFalse(manager.isReadOnly());
		assertFalse(manager.isContainerManaged());
		assertFalse(manager.isSSO());
		assertTrue(manager.isLogoutSupported());
		assertFalse(manager.isPasswordResetSupported());
		assertTrue(manager.isValid(null, null));
	}

	@Test
	void tenantConfigurationWinsOverGlobals() {
		LDAPConfiguration own = LDAPSecurityManagerProvider.toLDAPConfiguration(globals);
		own.setUserIdDisplayAttribute("cn");
		Tenant tenant = new Tenant("t2", new Tenant.Configuration(own));
		// The globals passed are empty, so the users can only come from the tenant's
		// configuration. Switching the id attribute to cn turns the expected ids into the
		// capitalised names.
		SecurityManager manager = provider.get("LDAP", Collections.<String, String>emptyMap(), tenant);
		assertEquals(asList("Alice", "Bob", "Carol"), manager.getUsers(tenant.getId()));
	}

	@Test
	void otherNameGivesNothing() {
		// An unknown name gives null rather than an exception.
		assertNull(provider.get("JDBC", globals, TENANT));
		assertFalse(provider.canProvide("JDBC"));
		assertTrue(provider.canProvide("LDAP"));
		assertTrue(provider.canProvide(LDAPSecurityManager.class.getName()));
	}
}
