package com._1c.ring.framework.registry;

/**
 * У экземпляра в файле регистра экземпляров не указан тип.
 */
public final class InstanceWithoutTypeException extends InstanceRegistryException {
	private final String name;

	public InstanceWithoutTypeException(String message, String name) {
		super(message);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
