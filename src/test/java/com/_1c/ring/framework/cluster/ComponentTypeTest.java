/*
 * Checks that getComponentDescription gives the SCHEDULER constant a description ending in " Job
 * scheduler" and returns null for the plain string "scheduler".
 */
package com._1c.ring.framework.cluster;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ComponentTypeTest {

    @Test
    void describesKnownKeysOnly() {
        assertTrue(ComponentType.getComponentDescription(ComponentType.SCHEDULER).endsWith(" Job scheduler"));
        assertNull(ComponentType.getComponentDescription("scheduler"));
    }
}
