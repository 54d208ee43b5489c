/*
 * Turns a module jar file into an IModuleInstance. loadModule checks that the file is a readable
 * regular file, converts it to a URL and opens a dedicated URLClassLoader on it. It then reads the
 * module class name and the native flag from the main section of META-INF/MANIFEST.MF and loads
 * that class. On success the loader passes to FileModuleInstance, whose close releases it, and the
 * module object itself is created later by getModule. Every failure ends as a ModuleLoadException
 * carrying the module name.
 */
package com._1c.ring.framework.registry;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com._1c.ring.framework.definition.Module;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.jar.Manifest;

import javax.annotation.Nonnull;

/**
 * Загрузчик модулей по файлу. Читает манифест модуля, получает из него сведения о классе, наследующем
 * {@link Module}, и предоставляет доступ к загруженному модулю через класс {@link IModuleInstance}.
 */
public class ModuleLoader {
	@Localizable
	interface IMessagesList {
		IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

		@DefaultString("Manifest not found in {0}.")
		String manifestNotFound(File file);

		@DefaultString("Manifest {0} does not contains attribute {1}.")
		String missingAttribute(File file, String attributeName);

		@DefaultString("Unexpected error when loading {0}: {1}")
		String unexpectedException(File file, String message);

		@DefaultString("Invalid module file path: {0}.")
		String invalidModulePath(File file);

		@DefaultString("File {0} does not exist or is not a file.")
		String fileDoesNotExists(File file);

		@DefaultString("Cannot read file {0}.")
		String cantReadFile(File file);
	}

	/**
	 * Main manifest attributes: the first names the Module subclass to load, and the second sets
	 * the native flag.
	 */
	public static final String MODULE_ATTR = "E1C-Ring-Module";
	public static final String USE_NATIVE_ATTR = "E1C-Ring-Use-Native";

	private IFrameworkLogger logger;

	public ModuleLoader(IFrameworkLogger logger) {
		Preconditions.checkArgument(logger != null, "logger must not be null");
		this.logger = logger;
	}

	/**
	 * Загружает модуль из указанного файла.
	 *
	 * При помощи класса-загрузчика {@link URLClassLoader} загружается класс, указанный в параметре
	 * <code>MODULE_ATTR="E1C-Ring-Module"</code> в файле <code>"META-INF/MANIFEST.MF"</code>, загруженном из jar-файла.
	 *
	 * @param moduleId Идентификатор модуля {@link ModuleId}
	 * @param file Путь к загружаемому модулю
	 * @return Возвращает новый экземпляр {@link IModuleInstance}
	 * @throws ModuleLoadException
	 */
	public IModuleInstance loadModule(@Nonnull final ModuleId moduleId, @Nonnull File file) throws ModuleLoadException {
		Preconditions.checkArgument(moduleId != null, "moduleId must not be null");
		Preconditions.checkArgument(file != null, "file must not be null");

		final String name = moduleId.getName();

		// The regular-file check comes before the read check, so a directory or a missing path
		// gets the does-not-exist message.
		if (!isFile(file)) {
			throw new ModuleLoadException(IMessagesList.Messages.fileDoesNotExists(file), name);
		}
		if (!canRead(file)) {
			throw new ModuleLoadException(IMessagesList.Messages.cantReadFile(file), name);
		}

		// Null only when the URI cannot form a URL; getModuleUrl logs the cause at trace level.
		final URL url = getModuleUrl(file);
		if (url == null) {
			throw new ModuleLoadException(IMessagesList.Messages.invalidModulePath(file), name);
		}

		URLClassLoader cl = AccessController.doPrivileged(new PrivilegedAction<URLClassLoader>() {
			@Override
			public URLClassLoader run() {
				// With no explicit parent, the loader delegates to the system class loader first.
				return new URLClassLoader(new URL[]{url});
			}
		});
		// findResource searches only this loader's own URL, so a manifest elsewhere on the
		// parent's classpath is never picked up.
		URL manifestUrl = cl.findResource("META-INF/MANIFEST.MF");
		if (manifestUrl == null) {
			closeLoader(cl);
			throw new ModuleLoadException(IMessagesList.Messages.manifestNotFound(file), name);
		}

		// The stream closes when the block exits, while on success the loader stays open.
		try (InputStream manifestStream = manifestUrl.openStream()) {
			Manifest mf = new Manifest(manifestStream);

			String moduleClassName = mf.getMainAttributes().getValue(MODULE_ATTR);
			// Read before the class name check. Boolean.valueOf yields true only for "true" in any
			// letter case, so a missing or different value means false.
			boolean useNative = Boolean.valueOf(mf.getMainAttributes().getValue(USE_NATIVE_ATTR));

			if (Strings.isNullOrEmpty(moduleClassName)) {
				String msg = IMessagesList.Messages.missingAttribute(file, MODULE_ATTR);
				throw new ModuleLoadException(msg, name);
			}
			// The cast is unchecked, so nothing here verifies that the class extends Module.
			// loadClass asks the parent loader first, so a class with the same name there takes
			// precedence.
			@SuppressWarnings("unchecked") Class<Module> moduleClass = (Class<Module>)cl.loadClass(moduleClassName);

			return new FileModuleInstance(moduleId, file, cl, moduleClass, useNative);
		} catch (Throwable ex) {
			// The loader passes to FileModuleInstance only on success, so it is closed here.
			closeLoader(cl);
			// The missing-attribute exception thrown above also lands here and is rethrown
			// unchanged once the loader is closed. Other throwables, including
			// ClassNotFoundException, are wrapped.
			if (ex instanceof ModuleLoadException) {
				throw (ModuleLoadException)ex;
			}
			String msg = IMessagesList.Messages.unexpectedException(file, ex.getMessage());
			throw new ModuleLoadException(msg, ex, name);
		}
	}

	/**
	 * Close failures are only logged, so they never replace the error that caused the cleanup.
	 */
	private void closeLoader(URLClassLoader cl) {
		try {
			cl.close();
		} catch (IOException ex) {
			logger.stack(ex);
		}
	}

	private URL getModuleUrl(final File file) {
		return AccessController.doPrivileged(new PrivilegedAction<URL>() {
			@Override
			public URL run() {
				try {
					return file.toURI().toURL();
				} catch (MalformedURLException ex) {
					logger.trace("Invalid URL syntax: " + file.toString() + ", message = " + ex.getMessage());
					logger.stack(ex);
					return null;
				}
			}
		});
	}

	private boolean isFile(final File f) {
		return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			@Override
			public Boolean run() {
				return f.isFile();
			}
		});
	}

	private boolean canRead(final File f) {
		return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			@Override
			public Boolean run() {
				return f.canRead();
			}
		});
	}
}
