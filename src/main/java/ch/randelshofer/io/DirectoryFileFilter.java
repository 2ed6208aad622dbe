package ch.randelshofer.io;

import java.io.File;

/**
 * Accepts directories only; it has no extension.
 */
public class DirectoryFileFilter extends ExtensionFileFilter {

    public DirectoryFileFilter(String description) {
        super(description, null);
    }

    @Override
    public boolean accept(File f) {
        return f.isDirectory();
    }
}
