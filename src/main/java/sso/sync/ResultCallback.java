/*
 * Declares a listener given a sync type, success flag and tokens.
 */
package sso.sync;

public abstract interface ResultCallback {
    public abstract void onResult(int type, boolean success, String[] tokens);
}
