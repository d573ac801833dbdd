package com.drameVio.Manager;

public final class R {
    private R() {}
}
