/*
 * Static helpers for LDAP lookups. They escape user input for search filters and distinguished
 * names, strip domain parts from login ids, read attribute values out of JNDI search results, and
 * write debug traces of requests, configuration and queries. The methods share no state except the
 * one logger, so each can be called on its own and in any order.
 */
package com.obvefen.security.ldap;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Util {
	/**
	 * Every trace, warning and error in this class goes to this one logger, whose name is fixed by
	 * this string and not taken from the class.
	 */
	public static final Logger logger = LoggerFactory.getLogger("com.obvefen.security.obvefen.LDAPSecurityManager");

	/**
	 * Logs each request header with its value, then the principal name (or that none is set), then
	 * the auth type, all at debug level.
	 */
	public static void traceHttpRequest(HttpServletRequest request) {
		logger.debug("Trancing request: \n");
		Enumeration<String> headers = request.getHeaderNames() ;
		while(headers.hasMoreElements()) {
		String s = headers.nextElement();
			logger.debug("header--> " + s + ":" + request.getHeader(s));
		}
		Principal principal = request.getUserPrincipal();
		
		if(principal != null) {
			logger.debug("Principal --> " + principal.getName());
		} else {
			logger.debug("Principal --> Not found");
		}
		logger.debug("Auth Type --> " + request.getAuthType());
	}

	/**
	 * The id must be non-null. Control characters are first turned back into their
	 * backslash-letter form so the backslash between domain and user can be found; then everything
	 * up to and including the first backslash is dropped. Example: "DOMAIN" + tab + "om" becomes
	 * "DOMAIN\tom" with a literal backslash, and the result is "tom". An id with no backslash
	 * comes back unchanged.
	 */
	public static String removeWindowsDomainName(String id) {
		// restore backslash sequences that were turned into control characters, e.g. after a windows domain name prefix
		if (id.indexOf('\t') != -1) {
			id = id.replace("\t", "\\t");
		}
		if (id.indexOf('\n') != -1) {
			id = id.replace("\n", "\\n");
		}
		if (id.indexOf('\b') != -1) {
			id = id.replace("\b", "\\b");
		}
		if (id.indexOf('\f') != -1) {
			id = id.replace("\f", "\\f");
		}
		if (id.indexOf('\r') != -1) {
			id = id.replace("\r", "\\r");
		}

		// Only the first backslash splits the id, so "A\B\c" yields "B\c".
		if (id.indexOf("\\") != -1) {
			id = id.substring(id.indexOf("\\") + 1, id.length());
		}

		return id;
	}

	/**
	 * True only for a non-null, non-empty string; a string of spaces counts as valid.
	 */
	public static boolean valid(String s) {
		return s != null && s.length() > 0;
	}
	
	public static boolean valid(Map m) {
		return m != null && m.size() > 0;
	}
 
	/**
	 * Keeps the part before the first '@', so "user@corp" becomes "user"; a name without '@' is
	 * returned unchanged.
	 */
	public static String removeObvefenDomainName(String qualifiedName) {
		return   qualifiedName.indexOf("@") != -1 ? qualifiedName.substring(0, qualifiedName.indexOf("@")) : qualifiedName;
	}

	/**
	 * Replaces backslash, '*', '(', ')' and NUL with a backslash and their two-digit hex code, so
	 * "a*(b)" becomes "a\2a\28b\29" and the value can only match literally inside a search filter.
	 * Backslash is encoded too, so input that was already encoded is encoded a second time.
	 */
	public static String doRFC2254Encoding(String inString) {

		StringBuffer buf = new StringBuffer(inString.length());

		for (int i = 0; i < inString.length(); i++) {
			char c = inString.charAt(i);

			switch (c) {
			case '\\':
				buf.append("\\5c");
				break;
			case '*':
				buf.append("\\2a");
				break;
			case '(':
				buf.append("\\28");
				break;
			case ')':
				buf.append("\\29");
				break;
			case '\0':
				buf.append("\\00");
				break;
			default:
				buf.append(c);
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * Writes one key:value line per entry, all in a single debug message; entries keyed by the
	 * connection password constant or the JNDI credentials property are skipped.
	 */
	public static void traceConfigurationParameters(Map<String, String> ht) {
		Set<Entry<String, String>> entryset = ht.entrySet();
		StringBuffer psbf = new StringBuffer();
		for (Entry<String, String> e : entryset) {
			String k = e.getKey();
			if (k.equals(Constants.CONNECTION_PASSWORD)
					|| k.equals("java.naming.security.credentials")) {
				// credentials are not logged
			} else {
				psbf.append(e.getKey() + ":" + e.getValue() + "\n");
			}
		}
		logger.debug("\n" + psbf.toString());
	}

	public static void traceConnectionInfo(Map<String, String> ht) {
		logger.debug("ldap server: " + ht.get(Constants.CONNECTION_URL));
	}

	/**
	 * Builds one line per entry: the map key, a colon, then the entry's full DN. Any exception is
	 * printed and ends the loop, and the lines built so far are still returned.
	 */
	public static String serialize(Map<String, SearchResult> map) {
		StringBuffer sbf = new StringBuffer();
		Iterator<Entry<String, SearchResult>> iter = map.entrySet().iterator();
		try {
			while (iter.hasNext()) {
				Entry<String, SearchResult> entry = iter.next();

				sbf.append(entry.getKey());
				sbf.append(":");
				sbf.append(entry.getValue().getNameInNamespace());
				sbf.append("\n");
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return sbf.toString();
	}

	/**
	 * Each attribute becomes one line: the prefix followed by the attribute's own string form. A
	 * failure on one attribute is printed, and the loop goes on to the next.
	 */
	public static String serialize(SearchResult sr, String prefix) {
		StringBuffer sbf = new StringBuffer();
		Attributes attrs = sr.getAttributes();
		NamingEnumeration<String> ids = attrs.getIDs();

		while (ids.hasMoreElements()) {
			try {
			String attrId = ids.next();			
				sbf.append(prefix + attrs.get(attrId) + "\n");
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		return sbf.toString();
	}

	/**
	 * Returns null when the attribute is absent, and otherwise a list of all its values in
	 * enumeration order. Callers must tell null apart from an empty list.
	 */
	public static List<String> getAttributeValues(SearchResult sr, String attrname) throws NamingException {
		Attributes attrs = sr.getAttributes();
		Attribute attr = attrs.get(attrname);
		if(attr == null) {
			logger.error("Attribute : " + attrname + " was not found");
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();

		NamingEnumeration<String> ocs = (NamingEnumeration<String>) attr.getAll();
		while (ocs.hasMoreElements()) {
			list.add(ocs.next());
		}
		return list;
	}

	public static void traceQuery(String base, String displayId,
			String filter, List<String> returningAttributes) {
		logger.debug("LDAP Query\nbase: " + base
				+ "\nfilter: " + filter + "\n"
				+ "display id: " + displayId + "\nreturning attributes:" + returningAttributes.toString());
	}

	/**
	 * Works like getAttributeValues for "objectClass"; the result is null when the search was not
	 * asked to return that attribute.
	 */
	public static List<String> getObjectClassValues(SearchResult sr) throws NamingException {
		Attributes attrs = sr.getAttributes();
		Attribute attr = attrs.get("objectClass");
		if(attr == null) {
			logger.error("objectClass must be defined as a returning attribute.");
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();

		NamingEnumeration<String> ocs = (NamingEnumeration<String>) attr.getAll();
			while (ocs.hasMoreElements()) {
				list.add(ocs.next());
			}
		return list;
	}

	/**
	 * Reads only the first value of the attribute. It returns null for a null or empty id, null
	 * attributes, a missing attribute (which is also logged as a warning) or a null first value.
	 */
	public static String getAttributeValue(Attributes attrs, String attrId) throws NamingException {
		if(!valid(attrId) || attrs == null) {
			return null;
		}
		Attribute attr = attrs.get(attrId);
		if(attr == null) {
			logger.warn("Attribute {} not found", attrId);
			return null;
		}
		
		Object value = attr.get();
		if (value == null) {
			return null;
		}
		String valueString = null;
		// Binary values are decoded with the platform default charset; any other value uses its
		// toString.
		if (value instanceof byte[]){
              valueString = new String((byte[])value); 
          } else {
        	  valueString = value.toString();
          }
		
		return valueString;
	}
	
	public static String getAttributeValue(SearchResult sr, String attribute) throws NamingException {
		return getAttributeValue(sr.getAttributes(), attribute);
	}
	
	/**
	 * Escapes only backslash, as \5c. Unlike doRFC2254Encoding, it passes '*', '(' and ')' through
	 * unchanged, so they keep their filter meaning.
	 */
	public final static String escapeLDAPSearchFilter(String filter) {
		StringBuffer sb = new StringBuffer();
	    for (int i = 0; i < filter.length(); i++) {
	        char curChar = filter.charAt(i);
	        switch (curChar) {
	        case '\\':
	            sb.append("\\5c");
	            break;
				default:
					sb.append(curChar);
					break;
				}
	        }
	        return sb.toString();
	    }
	
	/**
	 * Escapes a value for use inside a distinguished name: backslash, comma, plus, double quote,
	 * angle brackets and semicolon each get a preceding backslash. A leading space or '#' and a
	 * trailing space are escaped as well.
	 */
	public static String escapeDN(String name) {
		StringBuffer sb = new StringBuffer();
		if ((name.length() > 0) && ((name.charAt(0) == ' ') || (name.charAt(0) == '#'))) {
	      sb.append('\\');
		}
		for (int i = 0; i < name.length(); i++) {
			char curChar = name.charAt(i);
	         switch (curChar) {
	      	case '\\':
	      		sb.append("\\\\");
	      		break;
            case ',':
	      		sb.append("\\,");
	      		break;
	      	case '+':
	      		sb.append("\\+");
	      		break;
	      	case '"':
	      		sb.append("\\\"");
	      		break;
	      	case '<':
	      		sb.append("\\<");
	      		break;
	      	case '>':
	      		sb.append("\\>");
	      		break;
	      	case ';':
	      		sb.append("\\;");
	      		break;
	      	default:
	      		sb.append(curChar);
	         }
	      }
	      // The trailing space is always the last character appended, so inserting at length minus
	      // one puts the backslash just before it; " a " ends up as "\ a\ ". A name that is a
	      // single space is handled only by the leading rule above.
	      if((name.length() > 1) && (name.charAt(name.length() - 1) == ' ')) {
	         sb.insert(sb.length() - 1, '\\');
	      }
	      return sb.toString();

   }
	
}
