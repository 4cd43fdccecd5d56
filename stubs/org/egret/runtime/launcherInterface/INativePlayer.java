// Stand-in for the Egret runtime's launcher interface (org.egret.runtime.launcherInterface.INativePlayer).
package org.egret.runtime.launcherInterface;

public interface INativePlayer {

    /** A native function the game's JS calls by name. */
    interface INativeInterface {
        void callback(String message);
    }
}
