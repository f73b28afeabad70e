/*
 * Holds one configuration entry name and loads its value from AppSettings.getConfigInfo on first
 * read; the constants hold entry names.
 */
package com.welvaza.welvaza13;

public class DSConfig {
	public static final String CONFIG_NAME_IPADDRESS="IPAddress";
	public static final String CONFIG_NAME_PORT="Port";
	public static final String CONFIG_NAME_CLIENTNUM="ClientNum";
	public static final String CONFIG_NAME_ACCOUNTNUM="AccountNum";
	public static final String CONFIG_NAME_ACCOUNTKEY="AccountKey";
	public static final String CONFIG_NAME_PRIVATEKEY="PrivateKey";
	public static final String CONFIG_NAME_SERVICEPROVIDER="ServiceProvider";
	public static final String CONFIG_NAME_BRAND="Brand";
	public static final String CONFIG_NAME_LOGINSTATUS="LoginStatus";
	public static final String CONFIG_NAME_DBVERSION="DB_VERSION";
	public static final String CONFIG_NAME_WIFI="Wifi";
	public static final String CONFIG_NAME_MAXGENS="MaxGens";
	
	private String name = new String();
	private String value = new String();
	
	public void setValue()
	{
		value = AppSettings.getConfigInfo(name);
	}
	
	/**
	 * Loads only while the cached value is empty, so setName must come first, and a later setName
	 * keeps returning the value loaded for the old name.
	 */
	public String getValue()
	{
		if(value.equals("")) setValue();
		
		return value;
	}
	
	public void setName(String strName)
	{
		name = strName;
	}
}
