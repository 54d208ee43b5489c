package com._1c.ring.framework.registry;

/**
 * Каталог экземпляра в файле регистра экземпляров совпадает с каталогом другого экземпляра.
 */
public final class DuplicatedInstanceRootException extends InstanceRegistryException {
	private final String instance;
	private final String path;

	public DuplicatedInstanceRootException(String message, String instance, String path) {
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
