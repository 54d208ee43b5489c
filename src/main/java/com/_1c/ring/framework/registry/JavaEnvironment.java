/*
 * Answers IEnvironment queries from the running JVM. The system properties os.name and os.arch are
 * mapped to the two supported OS types and architectures, and environment variables come from
 * System.getenv. Every read runs inside AccessController.doPrivileged, so under a security manager
 * the permission check stops at this class instead of covering its callers.
 */
package com._1c.ring.framework.registry;

import com._1c.ring.framework.definition.Architecture;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.security.AccessController;
import java.security.PrivilegedAction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class JavaEnvironment implements IEnvironment {
	private static final class GetPropertyAction implements PrivilegedAction<String> {
		private final String name;

		public GetPropertyAction(String name) {
			this.name = name;
		}

		@Override
		public String run() {
			return System.getProperty(name);
		}
	}

	@Override
	@Nonnull
	public OsType getOsType() {
		String os = getProperty("os.name");
		if (Strings.isNullOrEmpty(os)) {
			// The exception's os value is this message text, not an OS name.
			throw new UnsupportedOsException("Cannot read system property \"os.name\"");
		}
		// Matched by substring, so "Windows 10" gives WINDOWS. A name containing neither word,
		// such as "Mac OS X", throws with the raw name.
		String osl = os.toLowerCase();
		if (osl.contains("linux"))
			return OsType.LINUX;
		if (osl.contains("windows"))
			return OsType.WINDOWS;
		throw new UnsupportedOsException(os);
	}

	@Override
	@Nullable
	public String getEnv(@Nonnull final String name) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "name must not be empty or null");
		return AccessController.doPrivileged(new PrivilegedAction<String>() {
			@Override
			public String run() {
				return System.getenv(name);
			}
		});
	}

	@Override
	@Nonnull
	public Architecture getArchitecture() throws UnsupportedArchitectureException {
		String arch = getProperty("os.arch");
		if (Strings.isNullOrEmpty(arch)) {
			throw new UnsupportedArchitectureException("Cannot read system property \"os.arch\"");
		}
		// Lowercased first, so "AMD64" maps to X86_64; any other value, such as "aarch64", throws.
		switch (arch.toLowerCase()) {
			case "x86":
			case "i386":
			case "i686":
				return Architecture.X86;
			case "x86_64":
			case "amd64":
				return Architecture.X86_64;
			default:
				throw new UnsupportedArchitectureException(arch);
		}
	}

	private String getProperty(String name) {
		return AccessController.doPrivileged(new GetPropertyAction(name));
	}
}
