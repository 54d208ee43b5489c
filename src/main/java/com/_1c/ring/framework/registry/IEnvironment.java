/*
 * Abstracts the host queries callers need: the operating system family, environment variables and
 * the processor architecture. Unsupported values are reported by runtime exceptions that keep the
 * offending text and reject null or empty text.
 */
package com._1c.ring.framework.registry;

import com._1c.ring.framework.definition.Architecture;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface IEnvironment {
	enum OsType {
		LINUX,
		WINDOWS
	}

	final class UnsupportedOsException extends RuntimeException {
		private final String os;

		public UnsupportedOsException(String os) {
			super(os);
			Preconditions.checkArgument(!Strings.isNullOrEmpty(os));
			this.os = os;
		}

		public String getOs() {
			return os;
		}
	}

	@Nonnull
	OsType getOsType() throws UnsupportedOsException;

	/**
	 * Callers must handle null for a variable that is not set.
	 */
	@Nullable
	String getEnv(@Nonnull String name);

	final class UnsupportedArchitectureException extends RuntimeException {
		private final String arch;

		public UnsupportedArchitectureException(String arch) {
			super(arch);
			Preconditions.checkArgument(!Strings.isNullOrEmpty(arch));
			this.arch = arch;
		}

		public String getArchitecture() {
			return arch;
		}
	}

	@Nonnull
	Architecture getArchitecture() throws UnsupportedArchitectureException;
}
