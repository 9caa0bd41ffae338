package com.obvefen.security.ldap;

/**
 * Constants used by the LDAP DAO
 */
public interface Constants {
	
	/** The property utilized for connection URL. */
    public static final String CONNECTION_URL = "com.obvefen.security.ldap.connection.url";
    /** The property utilized for connection name. */
    public static final String CONNECTION_NAME = "com.obvefen.security.ldap.connection.name";
    /** The property utilized for connection password. */
    public static final String CONNECTION_PASSWORD = "com.obvefen.security.ldap.connection.password";

    /** The property utilized for the user search base. */
    public static final String USERS_BASE = "com.obvefen.security.ldap.usersBase";
    /** The property utilized for the group search base. */
    public static final String GROUPS_BASE = "com.obvefen.security.ldap.groupsBase";
    /** The property utilized for the user id display attribute. */
    public static final String USERID_DISPLAY_ATTRIBUTE = "com.obvefen.security.ldap.userIdDisplayAttribute";
    /** The property utilized for the group id display attribute. */
    public static final String GROUPID_DISPLAY_ATTRIBUTE = "com.obvefen.security.ldap.groupIdDisplayAttribute";
    /** The property utilized for notifications. */
    public static final String NOTIFICATIONS = "com.obvefen.security.ldap.notifications";
    /** The property utilized for referrals. */
    public static final String REFERRALS = "com.obvefen.security.ldap.referrals";
    /** The property utilized for search subtree. */
    public static final String SEARCH_SUBTREE = "com.obvefen.security.ldap.searchSubtree";
    /** The property utilized for all groups filter. */
    public static final String ALL_GROUPS_FILTER = "com.obvefen.security.ldap.allGroupsFilter";
    /** The property utilized for all users filter. */
    public static final String ALL_USERS_FILTER = "com.obvefen.security.ldap.allUsersFilter";
    /** The property utilized for the obvefen designers filter. */
    public static final String OBVEFEN_DESIGNERS_FILTER = "com.obvefen.security.ldap.obvefenDesignersFilter";
    /** The property utilized for the obvefen tenant admin filter. */
    public static final String OBVEFEN_TENANT_ADMIN_FILTER = "com.obvefen.security.ldap.obvefenTenantAdminFilter";
    /** The property utilized for group member attribues. */
    public static final String GROUP_MEMBER_ATTRIBUTE = "com.obvefen.security.ldap.groupMemberAttribute";
    /** The property utilized for user member of attribute. */
    public static final String USER_MEMBEROF_ATTRIBUTE = "com.obvefen.security.ldap.userMemberOfAttribute";
    /** The property utilized for the user first name attribute. */
    public static final String USER_FIRSTNAME_ATTRIBUTE = "com.obvefen.security.ldap.firstNameAttribute";
    /** The property utilized for the user last name attribute. */
    public static final String USER_LASTNAME_ATTRIBUTE = "com.obvefen.security.ldap.lastNameAttribute";
    /** The property utilized for the email attribute. */
    public static final String USER_EMAIL_ATTRIBUTE = "com.obvefen.security.ldap.emailAttribute";
    /** The property utilized for the manager attribute. */
    public static final String USER_MANAGER_ATTRIBUTE = "com.obvefen.security.ldap.managerAttribute";
    
    /** The property utilized for arbitrary custom attributes. */
    public static final String CUSTOM_ATTRIBUTES= "com.obvefen.security.ldap.customAttributes";
    /** The property utilized for if case should be ignored. */
    public static final String IGNORE_CASE = "com.obvefen.security.ldap.ignoreCase";

    /** Tells the dao whether to turn TLS on or not*/
    public static final String TLS = "com.obvefen.security.ldap.tls";
    
    /** Tells the dao whether to use a general caching strategy */
    public static final String CACHE = "com.obvefen.security.ldap.cache";
    /** The obvefen tenant administration role */
    public static final String OBVEFEN_TENANT_ADMIN_ROLE = "obvefen.TenantAdmin";
    /** The obvefen designers role */
    public static final String OBVEFEN_DESIGNER_ROLE = "obvefen.Designer";
    
    /** the list of init properties to set the ldap config parameters */
    public static final String[] initProperties = { 
    	CONNECTION_URL,
    	CONNECTION_NAME,
    	CONNECTION_PASSWORD,
    	USERS_BASE, 
    	GROUPS_BASE, 
    	USERID_DISPLAY_ATTRIBUTE, 
    	GROUPID_DISPLAY_ATTRIBUTE, 
    	NOTIFICATIONS,
    	REFERRALS, 
    	SEARCH_SUBTREE, 
    	ALL_GROUPS_FILTER, 
    	ALL_USERS_FILTER, 
    	OBVEFEN_DESIGNERS_FILTER, 
    	OBVEFEN_TENANT_ADMIN_FILTER, 
    	GROUP_MEMBER_ATTRIBUTE, 
    	USER_MEMBEROF_ATTRIBUTE, 
    	USER_FIRSTNAME_ATTRIBUTE, 
    	USER_LASTNAME_ATTRIBUTE, 
    	USER_EMAIL_ATTRIBUTE, 
    	CUSTOM_ATTRIBUTES, 
    	IGNORE_CASE,
    	USER_MANAGER_ATTRIBUTE
    };
}
