/*
 * Gives one named user ownership of, and rights to, a single file or a whole directory tree,
 * choosing how by the OS type reported by IEnvironment. Both public entry points look the user up
 * first, then call setFilePermissions for one path or walk the tree through
 * assignFilesPrivilegesRecursive. On Linux the owner-only POSIX mode is set and then the owner; on
 * Windows an ALLOW ACL entry is put first in the list and the owner is set. Each permission, ACL,
 * owner and user lookup call runs inside AccessController.doPrivileged, and the
 * PrivilegedActionException is unwrapped back to its IOException.
 */
package com._1c.ring.framework.security;

import com._1c.g5.i18n.DefaultString;
import com._1c.g5.i18n.Localizable;
import com._1c.g5.i18n.LocalizableFactory;
import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.IFrameworkLogger;
import com._1c.ring.framework.registry.IEnvironment;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalNotFoundException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public class FilePermissionsManager {

    protected IFrameworkLogger logger;
    protected IEnvironment environment;
    /**
     * Rights granted to the user by the Windows ACL entry: reading, writing, appending, executing
     * and deleting data, adding files and subdirectories, and reading and writing attributes and
     * the ACL itself.
     */
    private static final AclEntryPermission[] WINDOWS_PERMISSIONS = {
        AclEntryPermission.READ_DATA,
        AclEntryPermission.WRITE_DATA,
        AclEntryPermission.APPEND_DATA,
        AclEntryPermission.EXECUTE,
        AclEntryPermission.DELETE,
        AclEntryPermission.DELETE_CHILD,
        AclEntryPermission.ADD_FILE,
        AclEntryPermission.ADD_SUBDIRECTORY,
        AclEntryPermission.READ_ACL,
        AclEntryPermission.READ_ATTRIBUTES,
        AclEntryPermission.READ_NAMED_ATTRS,
        AclEntryPermission.READ_ATTRIBUTES,
        AclEntryPermission.WRITE_ATTRIBUTES,
        AclEntryPermission.WRITE_NAMED_ATTRS,
        AclEntryPermission.WRITE_ACL
    };

    public FilePermissionsManager (@Nonnull IFrameworkLogger logger, @Nonnull IEnvironment environment) {
        Preconditions.checkArgument(logger != null, "logger must not be null");
        Preconditions.checkArgument(environment != null, "environment must not be null");
        this.logger = logger;
        this.environment = environment;
    }

    public void assignPrivilegesRecursive(@Nonnull String owner, @Nonnull File file) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(owner), "owner must not be null or empty");
        Path path = file.toPath();
        // The user is looked up before any file is touched, so an unknown user fails the whole
        // call with CommandFailedException and nothing changes.
        UserPrincipal user = getUserPrinciple(owner, path);
        assignFilesPrivilegesRecursive(user, path);
    }

    public void assignFilePrivileges(String owner, @Nonnull File file) {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(owner), "owner must not be null or empty");
        Path path = file.toPath();
        UserPrincipal user = getUserPrinciple(owner, path);
        // Only this path is changed; the contents of a directory are not visited.
        setFilePermissions(user, path);
    }

    /**
     * A node gets its permissions before its children. Symbolic links below the given path are
     * skipped, so the walk never leaves the tree or loops. A failure on one file is only logged,
     * and the walk goes on.
     */
    protected void assignFilesPrivilegesRecursive(UserPrincipal user, Path path) {
        setFilePermissions(user, path);
        File file = path.toFile();
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null for an unreadable directory or on an I/O error; the directory
            // keeps its new settings but its children are left as they were.
            if (children == null) {
                return;
            }
            for (File child : children) {
                if (!Files.isSymbolicLink(child.toPath())) {
                    assignFilesPrivilegesRecursive(user, child.toPath());
                }
            }
        }
    }

    protected void setFilePermissions(UserPrincipal user, Path path) {
        // Any other OS type does nothing and logs nothing.
        if (IEnvironment.OsType.LINUX.equals(environment.getOsType())) {
            setLinuxFilePermissions(user, path);
        } else if (IEnvironment.OsType.WINDOWS.equals(environment.getOsType())) {
            setWindowsFilePermissions(user, path);
        }
    }

    protected void setLinuxFilePermissions(UserPrincipal user, Path path) {
        // The set replaces the whole mode, so group and others lose every bit: a directory ends up
        // 0700 (rwx------), a file 0600 (rw-------), and a file's execute bits are dropped.
        Set<PosixFilePermission> perms = new HashSet<>();
        perms.add(PosixFilePermission.OWNER_READ);
        perms.add(PosixFilePermission.OWNER_WRITE);
        if (path.toFile().isDirectory()) {
            perms.add(PosixFilePermission.OWNER_EXECUTE);
        }
        try {
            // The mode is set before the owner; if setting it fails, the jump to the catch means
            // the owner is not changed.
            setPosixFilePermissions(path, perms);
            // Like setPosixFilePermissions above, setOwner follows a link and acts on its target.
            PosixFileAttributeView view = Files.getFileAttributeView(path, PosixFileAttributeView.class);
            setLinuxFileOwner(view, user);

        } catch (IOException e) {
            logger.debug(e.getMessage());
            logger.stack(e);
            logger.warn(IMessagesList.Messages.unexpected_set_file_attrs_exception(path.toString()));
        }
    }

    protected void setWindowsFilePermissions(UserPrincipal user, Path path) {
        AclFileAttributeView view = Files.getFileAttributeView(path, AclFileAttributeView.class);
        // A single ALLOW entry for the user, carrying the WINDOWS_PERMISSIONS rights.
        AclEntry entry = AclEntry.newBuilder()
                    .setType(AclEntryType.ALLOW)
                    .setPrincipal(user)
                    .setPermissions(getWindowsPermissions())
                    .setFlags(getWindowsFlags(path))
                    .build();
        try {
            List<AclEntry> acl = getWindowsFileAcl(view);
            // Index 0 places the new entry ahead of all existing entries, which are kept.
            acl.add(0, entry);
            // The owner is set before the ACL is written; if the owner change fails, the ACL stays
            // as it was.
            setWindowsFileOwner(view, user);
            setWindowsFileAcl(view, acl);

        } catch (IOException e) {
            logger.debug(e.getMessage());
            logger.stack(e);
            logger.warn(IMessagesList.Messages.unexpected_set_file_attrs_exception(path.toString()));
        }
    }

    protected Set<AclEntryFlag> getWindowsFlags(Path path) {
        Set<AclEntryFlag> flags = new HashSet<>();
        // Every entry gets DIRECTORY_INHERIT; a directory's entry also gets FILE_INHERIT, so it
        // carries both flags.
        flags.add(AclEntryFlag.DIRECTORY_INHERIT);
        if (path.toFile().isDirectory()) {
            flags.add(AclEntryFlag.FILE_INHERIT);
        }
        return flags;
    }

    protected Set<AclEntryPermission> getWindowsPermissions() {
        Set<AclEntryPermission> permissions = new HashSet<>();
        // A new mutable set is built on each call, so each AclEntry builder gets its own copy.
        permissions.addAll(Arrays.asList(WINDOWS_PERMISSIONS));
        return permissions;
    }

    protected UserPrincipal getUserPrinciple(String owner, Path path) {
        try {
            // UserPrincipalNotFoundException is an IOException, so its catch must come before the
            // general one for the not-found message to be used.
            return lookUpUser(owner, path);

        } catch (UserPrincipalNotFoundException e) {
            logger.debug(e.getMessage());
            logger.stack(e);
            throw new CommandFailedException(IMessagesList.Messages.user_not_found(owner));
        } catch (IOException e) {
            logger.debug(e.getMessage());
            logger.stack(e);
            throw new CommandFailedException(IMessagesList.Messages.unexpected_find_user_exception(owner));
        }
    }

    private void setPosixFilePermissions(Path path, Set<PosixFilePermission> perms) throws IOException {
        try {
            // run can throw only IOException, so the cause of any PrivilegedActionException is
            // that IOException, which the cast below rethrows; the other privileged helpers unwrap
            // in the same way.
            AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
                @Override
                public Void run() throws IOException {
                    Files.setPosixFilePermissions(path, perms);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw (IOException) e.getCause();
        }
    }

    private void setLinuxFileOwner(PosixFileAttributeView view, UserPrincipal user) throws IOException {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
                @Override
                public Void run() throws IOException {
                    view.setOwner(user);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw (IOException) e.getCause();
        }
    }

    private List<AclEntry> getWindowsFileAcl(AclFileAttributeView view) throws IOException {
        try {
            return AccessController.doPrivileged(new PrivilegedExceptionAction<List<AclEntry>>() {
                @Override
                public List<AclEntry> run() throws IOException {
                    return view.getAcl();
                }
            });
        } catch (PrivilegedActionException e) {
            throw (IOException) e.getCause();
        }
    }

    private void setWindowsFileOwner(AclFileAttributeView view, UserPrincipal user) throws IOException {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
                @Override
                public Void run() throws IOException {
                    view.setOwner(user);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw (IOException) e.getCause();
        }
    }

    private void setWindowsFileAcl(AclFileAttributeView view, List<AclEntry> acl) throws IOException {
        try {
            AccessController.doPrivileged(new PrivilegedExceptionAction<Void>() {
                @Override
                public Void run() throws IOException {
                    view.setAcl(acl);
                    return null;
                }
            });
        } catch (PrivilegedActionException e) {
            throw (IOException) e.getCause();
        }
    }

    private UserPrincipal lookUpUser(final String owner, final Path path) throws IOException {
        try {
            return AccessController.doPrivileged(new PrivilegedExceptionAction<UserPrincipal>() {
                @Override
                public UserPrincipal run() throws IOException {
                    // The lookup uses the principal service of the path's own file system, so the
                    // user is resolved where the file lives.
                    return path.getFileSystem().getUserPrincipalLookupService()
                                               .lookupPrincipalByName(owner);
                }
            });
        } catch (PrivilegedActionException pae) {
            throw (IOException) pae.getCause();
        }
    }

    @Localizable
    interface IMessagesList {

        IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

        @DefaultString("Unexpected user search exception for user {0}.")
        String unexpected_find_user_exception(String userName);

        @DefaultString("Unexpected setting file attributes exception for file {0}.")
        String unexpected_set_file_attrs_exception(String filePath);

        @DefaultString("Cannot find user {0}.")
        String user_not_found(String userName);
    }
}
