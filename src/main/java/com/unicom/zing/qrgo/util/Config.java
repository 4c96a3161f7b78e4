/*
 * Loads env.properties from the classpath, then loads the test or production properties into the
 * same shared table on top of it, and serves values by key, returning null for a key that is in
 * neither file.
 */
package com.unicom.zing.qrgo.util;

import java.io.IOException;
import java.util.Properties;

/**
 * 配置文件读取工具类
 *
 */
public class Config {
	
	private static final String TEST_CONFIG = "/assets/app-test.properties";
	private static final String PRO_CONFIG = "/assets/app-pro.properties";
	
	private static Properties props = new Properties();
	
	static {
		try {
			props.load(Config.class.getResourceAsStream("/assets/env.properties"));
		} catch (IOException ex) {

		}
		String env = props.getProperty("env");
		String configPath = PRO_CONFIG;
		// Only an env value of exactly "test" selects the test file; any other value, or no env
		// key at all, selects the production file.
		if ("test".equals(env)) {
			configPath = TEST_CONFIG;
		}
		try {
			props.load(Config.class.getResourceAsStream(configPath));
		} catch (IOException ex) {

		}
	}
	
	public static String getStr(String key) {
		return props.getProperty(key, null);
	}

}
