/*
 * Receives one outcome per request: granted, or denied with the permissions refused.
 */
package com.wellebex.permission;

public interface IPermissionsCallback {
    void granted();

    void denied(String[] permissions);
}
