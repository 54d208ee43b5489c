/*
 * Signals that the instance registry configuration file is unavailable, and records the default
 * file name. The constructor rejects a null or empty name, and toString reports only that name,
 * not the message.
 */
package com._1c.ring.framework.registry;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Ошибка, возникающая, когда файл конфигурации не доступен.
 */
public final class InstanceRegistryConfigNotFoundException extends InstanceRegistryException {
	private final String defaultFile;

	public InstanceRegistryConfigNotFoundException(String message, String defaultFile) {
		super(message);
		Preconditions.checkArgument(!Strings.isNullOrEmpty(defaultFile));
		this.defaultFile = defaultFile;
	}

	public String getDefaultFile() {
		return defaultFile;
	}

	@Override
	public String toString() {
		return "InstanceRegistryConfigNotFoundException{" +
				"defaultFile='" + defaultFile + '\'' +
				'}';
	}
}
