/*
 * Runs code that calls System.exit and returns the requested status instead of ending the JVM.
 * While the code runs it installs a SecurityManager whose checkExit throws Exit, then restores the
 * previous manager.
 */
package com.renmemex.facenhancer.beautyeditor;

import java.security.Permission;

/**
 * Runs code that ends the process with System.exit and returns the status it asked for instead.
 */
@SuppressWarnings("removal")
final class ExitTrap extends SecurityManager {
    /**
     * As a SecurityException it propagates out of System.exit and up to exitStatusOf.
     */
    static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    @Override
    public void checkExit(int status) {
        throw new Exit(status);
    }

    /**
     * The empty body allows every other permission check, so only exits are blocked while the trap
     * is installed.
     */
    @Override
    public void checkPermission(Permission perm) {
    }

    static int exitStatusOf(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new ExitTrap());
        try {
            code.run();
        } catch (Exit exit) {
            return exit.status;
        } finally {
            // Restores the previous manager whether the code exited, returned or threw.
            System.setSecurityManager(previous);
        }
        // Reached only when the code returned without calling System.exit.
        throw new AssertionError("System.exit was not called");
    }
}
