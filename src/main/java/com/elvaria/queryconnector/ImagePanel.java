package com.elvaria.queryconnector;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A panel that paints an image, centered and at a chosen opacity, behind its children.
 */
public class ImagePanel extends JPanel {

    private Image image;
    private float imageAlpha = 1.0f;

    /**
     * Loads the image from a resource in this class's package, for example "queryconnector.png".
     */
    public void setImageFromPackage(String name) {
        image = new ImageIcon(ImagePanel.class.getResource(name)).getImage();
        repaint();
    }

    /**
     * Sets the image's opacity, from 0 (invisible) to 1 (opaque).
     */
    public void setImageAlpha(float alpha) {
        imageAlpha = alpha;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The background first, then the image; the children are painted afterwards, over both.
        super.paintComponent(g);
        if (image != null) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, imageAlpha));
            g2.drawImage(image, (getWidth() - image.getWidth(this)) / 2, (getHeight() - image.getHeight(this)) / 2, this);
            g2.dispose();
        }
    }
}
