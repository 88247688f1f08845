/*
 * Checks FileBrowserServiceImpl's folder listing and its File-to-Folder conversion against real
 * directories made in a temporary folder.
 */
package com.talvolor.gwt.filebrowser.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.talvolor.gwt.filebrowser.client.Folder;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileBrowserServiceImplTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final FileBrowserServiceImpl service = new FileBrowserServiceImpl();

    /**
     * beta is made before alpha, yet alpha must come first, and neither plain.txt nor the nested
     * inner folder may appear.
     */
    @Test
    public void listsSubFoldersSortedWithoutFiles() throws IOException {
        File beta = temp.newFolder("beta");
        File alpha = temp.newFolder("alpha");
        temp.newFile("plain.txt");
        new File(beta, "inner").mkdir();

        Folder[] folders = service.getFolders(temp.getRoot().getAbsolutePath());

        assertEquals(2, folders.length);
        assertEquals(alpha.getAbsolutePath(), folders[0].getFullyQualifiedPath());
        assertEquals("alpha", folders[0].getName());
        assertEquals(beta.getAbsolutePath(), folders[1].getFullyQualifiedPath());
        assertEquals("beta", folders[1].getName());
    }

    @Test
    public void pathThatIsNotAFolderGivesNoFolders() throws IOException {
        File file = temp.newFile("plain.txt");
        assertEquals(0, service.getFolders(file.getAbsolutePath()).length);
    }

    @Test
    public void blankPathListsTheSubFoldersOfASingleRoot() {
        File[] roots = File.listRoots();
        assumeTrue(roots.length == 1);
        String[] actual = paths(service.getFolders(" "));
        assertTrue(actual.length > 0);
        assertArrayEquals(paths(service.getFolders(roots[0].getAbsolutePath())), actual);
    }

    /**
     * A root is named by its absolute path, and a relative file raises IllegalStateException.
     */
    @Test
    public void fromFileNamesRootsByPathAndRefusesRelativeFiles() {
        File root = File.listRoots()[0];
        Folder folder = FileBrowserServiceImpl.fromFile(root);
        assertEquals(root.getAbsolutePath(), folder.getName());
        assertEquals(root.getAbsolutePath(), folder.getFullyQualifiedPath());
        try {
            FileBrowserServiceImpl.fromFile(new File("relative"));
            throw new AssertionError("a relative file must be refused");
        } catch (IllegalStateException expected) {
            // refused
        }
    }

    /**
     * Reduces folders to their paths so that the two listings can be compared as arrays.
     */
    private static String[] paths(Folder[] folders) {
        String[] paths = new String[folders.length];
        for (int i = 0; i < folders.length; i++) {
            paths[i] = folders[i].getFullyQualifiedPath();
        }
        return paths;
    }
}
