/*
 * Holds a single app-wide Otto event bus in a static field that every caller shares.
 */
package com.calbevel.benchtools;

import com.squareup.otto.Bus;

public final class MainBus
{
    public static final Bus bus = new Bus();
}
