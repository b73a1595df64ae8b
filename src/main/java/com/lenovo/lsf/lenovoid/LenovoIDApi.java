/*
 * Declares only nested types that callers implement or compare against; the class itself has
 * nothing to call.
 */
package com.lenovo.lsf.lenovoid;

/**
 * The listener types and the login status that the account SDK hands to the game.
 */
public class LenovoIDApi {

    public enum LOGIN_STATUS {
        ONLINE, OFFLINE
    }

    public interface OnInitFinishListener {
        void onInitFinish();
    }

    public interface OnLogoutFinishListener {
        void onLogoutFinish();
    }

    /**
     * In the login paths shown, resultInfo is the service ticket when isComplete is true, and
     * otherwise ErrorManager's error code.
     */
    public interface OnAuthenListener {
        void onFinished(boolean isComplete, String resultInfo);
    }
}
