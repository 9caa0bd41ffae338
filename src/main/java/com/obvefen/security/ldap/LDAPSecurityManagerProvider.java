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

/**
 * Builds LDAP security managers. A tenant's own LDAP configuration takes priority over the global
 * property map.
 */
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
        // Both the short name "LDAP" and the full class name select this provider.
        return NAME.equals(name) || LDAPSecurityManager.class.getName().
                equals(
                        name);
    }

    @Override
    public com.obvefen.security.SecurityManager get(String name,
                               Map<String, String> globals,
                               Tenant tenant)
    {
        LDAPConfiguration config = getConfiguration(tenant);

        if (LDAPSecurityManager.class.getName().equals(name) || NAME.equals(
                name))
        {
            LDAPSecurityManager sm;

            // With no tenant security configuration, the managers fall back to the global
            // properties.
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
        // The cast throws ClassCastException if the tenant's security configuration is not an
        // LDAPConfiguration.
        return (LDAPConfiguration) tenant.getConfiguration().getSecurity();
    }

    public static LDAPConfiguration toLDAPConfiguration(Map<String, String> globals)
	{
		LDAPConfiguration configuration = new LDAPConfigurationImpl();
		configuration.setUrl(globals.get("com.obvefen.security.ldap.connection.url"));
		configuration.setUsername(globals.get("com.obvefen.security.ldap.connection.name"));
		configuration.setPassword(globals.get("com.obvefen.security.ldap.connection.password"));
		// The base DNs default to "" when missing, while other attributes stay null.
		configuration.setUsersBase(StringUtils.defaultString(globals.get("com.obvefen.security.ldap.usersBase")));
		configuration.setGroupsBase(StringUtils.defaultString(globals.get("com.obvefen.security.ldap.groupsBase")));
		configuration.setUserIdDisplayAttribute(globals.get("com.obvefen.security.ldap.userIdDisplayAttribute"));
		configuration.setGroupIdDisplayAttribute(globals.get("com.obvefen.security.ldap.groupIdDisplayAttribute"));
		// Boolean.valueOf gives false for a missing or non-"true" value.
		configuration.setNotifyParticipant(Boolean.valueOf(globals.get("com.obvefen.security.ldap.notifications")));
		configuration.setAllGroupsFilter(globals.get("com.obvefen.security.ldap.allGroupsFilter"));
		configuration.setAllUsersFilter(globals.get("com.obvefen.security.ldap.allUsersFilter"));
		configuration.setUserMemberOfAttribute(globals.get("com.obvefen.security.ldap.userMemberOfAttribute"));
		configuration.setGroupMemberAttribute(globals.get("com.obvefen.security.ldap.groupMemberAttribute"));
		configuration.setFirstNameAttribute(globals.get("com.obvefen.security.ldap.firstNameAttribute"));
		configuration.setLastNameAttribute(globals.get("com.obvefen.security.ldap.lastNameAttribute"));
		configuration.setEmailAttribute(globals.get("com.obvefen.security.ldap.emailAttribute"));
		configuration.setManagerAttribute(globals.get("com.obvefen.security.ldap.managerAttribute"));
		String customAttributes = globals.get("com.obvefen.security.ldap.customAttributes");
		// Comma-separated list. StringUtils.split drops empty tokens, so "a,,b" gives [a, b]
		// without trimming spaces.
		List<String> customAttrs = customAttributes == null ? Collections.<String>emptyList() : Arrays.asList(StringUtils.split(customAttributes, ','));
		configuration.getCustomAttribute().addAll(customAttrs);
		configuration.setIgnoreCase(Boolean.valueOf(globals.get("com.obvefen.security.ldap.ignoreCase")));
        if (globals.containsKey("com.obvefen.security.ldap.tls")) {
            // Upper-cased so the value matches the TLSAuthType name without regard to case.
            configuration.setTlsAuth(TLSAuthType.get(globals.get("com.obvefen.security.ldap.tls").toUpperCase()));
        }
		return configuration;
	}

}
