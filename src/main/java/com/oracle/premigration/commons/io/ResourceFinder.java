/*
 * Loads a classpath resource by name from the classpath root, as a stream or as full text, and
 * logs a severe message instead of throwing when the resource is missing or unreadable.
 */
package com.oracle.premigration.commons.io;

import com.oracle.premigration.logger.PremigrationLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class ResourceFinder {

	private static final PremigrationLogger log = PremigrationLogger.getLogger(ResourceFinder.class.getName());

	private final String resourceName;

	private static final String resourceLocation = "/";

	public ResourceFinder(String resourceName) {
		// A backslash is only logged; the name is still stored and used as given.
		if ( resourceName.contains("\\")) {
			// avoid windows specific file separator in resource paths
			log.severe("illegal argument " + resourceName);
		}

		this.resourceName = resourceName;
	}

	public InputStream getResourceAsStream() {
		InputStream resourceStream = null;

		// The leading slash makes the lookup start at the classpath root instead of this class's
		// package.
		final String resourcePath = resourceLocation + resourceName;
		URL resourceUrl = this.getClass().getResource(resourcePath);
		if (resourceUrl != null) {
			resourceStream = this.getClass().getResourceAsStream(resourcePath);
		}

		if (resourceStream == null) {
			log.severe("resourceStream is null [" + resourcePath + "]");
		}
		
		return resourceStream;
	}

	/**
	 * A missing resource gives an empty string. Otherwise each line gets the platform line
	 * separator appended, text is decoded with the default charset, and a read error returns what
	 * was read so far.
	 */
	public String getResourceAsText() {
		StringBuilder content = new StringBuilder();
		InputStream stream = getResourceAsStream();
		if (stream == null) {
			return content.toString();
		}
		try (InputStream is = stream;
				BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
			String line;
			while ((line = br.readLine()) != null) {
				content.append(line).append(System.lineSeparator());
			}
		} catch (IOException e) {
			log.severe("Unable to read resource file.");
			e.printStackTrace();
		}
		return content.toString();
	}

}
