/*
 * A plain flag holder that stays false until the config sets it.
 */
package com.melsanor.user.config;

/**
 * The user module's part of the server's common config, filled by CommonConfigUtil.
 */
public class UserConfig {
    public boolean quickLoginEnabled;
}
