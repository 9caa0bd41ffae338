/*
 * Tests the static helpers: stripping a Windows domain prefix from a user name, escaping a value
 * for a DN or for a search filter, and reading one attribute value as a string.
 */
package com.obvefen.security.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.naming.directory.BasicAttributes;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void removesWindowsDomainName() {
		assertEquals("bob", Util.removeWindowsDomainName("CORP\\bob"));
		assertEquals("bob", Util.removeWindowsDomainName("bob"));
		// "CORP\tom" written without escaping its backslash holds a tab.
		assertEquals("tom", Util.removeWindowsDomainName("CORP\tom"));
	}

	@Test
	void escapes() {
		// DN escaping puts a backslash before special characters, leading and trailing spaces, and
		// a leading "#". Filter encoding turns *, (, ), backslash and NUL into a backslash plus
		// two hex digits.
		assertEquals("\\ a\\,b\\+c\\;d\\<e\\>\\\"f\\\\g\\ ", Util.escapeDN(" a,b+c;d<e>\"f\\g "));
		assertEquals("\\#x", Util.escapeDN("#x"));
		assertEquals("a\\2ab\\28c\\29d\\5ce\\00", Util.doRFC2254Encoding("a*b(c)d\\e\0"));
	}

	@Test
	void readsAttributes() throws Exception {
		BasicAttributes attrs = new BasicAttributes("mail", "alice@example.com");
		attrs.put("photo", "bytes".getBytes());
		assertEquals("alice@example.com", Util.getAttributeValue(attrs, "mail"));
		// A byte value is turned into a string; a missing attribute or a null name gives null.
		assertEquals("bytes", Util.getAttributeValue(attrs, "photo"));
		assertNull(Util.getAttributeValue(attrs, "sn"));
		assertNull(Util.getAttributeValue(attrs, null));
	}
}
