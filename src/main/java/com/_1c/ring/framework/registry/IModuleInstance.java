package com._1c.ring.framework.registry;

import com._1c.ring.framework.definition.Architecture;
import com._1c.ring.framework.definition.Module;
import com._1c.ring.framework.definition.Version;

import java.io.IOException;

/**
 * Описывает класс, предоставляющий функции для доступа к модулю и управления его ресурсами.
 * При помощи класса {@link ModuleLoader} можно получить экземпляр {@link IModuleInstance}, загрузив модуль из файл.
 */
public interface IModuleInstance extends AutoCloseable {
	/**
	 * Возвращает экземпляр модуля.
	 * Экземпляр модуля кэшируется, т.е. повторные вызовы {@link IModuleInstance#getModule()} для одного экземпляра
	 * {@link IModuleInstance} возвращают один и тот же экземпляр класса, наследующего от {@link Module}.
	 *
	 * @return Экземпляр {@link Module}.
	 * @throws ModuleInstantiationException в случае ошибки при создании модуля.
	 */
	Module getModule() throws ModuleInstantiationException;

	/**
	 * In FileModuleInstance this is the absolute path, fixed at construction.
	 */
	String getModuleFile();

	/**
	 * ModuleLoader sets this to true only when the manifest attribute E1C-Ring-Use-Native is
	 * "true", ignoring case.
	 */
	boolean isUseNative();

	String getName();

	Version getVersion();

	Architecture getArchitecture();

	/**
	 * Освобождает все занятые ресурсы.
	 */
	@Override
	void close() throws IOException;
}
