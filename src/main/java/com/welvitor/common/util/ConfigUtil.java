/*
 * Reads one key from a properties file under /conf/ on the class path, opening and parsing the
 * file on every call with nothing cached.
 */
package com.welvitor.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the webapp's WEB-INF/classes/conf/ files as they are on disk now.
 */
public class ConfigUtil {

	private static final ConfigUtil instance = new ConfigUtil();

	public static ConfigUtil getInstance() {
		return instance;
	}

	public String getPropertyValue(String file, String key) throws IOException {
		Properties p = new Properties();
		InputStream is = ConfigUtil.class.getResource("/conf/" + file)
				.openStream();
		// Closing in finally keeps the stream from staying open when load throws.
		try {
			p.load(is);
		} finally {
			is.close();
		}
		// A key absent from the file gives null.
		return p.getProperty(key);
	}
}
