package com.wellebex.business.hswidget.header;

/**
 * A header button: its tag and its icon (null for none).
 */
public class HeaderTypeName {
    final String tag;
    final Integer iconRes;

    public HeaderTypeName(String tag, Integer iconRes) {
        this.tag = tag;
        this.iconRes = iconRes;
    }
}
