/*
 * Supplies LDAP security managers to a lookup that asks providers by name, accepting both the
 * short name LDAP and the full manager class name. get prefers the LDAP configuration stored in
 * the tenant's security settings. When the tenant has no configuration, it falls back to building
 * one from the flat globals map through toLDAPConfiguration, which is public and static so other
 * code can call it directly.
 */
package com.obvefen.security.ldap;

import com.obvefen.security.SecurityManagerProvider;
import com.gauss.forms.user.LDAPConfiguration;
import com.gauss.forms.user.TLSAuthType;
import com.gauss.forms.user.Tenant;
import com.gauss.forms.user.impl.LDAPConfigurationImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LDAPSecurityManagerProvider implements SecurityManagerProvider
{
    public static final String NAME = "LDAP";
    public static final String CSM_NAME = "LDAPContainer";

    public LDAPSecurityManagerProvider()
    {
    }

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public boolean canProvide(String name)
    {
        // Only exact, case-sensitive matches count; get repeats this test and returns null for any
        // other name.
        return NAME.equals(name) || LDAPSecurityManager.class.getName().
                equals(
                        name);
    }

    @Override
    public com.obvefen.security.SecurityManager get(String name,
                               Map<String, String> globals,
                               Tenant tenant)
    {
        // Read before the name check, so a tenant whose security configuration is not an
        // LDAPConfiguration gets a ClassCastException even for names this provider does not serve.
        LDAPConfiguration config = getConfiguration(tenant);

        if (LDAPSecurityManager.class.getName().equals(name) || NAME.equals(
                name))
        {
            LDAPSecurityManager sm;

            // A tenant with no configuration at all uses the globals instead.
            if (config == null)
            {
                sm = new LDAPSecurityManager(tenant.getId(),
                                             toLDAPConfiguration(globals));
            }
            else
            {
                sm = new LDAPSecurityManager(tenant.getId(), config);
            }
            return sm;
        }
        return null;
    }

    private LDAPConfiguration getConfiguration(Tenant tenant)
    {
        if (tenant.getConfiguration() == null)
        {
            return null;
        }
        return (LDAPConfiguration) tenant.getConfiguration().getSecurity();
    }

    /**
     * Absent keys yield null fields, except the users and groups bases, which become empty
     * strings.
     */
    public static LDAPConfiguration toLDAPConfiguration(Map<String, String> globals)
	{
		LDAPConfiguration configuration = new LDAPConfigurationImpl();
		configuration.setUrl(globals.get(Constants.CONNECTION_URL));
		configuration.setUsername(globals.get(Constants.CONNECTION_NAME));
		configuration.setPassword(globals.get(Constants.CONNECTION_PASSWORD));
		configuration.setUsersBase(StringUtils.defaultString(globals.get(Constants.USERS_BASE)));
		configuration.setGroupsBase(StringUtils.defaultString(globals.get(Constants.GROUPS_BASE)));
		configuration.setUserIdDisplayAttribute(globals.get(Constants.USERID_DISPLAY_ATTRIBUTE));
		configuration.setGroupIdDisplayAttribute(globals.get(Constants.GROUPID_DISPLAY_ATTRIBUTE));
		// Boolean.valueOf gives true only for the text true in any case, so a missing key or a
		// value such as yes turns notifications off; the same holds for ignore case below.
		configuration.setNotifyParticipant(Boolean.valueOf(globals.get(Constants.NOTIFICATIONS)));
		configuration.setAllGroupsFilter(globals.get(Constants.ALL_GROUPS_FILTER));
		configuration.setAllUsersFilter(globals.get(Constants.ALL_USERS_FILTER));
		configuration.setUserMemberOfAttribute(globals.get(Constants.USER_MEMBEROF_ATTRIBUTE));
		configuration.setGroupMemberAttribute(globals.get(Constants.GROUP_MEMBER_ATTRIBUTE));
		configuration.setFirstNameAttribute(globals.get(Constants.USER_FIRSTNAME_ATTRIBUTE));
		configuration.setLastNameAttribute(globals.get(Constants.USER_LASTNAME_ATTRIBUTE));
		configuration.setEmailAttribute(globals.get(Constants.USER_EMAIL_ATTRIBUTE));
		configuration.setManagerAttribute(globals.get(Constants.USER_MANAGER_ATTRIBUTE));
		String customAttributes = globals.get(Constants.CUSTOM_ATTRIBUTES);
		// Split on commas with empty pieces dropped, so mail,,phone gives [mail, phone]; the
		// values are appended to whatever list the new configuration already holds.
		List<String> customAttrs = customAttributes == null ? Collections.<String>emptyList() : Arrays.asList(StringUtils.split(customAttributes, ','));
		configuration.getCustomAttribute().addAll(customAttrs);
		configuration.setIgnoreCase(Boolean.valueOf(globals.get(Constants.IGNORE_CASE)));
        // TLS is set only when the key is present, with the value upper-cased before the lookup;
        // otherwise the configuration keeps its own default.
        if (globals.containsKey(Constants.TLS)) {
            configuration.setTlsAuth(TLSAuthType.get(globals.get(Constants.TLS).toUpperCase()));
        }
		return configuration;
	}

}
