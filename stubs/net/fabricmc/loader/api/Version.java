// Stand-in for Fabric Loader's Version (not Fabric's code).
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
