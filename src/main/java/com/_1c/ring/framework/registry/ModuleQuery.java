/*
 * Immutable lookup criteria for the command registry's findModule: a name plus an optional version
 * and architecture, where null means that criterion is not given. RingCaller fills only the name.
 * The constructor checks none of its arguments.
 */
package com._1c.ring.framework.registry;

import com._1c.ring.framework.definition.Architecture;
import com._1c.ring.framework.definition.Version;

import javax.annotation.Nullable;

/**
 * Критерии поиска модуля в регистре команд: имя и, если заданы, версия и архитектура.
 */
public final class ModuleQuery {
	private final String name;
	private final Version version;
	private final Architecture architecture;

	public ModuleQuery(String name, @Nullable Version version, @Nullable Architecture architecture) {
		this.name = name;
		this.version = version;
		this.architecture = architecture;
	}

	public String getName() {
		return name;
	}

	@Nullable
	public Version getVersion() {
		return version;
	}

	@Nullable
	public Architecture getArchitecture() {
		return architecture;
	}
}
