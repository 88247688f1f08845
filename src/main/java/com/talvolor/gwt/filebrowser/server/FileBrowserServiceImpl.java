package com.talvolor.gwt.filebrowser.server;

import com.talvolor.gwt.filebrowser.client.FileBrowserService;
import com.talvolor.gwt.filebrowser.client.Folder;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.filefilter.FileFilterUtils;

/**
 * The server side implementation of the RPC service.
 */
@SuppressWarnings("serial")
public class FileBrowserServiceImpl extends RemoteServiceServlet implements
		FileBrowserService {

	public String greetServer(String input) {
		String serverInfo = getServletContext().getServerInfo();
		String userAgent = getThreadLocalRequest().getHeader("User-Agent");

		return "Hello, " + escapeHtml(input) + "!<br><br>I am running " + serverInfo
				+ ".<br><br>It looks like you are using:<br>" + escapeHtml(userAgent);
	}

	/**
	 * Escapes HTML special characters so the text is shown literally.
	 */
	private static String escapeHtml(String html) {
		if (html == null) {
			return null;
		}
		return html.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}

    /**
     * Lists the sub-folders of a path on the server. A blank path lists
     * the file system roots.
     *
     * @param path the server path to list
     * @return the sub-directories for a given path
     */
    public Folder[] getFolders(String path) {
        File[] listFiles = listFiles(path);
        if (listFiles == null) {
            // path is not a readable directory
            return new Folder[0];
        }
        Arrays.sort(listFiles);
        List<File> files = Lists.newArrayList(listFiles);
        Function<File, Folder> fileToFolder = new Function<File, Folder>() {
            public Folder apply(File file) {
                return fromFile(file);
            }
        };
        Collection<Folder> result =
                Collections2.transform(files, fileToFolder);
        return result.toArray(new Folder[listFiles.length]);
    }

    private File[] listFiles(String path) {
        File[] listFiles;
        if (path.trim().length() == 0) {
            File[] listRoots = File.listRoots();
            if (listRoots.length == 1)
            {
                // a single root: offer its sub-folders instead
                listRoots = listFolders(listRoots[0].getAbsolutePath());
            }
            listFiles = listRoots;
        } else {
            listFiles = listFolders(path);
        }
        return listFiles;
    }

    private File[] listFolders(String path) {
        return new File(path).listFiles((FileFilter) FileFilterUtils.directoryFileFilter());
    }

    /**
     * Finds the display name of a folder
     * @param file file to get info for, must be absolute
     * @return the folder the user can click on
     */
    public static Folder fromFile(File file) {
        if (file.isAbsolute()) {
            String path = file.getAbsolutePath();
            String name = file.getName();
            if (name == null || name.length() == 0) {
                // roots have no name, so show the path instead
                name = path;
            }
            return new Folder(path, name);
        } else {
            throw new IllegalStateException();
        }
    }
}
