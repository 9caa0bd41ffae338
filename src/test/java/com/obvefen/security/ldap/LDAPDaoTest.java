/*
 * Tests the directory access object built straight from toLDAPConfiguration, without the manager.
 * It covers validation of missing or conflicting settings, the connection check with a right and a
 * wrong bind password, and StartTLS against a second in-memory server that serves a freshly
 * generated self-signed certificate. DirectoryTest reloads globals before every test, so the
 * removals and puts made here do not carry into other tests.
 */
package com.obvefen.security.ldap;

import static com.obvefen.security.ldap.LDAPSecurityManagerProvider.toLDAPConfiguration;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.ldap.AuthenticationException;
import org.springframework.ldap.UncategorizedLdapException;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.ResultCode;
import com.unboundid.util.ssl.KeyStoreKeyManager;
import com.unboundid.util.ssl.SSLUtil;
import com.unboundid.util.ssl.TrustStoreTrustManager;
import com.unboundid.util.ssl.cert.ManageCertificates;

class LDAPDaoTest extends DirectoryTest {

	@Test
	void refusesInvalidConfiguration() {
		// An empty map leaves every required setting unset. The constructor is expected to gather
		// all the problems into one message, so each name below must appear in it, not only the
		// first.
		IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
				() -> new LDAPDao("t1", toLDAPConfiguration(new HashMap<String, String>())));
		for (String setting : new String[] { "All Groups Filter", "All Users Filter", "Email Attribute",
				"FirstName Attribute", "GroupIdDisplay Attribute", "LastName Attribute", "Password",
				"Connection URL", "UserIdDisplay Attribute", "User Id", "'User Member Of' and 'Group Member'" }) {
			assertTrue(e.getMessage().contains(setting), setting);
		}

		// Works on a copy so that globals keeps its plain ldap URL. The exact-message check
		// further down would fail if the ldaps problem were also reported there.
		Map<String, String> ldaps = new HashMap<String, String>(globals);
		ldaps.put(Constants.CONNECTION_URL, "ldaps://localhost:636");
		ldaps.put(Constants.TLS, "simple");
		assertEquals("[Connection URL cannot be ldaps when TLS is selected]", assertThrows(IllegalArgumentException.class,
				() -> new LDAPDao("t1", toLDAPConfiguration(ldaps))).getMessage());

		// Both attributes must be gone to get this error; other tests remove only the member-of
		// attribute and still work.
		globals.remove(Constants.USER_MEMBEROF_ATTRIBUTE);
		globals.remove(Constants.GROUP_MEMBER_ATTRIBUTE);
		assertEquals("[One of 'User Member Of' and 'Group Member' attributes must be defined.]",
				assertThrows(IllegalArgumentException.class, () -> new LDAPDao("t1", toLDAPConfiguration(globals))).getMessage());
	}

	@Test
	void testsConnection() {
		// The bind credentials from the properties succeed, so this returns normally. A wrong
		// password makes testConnection throw AuthenticationException rather than return a flag.
		new LDAPDao("t1", toLDAPConfiguration(globals)).testConnection();
		globals.put(Constants.CONNECTION_PASSWORD, "wrong");
		LDAPDao dao = new LDAPDao("t1", toLDAPConfiguration(globals));
		assertThrows(AuthenticationException.class, dao::testConnection);
	}

	@Test
	void negotiatesStartTLS(@TempDir File dir) throws Exception {
		String keyStore = new File(dir, "keystore.p12").getPath();
		// Creates a PKCS12 keystore in the JUnit temp directory, holding a self-signed certificate
		// for localhost. The DNS alternative name lets hostname checks against "localhost" pass.
		assertEquals(ResultCode.SUCCESS, new ManageCertificates(null, null).runTool("generate-self-signed-certificate",
				"--keystore", keyStore, "--keystore-password", "changeit", "--keystore-type", "PKCS12",
				"--alias", "server", "--subject-dn", "CN=localhost", "--subject-alternative-name-dns", "localhost"));
		SSLUtil serverSSL = new SSLUtil(new KeyStoreKeyManager(keyStore, "changeit".toCharArray(), "PKCS12", null), null);
		InMemoryDirectoryServerConfig config = config();
		// Port 0 makes the system choose a free port. UnboundID uses the fourth argument as the
		// StartTLS socket factory, so the listener speaks plain LDAP and upgrades on request
		// instead of accepting ldaps.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("tls", null, 0, serverSSL.createSSLSocketFactory()));
		InMemoryDirectoryServer tlsServer = start(config);
		try {
			// globals() points the URL at this server's port with the ldap scheme, which the TLS
			// setting requires.
			Map<String, String> tls = globals(tlsServer);
			tls.put(Constants.TLS, "simple");
			LDAPDao dao = new LDAPDao("t1", toLDAPConfiguration(tls));
			// StartTLS is negotiated: it fails while the directory's certificate is not trusted.
			assertThrows(UncategorizedLdapException.class, dao::testConnection);
			// Sets the JVM-wide default SSL context to one that trusts the generated certificate,
			// with validity dates checked. The default stays changed for any later code in the
			// same JVM.
			SSLContext.setDefault(new SSLUtil(new TrustStoreTrustManager(keyStore, "changeit".toCharArray(), "PKCS12", true))
					.createSSLContext());
			dao.testConnection();
			assertTrue(dao.authenticate("alice", "alice-pw"));
		} finally {
			// Stops only this extra server; the one shared by the class keeps running.
			tlsServer.shutDown(true);
		}
	}
}
