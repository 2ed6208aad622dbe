package ch.randelshofer.jpbrt;

import ch.randelshofer.gui.ScaledImageIcon;

import java.awt.Image;

/**
 * This panel displays a rendered image.
 */
public class RendererPanel extends javax.swing.JPanel {

    /** Creates new form RendererPanel */
    public RendererPanel() {
        initComponents();
    }

    /**
     * null clears the picture. Images whose larger side is at most 200 pixels show at double size,
     * e.g. 160×120 as 320×240. A 201-pixel side stays at scale 1.
     */
    public void setImage(Image newValue) {
        if (newValue == null) {
            imageLabel.setIcon(null);
        } else {
            int w = newValue.getWidth(this);
            int h = newValue.getHeight(this);
            float scaleFactor = Math.max(w, h) <= 200 ? 2f : 1f;
            imageLabel.setIcon(new ScaledImageIcon(newValue, scaleFactor));
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        imageLabel = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        imageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        add(imageLabel, java.awt.BorderLayout.CENTER);

    }
    private javax.swing.JLabel imageLabel;
}
