package com.obvefen.security.ldap;

import com.obvefen.security.SecurityManager;
import com.gauss.forms.user.Tenant;

import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

/**
 * Starts UnboundID's in-memory directory server on a free port, loaded from stubs/directory.ldif,
 * and gives each test fresh global properties (stubs/ldap.properties) pointing at it.
 */
abstract class DirectoryTest {

	/**
	 * A tenant with no configuration of its own, so manager() builds everything from the globals.
	 */
	static final Tenant TENANT = new Tenant("t1", null);
	final String t = TENANT.getId();
	/**
	 * Started once per test class and shared by its tests, so a test that adds entries deletes
	 * them again in a finally block.
	 */
	static InMemoryDirectoryServer server;
	Map<String, String> globals;

	@BeforeAll
	static void startDirectory() throws Exception {
		server = start(config());
	}

	@AfterAll
	static void stopDirectory() {
		server.shutDown(true);
	}

	@BeforeEach
	void loadGlobals() throws Exception {
		// Reloaded before each test, so settings one test puts or removes do not reach the next.
		globals = globals(server);
	}

	static InMemoryDirectoryServerConfig config() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		config.addAdditionalBindCredentials("cn=admin,dc=example,dc=com", "admin-pw");
		// A null schema turns off schema checking, so entries need not follow any object class
		// rules.
		config.setSchema(null);
		return config;
	}

	static InMemoryDirectoryServer start(InMemoryDirectoryServerConfig config) throws Exception {
		InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
		// True clears the directory first, so the LDIF file is its whole content.
		directory.importFromLDIF(true, "stubs/directory.ldif");
		directory.startListening();
		return directory;
	}

	static Map<String, String> globals(InMemoryDirectoryServer directory) throws Exception {
		Map<String, String> globals = Example.load("stubs/ldap.properties");
		// The port is known only once the server listens, so the globals can be built only after
		// start().
		globals.put(Constants.CONNECTION_URL, "ldap://localhost:" + directory.getListenPort());
		return globals;
	}

	/** The manager as the host gets it: from the provider, for the globals and a tenant of no settings. */
	SecurityManager manager() {
		return new LDAPSecurityManagerProvider().get(LDAPSecurityManagerProvider.NAME, globals, TENANT);
	}
}
