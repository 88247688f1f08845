package com.talvolor.gwt.filebrowser.client;

import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;

/**
 * This class is only a very weak attempt at encapsulating
 * the currently chosen folder.
 * TODO, add multiple choices and custom events!
 */
class CurrentFolderChoice {
    /**
     * Sets this current choice to the specified value (folder).
     * @param folder the folder to choose
     */
    public void setChoice(Folder folder) {
        // store the whole path in the page's "folder" field
        Element elemFolder = DOM.getElementById("folder");
        DOM.setElementProperty(elemFolder, "value", folder.getFullyQualifiedPath());
    }
    /**
     * Gets the currently chosen folder
     * @return currently chosen folder
     */
    public Folder getChoice() {
        Element elemFolder = DOM.getElementById("folder");
        return new Folder(DOM.getElementProperty(elemFolder, "value"), "");
    }
}
