package com.solrania.cuptime;

public final class R$raw {
    public static final int realm_properties = 2131034113;
    public static final int beep = 2131034112;
}
