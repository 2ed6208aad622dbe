/*
 * Reads scene source from a file or reader, then builds the renderer and the scene from what was
 * read.
 */
package org.quavinix.io;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

import org.quavinix.core.Renderer;
import org.quavinix.core.Scene;

public interface SceneReader {

    public void read(File f) throws IOException;
    public void read(Reader in, File homeDir) throws IOException;
    public Renderer createRenderer();
    public Scene createScene();
}
