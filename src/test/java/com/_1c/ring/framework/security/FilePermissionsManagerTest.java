/*
 * Tests FilePermissionsManager, which gives a file or a directory tree to a named user and removes
 * group and other access. The first test runs as the current user, so only the permission bits
 * change. The second changes ownership, so it runs only as root. It checks that symbolic links
 * inside a walked tree are left alone, while a link passed directly has its target changed. The
 * permission checks read POSIX attributes, so they need a POSIX file system.
 */
package com._1c.ring.framework.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.TestLogger;
import com._1c.ring.framework.registry.JavaEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilePermissionsManagerTest {

    @TempDir
    File dir;

    private final FilePermissionsManager manager = new FilePermissionsManager(new TestLogger(), new JavaEnvironment());

    private static String permissions(File f) throws IOException {
        return PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath()));
    }

    @Test
    void givesTheOwnerAloneAccessRecursively() throws IOException {
        File sub = new File(dir, "sub");
        File file = new File(sub, "data.txt");
        sub.mkdir();
        file.createNewFile();
        // Starting fully open shows that bits are removed, not merely that the defaults already
        // matched.
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rwxrwxrwx"));

        manager.assignPrivilegesRecursive(System.getProperty("user.name"), dir);

        // Directories keep execute so the owner can still enter them, while the file ends with rw
        // only, although it had x before.
        assertEquals("rwx------", permissions(dir));
        assertEquals("rwx------", permissions(sub));
        assertEquals("rw-------", permissions(file));
    }

    @Test
    void linkedTargetsGetOwnerAndLinksAreNotWalked(@TempDir File outside) throws IOException {
        assumeTrue("root".equals(System.getProperty("user.name")), "changing the owner needs root");
        File target = new File(outside, "target.txt");
        target.createNewFile();
        Files.setPosixFilePermissions(target.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
        Path link = Files.createSymbolicLink(new File(dir, "link").toPath(), target.toPath());
        // A link back to the tree root would make the walk loop endlessly if links were followed.
        Files.createSymbolicLink(new File(dir, "up").toPath(), dir.toPath());

        manager.assignPrivilegesRecursive("nobody", dir);
        // The target outside the tree keeps its bits, which shows that the in-tree link was not
        // followed.
        assertEquals("rw-r--r--", permissions(target), "a link inside the tree is not followed");
        assertEquals("nobody", Files.getOwner(dir.toPath()).getName());

        // Passed directly, the link is resolved, and its target gets the new owner and rw-------.
        manager.assignFilePrivileges("nobody", link.toFile());
        assertEquals("rw-------", permissions(target));
        assertEquals("nobody", Files.getOwner(target.toPath()).getName());
    }

    @Test
    void unknownUserFails() {
        // The message names the user that could not be found.
        assertEquals("Cannot find user no-such-user-4711.", assertThrows(CommandFailedException.class,
                () -> manager.assignFilePrivileges("no-such-user-4711", dir)).getMessage());
    }
}
