/*
 * Drives a manual login against a real directory, playing the host. It reads the global properties
 * file named by the first argument and asks the provider for the LDAP manager of a tenant that has
 * no settings of its own. It prints that tenant's roles and users. It then creates a subject from
 * a request whose "subject.id" attribute is the user name, logs it in with the given password, and
 * prints the login code and the subject's roles.
 */
package com.obvefen.security.ldap;

import com.obvefen.security.SecurityManager;
import com.obvefen.security.Subject;
import com.gauss.forms.user.Tenant;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.springframework.mock.web.MockHttpServletRequest;

/**
 * Plays the host: loads the global properties, asks the provider for a tenant's manager, and logs a
 * user in. Arguments: &lt;global properties file&gt; &lt;user&gt; &lt;password&gt;.
 */
public class Example {

	public static void main(String[] args) throws IOException {
		Map<String, String> globals = load(args[0]);
		Tenant tenant = new Tenant("example", null);
		SecurityManager manager = new LDAPSecurityManagerProvider().get(LDAPSecurityManagerProvider.NAME, globals, tenant);
		System.out.println("Roles: " + manager.getRoles(tenant.getId()));
		System.out.println("Users: " + manager.getUsers(tenant.getId()));

		MockHttpServletRequest request = new MockHttpServletRequest();
		request.setAttribute("subject.id", args[1]);
		Subject subject = manager.createSubject(tenant.getId(), request, false);
		System.out.println("Login code: " + subject.login(tenant.getId(), args[1], args[2]));
		System.out.println("Subject: " + subject);
		System.out.println("Roles of the subject: " + subject.getRoles());
	}

	/**
	 * Copies each property into a plain mutable map, because DirectoryTest later overwrites the
	 * connection URL in it. stringPropertyNames also returns names that come from defaults and
	 * skips non-string entries. Try-with-resources closes the stream even when load throws.
	 */
	static Map<String, String> load(String file) throws IOException {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
		}
		Map<String, String> globals = new HashMap<String, String>();
		for (String name : properties.stringPropertyNames()) {
			globals.put(name, properties.getProperty(name));
		}
		return globals;
	}
}
