package com.talvolor.gwt.filebrowser.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>FileBrowserService</code>.
 */
public interface FileBrowserServiceAsync {
	void greetServer(String input, AsyncCallback<String> callback);

    /**
     * A client wishes to obtain the sub-folders for a particular path
     * on the server.
     * @param path the server path to list, empty string means server roots
     * @param callback the success / failure callback interface
     */
    void getFolders(String path, AsyncCallback<Folder[]> callback);
}
