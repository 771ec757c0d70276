// Stand-in for Minecraft's window (not rebuilt here): there is no real window, so its handle is 0.
package com.mojang.blaze3d.platform;

public final class Window {
    public long handle() {
        return 0L;
    }
}
