/*
 * Signals a store failure for an instance registry file that could not be written, and keeps that
 * file; a null file makes the constructor throw IllegalArgumentException.
 */
package com._1c.ring.framework.registry;

import com.google.common.base.Preconditions;

import java.io.File;

public final class CantWriteInstanceRegistryFileException extends InstanceRegistryStoreException {
	private final File file;

	public CantWriteInstanceRegistryFileException(String message, File file) {
		super(message);
		Preconditions.checkArgument(file != null, "file");
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return "CantWriteInstanceRegistryFileException{" +
				"file=" + file +
				'}';
	}
}
