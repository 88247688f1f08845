package com.talvolor.gwt.filebrowser.client;

import java.io.Serializable;

/**
 * A folder on the server, as sent to the client over RPC.
 */
@SuppressWarnings("serial")
public class Folder implements Serializable {
    private String fullyQualifiedPath;
    private String name;

    /**
     * For RPC serialization only.
     */
    Folder() {
    }

    /**
     * @param fullyQualifiedPath the folder's whole path on the server
     * @param name the name shown to the user
     */
    public Folder(String fullyQualifiedPath, String name) {
        this.fullyQualifiedPath = fullyQualifiedPath;
        this.name = name;
    }

    /**
     * @return the folder's whole path on the server
     */
    public String getFullyQualifiedPath() {
        return fullyQualifiedPath;
    }

    /**
     * @return the name shown to the user
     */
    public String getName() {
        return name;
    }
}
