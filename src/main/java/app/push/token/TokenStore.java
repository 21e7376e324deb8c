package app.push.token;

/**
 * Passed to GcmManager by PushTokenManager; declares no members of its own.
 */
public interface TokenStore {
}
