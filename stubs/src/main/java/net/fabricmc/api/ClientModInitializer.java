// Stand-in for Fabric Loader's API (not served here).
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
