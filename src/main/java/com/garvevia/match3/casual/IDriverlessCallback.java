package com.garvevia.match3.casual;

/**
 * Session callbacks for the game's scripts, which implement this and hand it in through
 * SessionManager.InitSessionCallback.
 */
public interface IDriverlessCallback {
    void OnSessionStart();

    void OnSessionEnd(long durationMills);

    void OnToForeground();

    void OnToBackground();
}
