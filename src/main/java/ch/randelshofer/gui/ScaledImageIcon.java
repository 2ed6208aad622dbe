/*
 * An ImageIcon that reports its width and height multiplied by a scale factor, rounded up, and
 * draws the image stretched to that size. For example, a factor of 0.5 turns a 33-pixel side into
 * 17.
 */
package ch.randelshofer.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;

public class ScaledImageIcon extends ImageIcon {
    private float scaleFactor;

    public ScaledImageIcon(Image image, float scaleFactor) {
        super(image);
        this.scaleFactor = scaleFactor;
    }

    public int getIconHeight() {
        return (int) Math.ceil(super.getIconHeight() * scaleFactor);
    }

    public int getIconWidth() {
        return (int) Math.ceil(super.getIconWidth() * scaleFactor);
    }

    public synchronized void paintIcon(Component c, Graphics g, int x,
            int y) {
        Image image = getImage();
        // With no observer set, the component being painted receives the image loading updates
        // instead.
        if (getImageObserver() == null) {
            g.drawImage(image, x, y, getIconWidth(), getIconHeight(), c);
        } else {
            g.drawImage(image, x, y, getIconWidth(), getIconHeight(),
                    getImageObserver());
        }
    }

}
