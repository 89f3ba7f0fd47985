/*
 * Checks that runPrivileged calls the subclass's runAction once, counting calls in a one-element
 * array the anonymous subclass can change.
 */
package org.braretro.util.security;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SecuredComponentTest
{
    @Test
    public void runPrivilegedRunsTheAction()
    {
        final int[] runs = new int[1];
        new SecuredComponent()
        {
            @Override
            protected void runAction()
            {
                runs[0]++;
            }
        }.runPrivileged();
        assertEquals(1, runs[0]);
    }
}
