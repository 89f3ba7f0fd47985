package org.braretro.util.security;

import java.security.AccessController;

// A component whose action runs with privileges through PrivilegedRunner.
public abstract class SecuredComponent
{
    protected abstract void runAction();

    @SuppressWarnings({"removal", "unchecked"})
    public final void runPrivileged()
    {
        AccessController.doPrivileged(new PrivilegedRunner(this));
    }
}
