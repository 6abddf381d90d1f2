package com.android.dazhihui;

/**
 * Told by UserManager of every login status change, and of the current status when added.
 */
public interface LoginListener {
    void onLoginEvent(LoginEvent event);
}
