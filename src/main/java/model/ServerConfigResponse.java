/*
 * Read-only holder pairing the health config's version number with its FaceHealthItem entries,
 * exposed through getters only.
 */
package model;

import java.util.List;

import helper.FaceHealthItem;

/**
 * The server's health config: its version and its items.
 */
public class ServerConfigResponse {
    private int version;
    private List<FaceHealthItem> items;

    public int getVersion() {
        return version;
    }

    public List<FaceHealthItem> getItems() {
        return items;
    }
}
