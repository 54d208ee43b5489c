/*
 * Holds a module class loaded through its own URLClassLoader and creates the Module from it only
 * when first asked. The first getModule call instantiates the class with its no-argument
 * constructor, initializes it with the name, version and architecture of the ModuleId, and caches
 * it for later calls. The name, version and architecture getters read the same ModuleId. Close
 * releases only the class loader, not the module, and marks the instance closed. After that,
 * getModule fails with IllegalStateException.
 */
package com._1c.ring.framework.registry;

import com._1c.ring.framework.definition.Architecture;
import com._1c.ring.framework.definition.Module;
import com._1c.ring.framework.definition.Version;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.IOException;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.annotation.Nonnull;

/**
 * Экземпляр модуля, загруженного из файла.
 */
public class FileModuleInstance implements IModuleInstance {
	private final String moduleFile;
	private final URLClassLoader loader;
	private final Class<? extends Module> moduleClass;
	private final ModuleId moduleId;
	private final boolean useNative;
	private boolean closed;

	private Module instance;

	public FileModuleInstance(@Nonnull ModuleId moduleId
			, @Nonnull File moduleFile
			, @Nonnull URLClassLoader loader
			, @Nonnull final Class<? extends Module> moduleClass
			, final boolean useNative) {

		Preconditions.checkArgument(moduleId != null, "moduleId must not be null");
		Preconditions.checkArgument(moduleFile != null, "moduleFile must not be null");
		Preconditions.checkArgument(loader != null, "loader");
		Preconditions.checkArgument(moduleClass != null, "moduleClass");

		this.moduleId = moduleId;
		this.loader = loader;
		this.moduleClass = moduleClass;
		// Stored as an absolute path, resolved against the current working directory at
		// construction time.
		this.moduleFile = moduleFile.getAbsolutePath();
		this.useNative = useNative;
	}

	@Override
	public Module getModule() throws ModuleInstantiationException {
		Preconditions.checkState(!closed, "getModule() invoked after close()");
		if (instance != null)
			return instance;
		try {
			// Checked exceptions from instantiation arrive wrapped in PrivilegedActionException
			// and are unwrapped below. Unchecked exceptions and errors, including any thrown by
			// initialize, reach the Throwable branch. Both cases become
			// ModuleInstantiationException.
			Module module = AccessController.doPrivileged(new PrivilegedExceptionAction<Module>() {
				@Override
				public Module run() throws Exception {
					return moduleClass.newInstance();
				}
			});

			module.initialize(moduleId.getName(), moduleId.getVersion(), moduleId.getArchitecture());
			// Kept only once initialized, so a module that failed is not returned by a later call.
			instance = module;
		} catch (PrivilegedActionException pe) {
			Throwable ex = pe.getCause();
			throw new ModuleInstantiationException(ex, moduleId.getName(), moduleClass);
		} catch (Throwable ex) {
			throw new ModuleInstantiationException(ex, moduleId.getName(), moduleClass);
		}
		return instance;
	}

	@Override
	public String getModuleFile() {
		return moduleFile;
	}

	@Override
	public boolean isUseNative() {
		return useNative;
	}

	@Override
	public String getName() {
		return moduleId.getName();
	}

	@Override
	public Version getVersion() {
		return moduleId.getVersion();
	}

	@Override
	public Architecture getArchitecture() {
		return moduleId.getArchitecture();
	}

	/*
	 * Закрывает внутренние ресурсы загрузчика модулей, не закрывает сам экземпляр модуля! Повторные вызовы close()
	 * не вызывают исключения.
	 * После вызова close() метод getModule() будет вызывать исключение.
	 */
	@Override
	public void close() throws IOException {
		if (closed)
			return;
		try {
			AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
				@Override
				public Void run() throws IOException {
					loader.close();
					// Set only after the loader closes without error, so a failed close leaves the
					// instance open and a later close tries again.
					closed = true;
					return null;
				}
			});
		} catch (PrivilegedActionException ex) {
			// An IOException from the loader is rethrown unwrapped, as the close signature
			// declares.
			if (ex.getCause() instanceof IOException)
				throw (IOException) ex.getCause();
			throw new IllegalStateException(ex);
		}
	}
}
