package org.sybelix.mash.android;

/** Resource class without any resource constants. */
public final class R {
    private R() {}
}
