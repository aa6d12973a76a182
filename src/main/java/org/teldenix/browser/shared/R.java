package org.teldenix.browser.shared;

/** Resource class without any resource constants. */
public final class R {
    private R() {}
}
