package com._1c.ring.framework.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.TestLogger;
import com._1c.ring.framework.registry.JavaEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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
        Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rwxrwxrwx"));

        manager.assignPrivilegesRecursive(System.getProperty("user.name"), dir);

        assertEquals("rwx------", permissions(dir));
        assertEquals("rwx------", permissions(sub));
        assertEquals("rw-------", permissions(file));
    }

    @Test
    void unknownUserFails() {
        assertEquals("Cannot find user no-such-user-4711.", assertThrows(CommandFailedException.class,
                () -> manager.assignFilePrivileges("no-such-user-4711", dir)).getMessage());
    }
}
