/*
 * One-method contract for intercepting a Configuration change; implementers return whether they
 * consumed it.
 */
package com.fenmefen.jrmobile.interfaces;

import android.content.res.Configuration;

/**
 * Gets the configuration change first; returning true means it was handled.
 */
public interface ConfigurationHooker {
    boolean onConfigurationChange(Configuration newConfig);
}
