package com.velsara.app.feature.invoices;

public final class R {
    private R() { }
}
