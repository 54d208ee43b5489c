/*
 * Runs real shell commands through CommandExecutor and checks the exit status, captured stdout and
 * stderr, and how failures become CommandFailedException. It needs sh on the path.
 */
package com._1c.ring.framework.process;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com._1c.ring.framework.definition.CommandFailedException;
import com._1c.ring.framework.definition.TestLogger;

import org.junit.jupiter.api.Test;

class CommandExecutorTest {

    private static final String NL = System.lineSeparator();

    private final TestLogger log = new TestLogger();

    @Test
    void execReturnsExitStatusAndOutput() {
        // cat ends only because the finalizer closes its standard input
        CommandExecutor ok = new CommandExecutor(log, new ProcessInputFinalizer(log), "sh", "-c", "cat; echo done");
        // exec returns true on exit status 0 and false otherwise; captured output ends in the
        // platform line separator.
        assertTrue(ok.exec());
        assertEquals("done" + NL, ok.getOut());

        CommandExecutor failing = new CommandExecutor(log, "sh", "-c", "echo out; echo err >&2; exit 3");
        assertFalse(failing.exec());
        assertEquals("out" + NL, failing.getOut());
        assertEquals("err" + NL, failing.getErr());
    }

    @Test
    void failuresThrowCommandFailedException() {
        CommandExecutor failing = new CommandExecutor(log, "sh", "-c", "echo why >&2; exit 2");
        // exec with a message throws with exactly that message and logs the stderr text at error
        // level.
        assertEquals("backup failed", assertThrows(CommandFailedException.class,
                () -> failing.exec("backup failed")).getMessage());
        assertEquals("[ERROR ] why" + NL, log.lines.get(0));

        // A program that cannot be started also becomes CommandFailedException, with a fixed
        // message.
        assertEquals("Unexpected command execution exception.", assertThrows(CommandFailedException.class,
                () -> new CommandExecutor(log, "/nonexistent/program").exec()).getMessage());
    }
}
