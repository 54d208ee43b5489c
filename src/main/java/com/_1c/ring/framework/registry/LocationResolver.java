/*
 * Chooses a configuration file path from three sources in order: the explicit parameter, then the
 * named environment variable, then a default location derived from the OS. A candidate is accepted
 * if it is a regular file or does not exist at all. An existing non-file, such as a directory, is
 * logged as a warning and the next source is tried. Null is returned when no source yields a path.
 * File checks run privileged through overridable methods.
 */
package com._1c.ring.framework.registry;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class LocationResolver {
	@Localizable
	interface IMessagesList {
		IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

		@DefaultString("Cannot read file {1} specified in environment variable {0}.")
		String cantReadEnvFile(String envVarName, String fileName);

		@DefaultString("Cannot read file {0}.")
		String cantReadFile(String fileName);

		@DefaultString("Unsupported OS {0}")
		String unsupportedOs(String osName);

		@DefaultString("Cannot read environment variables %ProgramData% and %ALLUSERSPROFILE%.")
		String cantGetEtcForWindows();
	}

	private IEnvironment env;
	private IFrameworkLogger logger;

	public LocationResolver(IEnvironment env, IFrameworkLogger logger) {
		Preconditions.checkArgument(env != null, "env");
		Preconditions.checkArgument(logger != null, "logger");

		this.env = env;
		this.logger = logger;
	}

	public String resolve(String param, String envVar, String defaultFilename) {
		// Blank names such as "  " pass this check but fail the next one after trimming. The
		// parameter and the variable value are used untrimmed.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(defaultFilename));
		String defaultFile = defaultFilename.trim();
		Preconditions.checkArgument(!defaultFile.isEmpty());

		if (!Strings.isNullOrEmpty(param)) {
			if (!exists(param)) { // a missing file is returned as is
				return param;
			}
			if (isFile(param)) {
				return param;
			}
			logger.warn(IMessagesList.Messages.cantReadFile(param));
		}
		// Skipping a null or empty variable name matters because JavaEnvironment.getEnv rejects
		// such a name with IllegalArgumentException.
		if (!Strings.isNullOrEmpty(envVar)) {
			String envVarValue = env.getEnv(envVar);
			if (!Strings.isNullOrEmpty(envVarValue)) {
				if (!exists(envVarValue)) { // same as above
					return envVarValue;
				}
				if (isFile(envVarValue)) {
					return envVarValue;
				}
				logger.warn(IMessagesList.Messages.cantReadEnvFile(envVar, envVarValue));
			}
		}
		try {
			final String fname;
			// An UnsupportedOsException thrown here is caught at the end, logged, and turned into
			// a null result.
			IEnvironment.OsType os = env.getOsType();
			if (os.equals(IEnvironment.OsType.WINDOWS)) {
				boolean newerVariable = false;
				String etc = env.getEnv("ProgramData");
				if (Strings.isNullOrEmpty(etc)) {
					etc = env.getEnv("ALLUSERSPROFILE"); // на старых версиях Windows такая переменная будет
				} else {
					newerVariable = true;
				}

				if (Strings.isNullOrEmpty(etc)) {
					logger.warn(IMessagesList.Messages.cantGetEtcForWindows());
					return null;
				}
				// Example: with ProgramData unset and ALLUSERSPROFILE set to C:\Users\All, the
				// path becomes C:\Users\All\Application Data, followed by the fixed subfolders and
				// the default file name. With ProgramData set, the subfolders follow its value
				// directly.
				String fix = newerVariable ? "" : "\\Application Data";
				fname = etc + fix + "\\1C\\1CE\\" + defaultFile;
			} else { // is Linux for sure
				fname = "/etc/1C/1CE/" + defaultFile;
			}
			if (!exists(fname)) {
				return fname;
			}
			if (isFile(fname)) {
				return fname;
			}
			logger.warn(IMessagesList.Messages.cantReadFile(fname));
		} catch (IEnvironment.UnsupportedOsException ex) {
			logger.warn(IMessagesList.Messages.unsupportedOs(ex.getOs()));
		}
		return null;
	}

	@VisibleForTesting
	protected boolean isFile(final String fname) {
		return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			@Override
			public Boolean run() {
				File f = new File(fname);
				return f.isFile();
			}
		});
	}

	protected boolean exists(final String fname) {
		return AccessController.doPrivileged(new PrivilegedAction<Boolean>() {
			@Override
			public Boolean run() {
				File f = new File(fname);
				return f.exists();
			}
		});
	}
}
