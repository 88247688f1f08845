/*
 * Shows server folders in a tree that is filled lazily over RPC, and copies the folder the user
 * selects into the shared CurrentFolderChoice. The constructor builds the tree through
 * createDynamicTree, which asks the service for the root folders; AddToRootCallback adds them and
 * then registers the open handler that loads deeper levels. When a still-unloaded item is opened,
 * the handler asks for its sub-folders, and AddToTreeItemCallback inserts them. Every callback
 * writes failures into one shared read-only text area, and the error scroller is only revealed
 * once that area gets a non-empty value.
 */
package com.talvolor.gwt.filebrowser.client;

import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Dialog box that displays server folders as a tree.
 * Encapsulates details of communication with the server since
 * callback interface introduces dependency on server details.
 */
class FileBrowserDialog extends DialogBox {
    // TODO, get from DialogBox defaults?
    private static final String DIALOG_WIDTH = "200px";
    private static final String DIALOG_HEIGHT = "250px";
    private static final String TREE_HEIGHT = "200px";
    private final FileBrowserServiceAsync service;
    private final CurrentFolderChoice currentChoice;

    /**
     * Fills the top level. The open handler is added only after the root items arrive, so if the
     * root request fails, items are never expanded by loading.
     */
    private static class AddToRootCallback extends TreeCallback {
        private final Tree tree;

        public AddToRootCallback(FileBrowserServiceAsync service,
                                 TextArea txtErrors, Tree dynamicTree) {
            super(service, txtErrors);
            tree = dynamicTree;
        }

        @Override
        public void onSuccess(Folder[] result) {
            for (int i = 0; i < result.length; i++) {
                TreeItem item = createTreeItem(result[i]);
                tree.addItem(item);
                // The empty child makes the item expandable before its sub-folders are known; the
                // open handler recognises it because its user object is null.
                item.addTextItem(""); // dummy place holder
            }
            tree.addOpenHandler(createOpenHandler());
        }
    }

    /**
     * Callback for folders not at the "root" level.
     */
    static class AddToTreeItemCallback extends TreeCallback {
        private final TreeItem treeItem;

        public AddToTreeItemCallback(FileBrowserServiceAsync service, TextArea txtErrors,
                                     TreeItem treeItem) {
            super(service, txtErrors);
            this.treeItem = treeItem;
        }

        @Override
        public void onSuccess(Folder[] result) {
            for (int i = 0; i < result.length; i++) {
                TreeItem item = createTreeItem(result[i]);
                treeItem.addItem(item);
                item.addTextItem(""); // dummy place holder
            }
            // The dummy is child 0 because it was added before any result items were appended,
            // e.g. dummy, A, B becomes A, B. With an empty result the item is left with no
            // children.
            treeItem.getChild(0).remove(); // since we got the load we no longer need the dummy
            // open the item without firing events
            treeItem.setState(true, false);
        }
    }

    /**
     * @param fileBrowserService the remote service provider
     * @param currentFolderChoice the current folder selection
     */
    FileBrowserDialog(FileBrowserServiceAsync fileBrowserService, CurrentFolderChoice currentFolderChoice) {
        // Passing true makes the dialog hide itself when the user clicks outside it.
        super(true);
        this.service = fileBrowserService;
        this.currentChoice = currentFolderChoice;
        VerticalPanel dialogContents = new VerticalPanel();
        dialogContents.setSpacing(4);
        final TextArea txtErrors = new TextArea();
        txtErrors.setWidth(DIALOG_WIDTH);
        txtErrors.setReadOnly(true);
        final ScrollPanel errorsScroller = new ScrollPanel(txtErrors);
        // Fired by onFailure through setValue(..., true); an empty or null value leaves the errors
        // hidden.
        txtErrors.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
                if (event.getValue() != null && event.getValue().length() > 0) {
                    showErrors(errorsScroller);
                }
            }
        });
        errorsScroller.setSize(DIALOG_WIDTH, "100px");
        // Hidden until the first error arrives, so the dialog normally shows only the tree.
        errorsScroller.setVisible(false);

        Tree folderTree = createDynamicTree(txtErrors);
        ScrollPanel treeScroller = new ScrollPanel(folderTree);
        treeScroller.setSize(DIALOG_WIDTH, TREE_HEIGHT);
        dialogContents.add(treeScroller);
        dialogContents.add(errorsScroller);
        // TODO, need to dock errors box at bottom of panel
        setWidget(dialogContents);
        setHeight(DIALOG_HEIGHT);
        setWidth(DIALOG_WIDTH);
    }

    private void showErrors(ScrollPanel errorsScroller) {
        errorsScroller.setVisible(true);
    }

    static abstract class TreeCallback implements AsyncCallback<Folder[]> {
        protected final FileBrowserServiceAsync service;
        protected final TextArea txtErrors;

        public TreeCallback(FileBrowserServiceAsync service, TextArea txtErrors) {
            this.service = service;
            this.txtErrors = txtErrors;
        }

        public void onFailure(Throwable caught) {
            // fall back to the failure itself when it has no cause
            Throwable source = caught.getCause() != null ? caught.getCause() : caught;
            StackTraceElement[] stackTrace = source.getStackTrace();
            // The message comes from the outer failure while the frames come from its cause when
            // there is one. Frames are joined without separators.
            StringBuffer bufErrs = new StringBuffer(caught.getMessage() + "\n");
            for (StackTraceElement stackTraceElement : stackTrace) {
                bufErrs.append(stackTraceElement.toString());
            }
            // Passing true fires the value change event that reveals the error scroller; each
            // failure replaces the previous text.
            txtErrors.setValue(bufErrs.toString(), true);
        }

        protected OpenHandler<TreeItem> createOpenHandler() {
            return new OpenHandler<TreeItem>() {
                public void onOpen(OpenEvent<TreeItem> event) {
                    TreeItem item = event.getTarget();
                    // Exactly one child with no Folder attached means the item's sub-folders were
                    // never requested. Loaded items hold Folder user objects, so they are not
                    // fetched again.
                    if (item.getChildCount() == 1 && item.getChild(0).getUserObject() == null) // only the dummy node
                    {
                        // keep closed until the sub-folders are loaded
                        item.setState(false, false);
                        Folder folder = (Folder) item.getUserObject();
                        // The item's Folder supplies the full path to list, and the callback adds
                        // the results beneath this same item.
                        service.getFolders(
                                folder.getFullyQualifiedPath(),
                                new AddToTreeItemCallback(service, txtErrors, item));

                    }
                }
            };
        }

        /**
         * @return a new tree item ( used creating both top level and sub items )
         */
        protected TreeItem createTreeItem(Folder folder) {
            // fromString escapes the name, so markup characters in a folder name are shown as
            // text.
            TreeItem item = new TreeItem(SafeHtmlUtils.fromString(folder.getName()));
            item.setUserObject(folder);
            return item;
        }
    }

    /**
     * Creates the folder tree and requests its root folders.
     */
    private Tree createDynamicTree(final TextArea txtErrors) {
        Tree folderTree = new Tree();
        // Every selected item carries a Folder user object, and storing it updates the page's
        // chosen folder.
        folderTree.addSelectionHandler(new SelectionHandler<TreeItem>() {
            public void onSelection(SelectionEvent<TreeItem> event) {
                TreeItem treeItem = event.getSelectedItem();
                Folder folder = (Folder) treeItem.getUserObject();
                currentChoice.setChoice(folder);
            }
        });

        // The request starts while the dialog is still being constructed, and the tree stays empty
        // until the asynchronous result arrives.
        service.getFolders(
                "", // empty means root items
                new AddToRootCallback(service, txtErrors, folderTree));
        return folderTree;
    }
}
