/*
 * Loads the properties resource once into a lazily created singleton and answers update settings
 * from it; a missing resource gives empty properties, so every key reads as unset.
 */
package com.sylaza.mobile.frame.config;

import com.sylaza.mobile.util.MobileProperties;

import java.io.InputStream;

/**
 * 框架配置，读取 assets/sylaza-mobile.properties
 */
public class MobileConfig {
	private static final String FILE = "/assets/sylaza-mobile.properties";
	private static MobileConfig instance;
	private final MobileProperties properties;

	private MobileConfig() {
		InputStream in = MobileConfig.class.getResourceAsStream(FILE);
		properties = in == null ? new MobileProperties() : new MobileProperties(in);
	}

	public static synchronized MobileConfig getInstance() {
		if (instance == null) {
			instance = new MobileConfig();
		}
		return instance;
	}

	/**
	 * 是否强制更新
	 */
	public boolean isForceUpdate() {
		// parseBoolean returns true only for "true", in any letter case; a missing key or any
		// other value means false.
		return Boolean.parseBoolean(properties.getProperty("update.force"));
	}

	/**
	 * 新版本安装包地址，未配置时为null
	 */
	public String getUpdateUrl() {
		return properties.getProperty("update.url");
	}
}
