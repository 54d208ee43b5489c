/*
 * Signals that the command registry configuration was not found, and keeps the default file name.
 * A null or empty name is rejected with IllegalArgumentException, and toString shows the name but
 * not the message.
 */
package com._1c.ring.framework.registry;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

public final class CommandRegistryConfigNotFoundException extends CommandRegistryException {
	private final String defaultFile;

	public CommandRegistryConfigNotFoundException(String message, String defaultFile) {
		super(message);
		Preconditions.checkArgument(!Strings.isNullOrEmpty(defaultFile));
		this.defaultFile = defaultFile;
	}

	public String getDefaultFile() {
		return defaultFile;
	}

	@Override
	public String toString() {
		return "CommandRegistryConfigNotFoundException{" +
				"defaultFile='" + defaultFile + '\'' +
				'}';
	}
}
