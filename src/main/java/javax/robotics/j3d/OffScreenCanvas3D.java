package javax.robotics.j3d;

import java.awt.GraphicsConfiguration;
import java.awt.image.BufferedImage;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;

/**
 * An off-screen canvas rendering the view it is added to into images.
 * Its {@link javax.media.j3d.Screen3D Screen3D} needs a size and a physical
 * size before rendering, as {@link RobotCanvas3D#getOffScreenCanvas3D()}
 * gives it.
 */
public class OffScreenCanvas3D extends Canvas3D {

    private static final long serialVersionUID = -5405370745722813463L;

    /**
     * Creates an off-screen canvas.
     *
     * @param configuration the graphics configuration to render with
     */
    public OffScreenCanvas3D(GraphicsConfiguration configuration) {
        // The true argument makes this canvas off-screen. It never shows on screen.
        super(configuration, true);
    }

    /**
     * Renders the view into a new image and waits for the rendering to end.
     *
     * @param width  width of the image in pixels
     * @param height height of the image in pixels
     * @return the rendered image
     */
    public BufferedImage doRender(int width, int height) {
        // TYPE_INT_RGB matches the FORMAT_RGB buffer below, so the image has no alpha.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // The buffer wraps the image by reference (true), and the image is stored top row first
        // (yUp false).
        ImageComponent2D buffer = new ImageComponent2D(ImageComponent.FORMAT_RGB, image, true, false);
        setOffScreenBuffer(buffer);
        renderOffScreenBuffer();
        // Rendering off-screen runs asynchronously. Without this wait the returned image may not
        // be complete yet.
        waitForOffScreenRendering();
        return getOffScreenBuffer().getImage();
    }
}
