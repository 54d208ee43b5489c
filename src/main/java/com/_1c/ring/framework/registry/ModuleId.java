/*
 * Immutable identity of a module made of a name, a version and an architecture. It is usable as a
 * map or set key, since equals and hashCode cover all three fields. Static Guava predicates and
 * functions let collections of ids be filtered by name, version or architecture, or mapped to
 * versions and architectures.
 */
package com._1c.ring.framework.registry;

import com._1c.ring.framework.definition.Architecture;
import com._1c.ring.framework.definition.Version;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ModuleId {
	public static Function<ModuleId, Version> GET_VERSION = new Function<ModuleId, Version>() {
		@Override
		public Version apply(ModuleId input) {
			return input.getVersion();
		}
	};

	/**
	 * Name matching ignores case, so withName("core") accepts an id named "Core", even though
	 * equals treats two such ids as different.
	 */
	public static Predicate<ModuleId> withName(@Nonnull final String name) {
		return new Predicate<ModuleId>() {
			@Override
			public boolean apply(@Nullable ModuleId input) {
				// A null input gives false instead of throwing, as in the other predicates.
				return input != null && input.getName().equalsIgnoreCase(name);
			}
		};
	}

	public static Predicate<ModuleId> withVersion(@Nonnull final Version version) {
		return new Predicate<ModuleId>() {
			@Override
			public boolean apply(@Nullable ModuleId input) {
				return input != null && input.getVersion().equals(version);
			}
		};
	}

	public static Function<ModuleId, Architecture> GET_ARCHITECTURE = new Function<ModuleId, Architecture>() {
		@Override
		public Architecture apply(ModuleId input) {
			return input.getArchitecture();
		}
	};

	public static Predicate<ModuleId> forArchitecture(@Nonnull final Architecture arch) {
		return new Predicate<ModuleId>() {
			@Override
			public boolean apply(@Nullable ModuleId input) {
				return input != null && input.getArchitecture().equals(arch);
			}
		};
	}

	private final String name;
	private final Version version;
	private final Architecture architecture;

	public ModuleId(@Nonnull String name, @Nonnull Version version, @Nonnull Architecture architecture) {
		Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "name must not be null");
		Preconditions.checkArgument(version != null, "version must not be null");
		Preconditions.checkArgument(architecture != null, "architecture must not be null");

		this.name = name;
		this.version = version;
		this.architecture = architecture;
	}

	public String getName() {
		return name;
	}

	public Version getVersion() {
		return version;
	}

	public Architecture getArchitecture() {
		return architecture;
	}

	@Override
	public String toString() {
		// Produces name@version:architecture, using the toString of each part.
		return name + "@" + version + ":" + architecture;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ModuleId moduleId = (ModuleId) o;

		// Architecture is compared by reference first, then the name case-sensitively, then the
		// version with equals.
		if (architecture != moduleId.architecture) return false;
		if (!name.equals(moduleId.name)) return false;
		if (!version.equals(moduleId.version)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals with the usual factor 31, so equal ids always
		// get equal hash codes.
		int result = name.hashCode();
		result = 31 * result + version.hashCode();
		result = 31 * result + architecture.hashCode();
		return result;
	}
}
