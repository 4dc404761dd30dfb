package com.velsara.app.feature.users;

public final class R {
    private R() { }
}
