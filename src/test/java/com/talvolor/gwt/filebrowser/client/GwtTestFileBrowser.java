/*
 * Drives the module in GWT's test shell against the live service, checking the page's Browse
 * button, the folder dialog, RPC-driven loading of sub-folders, folder selection and error
 * display. Each test first gets the two host-page elements and a fresh module from gwtSetUp, and
 * tearDown removes them again. Tree tests go through browse, which clicks Browse, keeps the dialog
 * it finds and hands a Step to waitFor. waitFor polls the dialog's tree until the step reports
 * ready, so asynchronous RPC replies are awaited without blocking. The folder paths these tests
 * expect come from the server's own file system.
 */
package com.talvolor.gwt.filebrowser.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * Runs the module in GWT's test shell against the real service.
 */
public class GwtTestFileBrowser extends GWTTestCase {
    /**
     * Milliseconds that delayTestFinish gives each asynchronous test before it fails.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Set by browse and hidden in tearDown so that a dialog from one test does not stay on the
     * page for the next.
     */
    private FileBrowserDialog dialog;

    @Override
    public String getModuleName() {
        // The GWT module loaded for every test in this class.
        return "com.talvolor.gwt.filebrowser.FileBrowser";
    }

    /**
     * Lays out the page's two elements as the host page has them and starts the module.
     */
    @Override
    protected void gwtSetUp() {
        Document document = Document.get();
        Element folder = document.createTextInputElement();
        folder.setId("folder");
        document.getBody().appendChild(folder);
        Element butFileBrowser = document.createSpanElement();
        butFileBrowser.setId("butFileBrowser");
        document.getBody().appendChild(butFileBrowser);
        // Runs after both elements exist, so the module can put its Browse button into the span.
        new FileBrowser().onModuleLoad();
    }

    @Override
    protected void gwtTearDown() {
        if (dialog != null) {
            dialog.hide();
        }
        // Clears the widgets RootPanel holds for the span before the span element is removed.
        RootPanel.get("butFileBrowser").clear();
        // Removing both elements keeps their ids unique when the next gwtSetUp adds them again.
        Document.get().getElementById("butFileBrowser").removeFromParent();
        Document.get().getElementById("folder").removeFromParent();
    }

    public void testStartPutsBrowseButton() {
        Widget button = RootPanel.get("butFileBrowser").getWidget(0);
        assertEquals("Browse", ((Button) button).getText());
    }

    public void testBrowseShowsRootFolders() {
        browse(new Step() {
            void run(Tree tree) {
                assertTrue(dialog.isShowing());
                TreeItem item = tree.getItem(0);
                assertEquals(1, item.getChildCount());
                // The first root item holds exactly one child before it is opened, and its Folder
                // carries a non-empty path.
                assertTrue(((Folder) item.getUserObject()).getFullyQualifiedPath().length() > 0);
                finishTest();
            }
        });
    }

    public void testOpenFolderLoadsSubFolders() {
        browse(new Step() {
            void run(Tree tree) {
                final TreeItem usr = find(tree, "usr");
                // Passing true fires the open event, which has the dialog ask the server for the
                // sub-folders of /usr.
                usr.setState(true, true);
                waitFor(new Step() {
                    boolean ready(Tree tree) {
                        return usr.getState();
                    }

                    void run(Tree tree) {
                        assertTrue(usr.getChildCount() > 1);
                        TreeItem child = usr.getChild(0);
                        // Sub-folders carry full paths under /usr/, and each one again starts with
                        // a single child.
                        assertTrue(((Folder) child.getUserObject()).getFullyQualifiedPath().startsWith("/usr/"));
                        assertEquals(1, child.getChildCount());
                        finishTest();
                    }
                });
            }
        });
    }

    public void testPickFolderFillsFolderField() {
        browse(new Step() {
            void run(Tree tree) {
                TreeItem usr = find(tree, "usr");
                // Passing true fires the selection event, which copies the chosen path into the
                // folder field and the current choice.
                tree.setSelectedItem(usr, true);
                assertEquals("/usr", Document.get().getElementById("folder").getPropertyString("value"));
                assertEquals("/usr", new CurrentFolderChoice().getChoice().getFullyQualifiedPath());
                finishTest();
            }
        });
    }

    public void testFailedCallShowsErrors() {
        browse(new Step() {
            void run(Tree tree) {
                // the server refuses relative paths
                TreeItem relative = new TreeItem();
                relative.setUserObject(new Folder(".", "."));
                // The empty child lets the item open the same way the root items do.
                relative.addTextItem("");
                tree.addItem(relative);
                relative.setState(true, true);
                waitFor(new Step() {
                    boolean ready(Tree tree) {
                        // The errors panel only becomes visible after a failed call.
                        return errorsScroller().isVisible();
                    }

                    void run(Tree tree) {
                        assertTrue(errorsScroller().getWidget().getElement().getPropertyString("value").length() > 0);
                        finishTest();
                    }
                });
            }
        });
    }

    public void testGreetServer() {
        FileBrowserServiceAsync service = GWT.create(FileBrowserService.class);
        delayTestFinish(TIMEOUT);
        // The name contains HTML special characters, which must come back escaped.
        service.greetServer("<Tom & Jerry>", new AsyncCallback<String>() {
            public void onSuccess(String result) {
                assertTrue(result.startsWith("Hello, &lt;Tom &amp; Jerry&gt;!<br><br>I am running "));
                assertTrue(result.endsWith("<br>" + Window.Navigator.getUserAgent()));
                finishTest();
            }

            public void onFailure(Throwable caught) {
                fail(caught.toString());
            }
        });
    }

    /**
     * A step that runs once the dialog's tree is ready for it.
     */
    private abstract static class Step {
        /**
         * By default a step is ready once the tree shows at least one item, that is, once the root
         * folders have arrived.
         */
        boolean ready(Tree tree) {
            return tree.getItemCount() > 0;
        }

        abstract void run(Tree tree);
    }

    /**
     * Clicks Browse and runs the step once the root folders are in the tree.
     */
    private void browse(Step step) {
        // Called before any asynchronous work so that the test waits for finishTest instead of
        // ending when the method returns.
        delayTestFinish(TIMEOUT);
        ((Button) RootPanel.get("butFileBrowser").getWidget(0)).click();
        // If more than one FileBrowserDialog is attached, the last one found is kept.
        for (Widget widget : RootPanel.get()) {
            if (widget instanceof FileBrowserDialog) {
                dialog = (FileBrowserDialog) widget;
            }
        }
        waitFor(step);
    }

    private void waitFor(final Step step) {
        // The tree sits in a ScrollPanel that is the first widget of the dialog's contents.
        final Tree tree = (Tree) ((ScrollPanel) contents().getWidget(0)).getWidget();
        new Timer() {
            public void run() {
                if (step.ready(tree)) {
                    // Cancelling before running makes each step run once, even though the timer
                    // repeats every 50 milliseconds.
                    cancel();
                    step.run(tree);
                }
            }
        }.scheduleRepeating(50);
    }

    private VerticalPanel contents() {
        return (VerticalPanel) dialog.getWidget();
    }

    private ScrollPanel errorsScroller() {
        // The errors panel is the second widget of the dialog's contents.
        return (ScrollPanel) contents().getWidget(1);
    }

    private static TreeItem find(Tree tree, String name) {
        for (int i = 0; i < tree.getItemCount(); i++) {
            // Only top-level items are searched, matching the name shown in the tree.
            if (tree.getItem(i).getText().equals(name)) {
                return tree.getItem(i);
            }
        }
        // Failing here ends the test with a clear message when a root folder is absent.
        throw new AssertionError("no root folder " + name);
    }
}
