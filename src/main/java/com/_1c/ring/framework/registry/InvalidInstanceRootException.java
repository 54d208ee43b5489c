package com._1c.ring.framework.registry;

/**
 * Каталог экземпляра в файле регистра экземпляров не является абсолютным путём или не читается.
 */
public final class InvalidInstanceRootException extends InstanceRegistryException {
	private final String instance;
	private final String path;

	public InvalidInstanceRootException(String message, String instance, String path) {
		super(message);
		this.instance = instance;
		this.path = path;
	}

	public String getInstance() {
		return instance;
	}

	public String getPath() {
		return path;
	}
}
