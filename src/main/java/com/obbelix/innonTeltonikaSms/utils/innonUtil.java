package com.obbelix.innonTeltonikaSms.utils;

import java.util.logging.Logger;

import javax.baja.nre.util.TextUtil;

public class innonUtil
{
	private innonUtil() { }
	
	/**
	 * Simple validation method for phone numbers. Checks to ensure there is only
	 * one '+' sign and it is the first char and that remaining elements can be
	 * interpreted as digits from 0-9.
	 *
	 * @param phoneNumber Phone number to check
	 * @return TRUE if it is an acceptable phone number, otherwise FALSE.
	 */
	public static boolean isValidPhoneNumber(String phoneNumber)
	{
		// Separators are stripped before checking, so "+44 (20) 1234" is tested as "+44201234". A
		// lone "+" passes.
		char[] ch = removeSpaceCharacters(phoneNumber).toCharArray();
		if(ch.length == 0)
			return false;
		
		for(int i=0; i<ch.length; i++)
		{
			char c = ch[i];
			if (i == 0 && c == '+')
				continue;
			
			if( c != '0' && c != '1' && c != '2' && c != '3' && c != '4' && 
				c != '5' && c != '6' && c != '7' && c != '8' && c != '9')
				return false;
		}
		
		return true;
	}

	public static boolean isValidIpAddress(String ipAddress)
	{
		if (ipAddress == null || ipAddress.isEmpty())
			return false; // Null or empty

		String octets[] = ipAddress.split("\\.", -1);

		if (octets.length != 4)
			return false;

		for (String octet : octets)
		{
			try
			{
				int i = octet.matches("[0-9]+") ? Integer.parseInt(octet) : -1;
				if (i < 0 || i > 255)
					return false;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}

		return true;
	}

	public static String removeSpaceCharacters(String phoneNumber)
	{
		// Removes spaces, dashes, dots, parentheses and commas only. For example, "+44 (0)
		// 20-1234" becomes "+440201234".
		phoneNumber = TextUtil.replace(phoneNumber, " ", "");
		phoneNumber = TextUtil.replace(phoneNumber, "-", "");
		phoneNumber = TextUtil.replace(phoneNumber, ".", "");
		phoneNumber = TextUtil.replace(phoneNumber, "(", "");
		phoneNumber = TextUtil.replace(phoneNumber, ")", "");
		phoneNumber = TextUtil.replace(phoneNumber, ",", "");
		
		return phoneNumber;
	}
	
	public static final String JSON_TYPE = "application/json";
	
	public static final int DEFAULT_CONNECTION_TIMEOUT = 60_000;
	
	public static final String LICENSE_ERROR = "InnonTeltonika not licensed..";
	
	public static final String defaultModem = "1-1";

	public static final String loginURI = "/api/login";
	public static final String modemURI = "/api/firmware/modem/status";
	public static final String sendMessageURI = "/api/messages/actions/send";
	public static final String sysInfoURI = "/api/modems/status/";

	public static final Logger log = Logger.getLogger("sms");

	
}
