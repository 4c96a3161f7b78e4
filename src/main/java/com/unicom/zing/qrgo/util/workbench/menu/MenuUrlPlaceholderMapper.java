/*
 * Translates a placeholder name used in menu urls into the key to look up in shared user info; a
 * name not in the table gives null.
 */
package com.unicom.zing.qrgo.util.workbench.menu;

import java.util.HashMap;
import java.util.Map;

public class MenuUrlPlaceholderMapper {

	private static final Map<String, String> MAPPER = new HashMap<String, String>();
	
	static {
		MAPPER.put("devId", "BoundID");
		MAPPER.put("groupId", "GroupID");
		MAPPER.put("uid", "uid");
		MAPPER.put("captcha", "captcha");
	}
	
	public static String getSharedInfoKey(String paramKey) {
		return MAPPER.get(paramKey);
	}
}
