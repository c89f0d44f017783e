package com.obvotor.pad;

/**
 * What is known of a connected pad: hardware is its vendor.product id, id its controller id.
 */
public class PadInfo {
    private final String name;
    private final String version;
    private final String factory;
    private final String hardware;
    private final int id;

    public PadInfo(String name, String version, String factory, String hardware, int id) {
        this.name = name;
        this.version = version;
        this.factory = factory;
        this.hardware = hardware;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getFactory() {
        return factory;
    }

    public String getHardware() {
        return hardware;
    }

    public int getID() {
        return id;
    }
}
