package com.talvolor.gwt.filebrowser.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.RootPanel;

/**
 * Entry point classes define <code>onModuleLoad()</code>.
 */
public class FileBrowser implements EntryPoint {
	/**
	 * Message for when the server cannot be reached or returns an error.
	 */
	private static final String SERVER_ERROR = "An error occurred while "
			+ "attempting to contact the server. Please check your network "
			+ "connection and try again.";

	/**
	 * Create a remote service proxy to talk to the server-side file browser
	 * service.
	 */
	private final FileBrowserServiceAsync fileBrowserService = GWT
			.create(FileBrowserService.class);


	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
		RootPanel rootPanel = RootPanel.get("butFileBrowser");
		final Button button = new Button("Browse");
			button.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					FileBrowserDialog fileBrowserDialog = new FileBrowserDialog(fileBrowserService,
							new CurrentFolderChoice());
					fileBrowserDialog.showRelativeTo(button);
					fileBrowserDialog.show();
				}
			});
		button.addStyleDependentName("fileBrowserDialogButton");

		rootPanel.add(button);
	}
}
