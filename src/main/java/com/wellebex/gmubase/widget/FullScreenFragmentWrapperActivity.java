package com.wellebex.gmubase.widget;

/**
 * A full-screen page that hosts a fragment.
 */
public class FullScreenFragmentWrapperActivity extends FragmentWrapperActivity {
}
