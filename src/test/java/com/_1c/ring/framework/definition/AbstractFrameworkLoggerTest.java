/*
 * Checks the level filtering and stack-trace output of AbstractFrameworkLogger through TestLogger,
 * which records each formatted line.
 */
package com._1c.ring.framework.definition;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class AbstractFrameworkLoggerTest {

    @Test
    void levelFiltersMessagesAndStackTracesNeedEnabling() {
        TestLogger log = new TestLogger();
        // At the default level info is dropped and warn kept, and stack traces stay off until they
        // are enabled.
        log.info("hidden");
        log.warn("shown");
        log.stack(new Exception("boom"));
        assertEquals(Arrays.asList("[WARN  ] shown"), log.lines);

        log.setLevel(IFrameworkLogger.Level.DEBUG);
        log.enableStackTraces();
        log.trace("hidden");
        log.debug("debug");
        log.stack(new Exception("boom"));
        // With DEBUG set, trace is still dropped, so the three lines are the earlier warn, the
        // debug line and the stack line.
        assertEquals(3, log.lines.size());
        assertEquals("[DEBUG ] debug", log.lines.get(1));
        assertTrue(log.lines.get(2).startsWith("[STACK ] java.lang.Exception: boom"));
    }
}
