/*
 * Opens the configured account-opening URL with an ACTION_VIEW intent, started from the activity
 * that HsActivityManager reports as current.
 */
package com.wellebex.trade.login;

import android.content.Intent;
import android.net.Uri;

import com.wellebex.common.config.HsConfiguration;
import com.wellebex.common.manager.HsActivityManager;

/** Online account opening: the page at "open_account_url" of the configuration. */
class OpenAccountUtil {

    static void openAccount() {
        // The URL is read from the param config on each call, so a changed value takes effect on
        // the next open.
        HsActivityManager.getInstance().getCurrentActivity().startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(HsConfiguration.getInstance().getParamConfig().getString("open_account_url"))));
    }
}
