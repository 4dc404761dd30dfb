package com.velsara.app.feature.sms;

public final class R {
    private R() { }
}
