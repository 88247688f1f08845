package com.talvolor.gwt.filebrowser.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("fileBrowser")
public interface FileBrowserService extends RemoteService {
	String greetServer(String name);

    Folder[] getFolders(String path);
}
