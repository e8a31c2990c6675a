package ij2x.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Reads the strings of the control bars' resource bundles.
 */
public class ResourceString{

	/**
	 * Returns null for a missing key instead of throwing.
	 */
	public static String getResourceString(ResourceBundle resources, String key){
		try{
			return resources.getString(key);
		}catch(MissingResourceException mre){
			return null;
		}
	}

	/**
	 * Splits on white space; an empty or blank input gives an empty array.
	 */
	public static String[] tokenize(String input){
		StringTokenizer t = new StringTokenizer(input);
		String[] cmd = new String[t.countTokens()];
		for(int i = 0; i < cmd.length; i++)
			cmd[i] = t.nextToken();
		return cmd;
	}
}
