// Stand-in for the Bobby mod's BobbyConfig (not that mod's code): its unload delay setting.
package de.johni0702.minecraft.bobby;

public class BobbyConfig {
    private int unloadDelaySecs = 60;

    public int getUnloadDelaySecs() {
        return unloadDelaySecs;
    }

    public void setUnloadDelaySecs(int unloadDelaySecs) {
        this.unloadDelaySecs = unloadDelaySecs;
    }
}
