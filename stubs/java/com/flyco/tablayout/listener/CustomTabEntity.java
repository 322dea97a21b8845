// Stand-in for FlycoTabLayout 2.x (not served in this API): only the members this app calls.
package com.flyco.tablayout.listener;

/** One tab: its title and its icons (0 for none). */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
