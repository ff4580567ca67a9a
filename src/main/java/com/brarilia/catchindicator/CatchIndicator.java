package com.brarilia.catchindicator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod id and the logger that every client class logs through.
 */
public final class CatchIndicator {
    public static final String MOD_ID = "catchindicator";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    private CatchIndicator() {
    }
}
