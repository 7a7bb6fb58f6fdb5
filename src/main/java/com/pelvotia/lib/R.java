package com.pelvotia.lib;

public final class R {

    /**
     * An empty private constructor prevents instantiation.
     */
    private R() {
    }
}
