package com.velsara.app.feature.cms;

public final class R {
    private R() { }
}
