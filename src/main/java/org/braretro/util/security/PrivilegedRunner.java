package org.braretro.util.security;

import java.security.PrivilegedAction;

// Runs the target's action; meant to be passed to AccessController.doPrivileged.
final class PrivilegedRunner implements PrivilegedAction
{
    final SecuredComponent outer;

    PrivilegedRunner(SecuredComponent target)
    {
        outer = target;
    }

    @Override
    public Object run()
    {
        outer.runAction();
        // runAction yields no value, so doPrivileged always returns null for this action.
        return null;
    }
}
