package com.wellebex.gmubase.widget;

/**
 * A page that hosts a fragment; the fragment reports its own page-open.
 */
public class FragmentWrapperActivity extends PageBaseActivity {
}
