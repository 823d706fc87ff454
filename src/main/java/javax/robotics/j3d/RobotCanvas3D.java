package javax.robotics.j3d;

import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.GraphicsConfiguration;

import javax.media.j3d.Canvas3D;
import javax.media.j3d.Screen3D;

/**
 * The on-screen canvas of the robot view, made with the preferred
 * configuration of the screen. It provides an off-screen companion that
 * renders the same view into images.
 */
public class RobotCanvas3D extends Canvas3D {

    private static final long serialVersionUID = 4279843726148522417L;

    /** The configuration this canvas, and its off-screen canvas, are made with. */
    private final GraphicsConfiguration configuration;

    /** The off-screen canvas, made at the first request. */
    private OffScreenCanvas3D offScreenCanvas3D;

    /**
     * Creates a canvas with {@link SimpleUniverse#getPreferredConfiguration()}.
     */
    public RobotCanvas3D() {
        // The preferred configuration of the default screen. The off-screen canvas reuses it.
        this(SimpleUniverse.getPreferredConfiguration());
    }

    /**
     * The configuration is kept because the off-screen canvas must be made with the same one.
     */
    private RobotCanvas3D(GraphicsConfiguration configuration) {
        super(configuration);
        this.configuration = configuration;
    }

    /**
     * Returns the off-screen canvas of this canvas, made once with the same
     * configuration; its screen has the size and physical size of this
     * canvas's screen. To render the view of this canvas it must be added to
     * the same view.
     *
     * @return the off-screen canvas
     */
    public synchronized OffScreenCanvas3D getOffScreenCanvas3D() {
        // Synchronized so that two first requests still make only one off-screen canvas.
        if (offScreenCanvas3D == null) {
            offScreenCanvas3D = new OffScreenCanvas3D(configuration);
            Screen3D onScreen = getScreen3D();
            Screen3D offScreen = offScreenCanvas3D.getScreen3D();
            // An off-screen Screen3D has no size or physical size until they are set, and it
            // cannot render without them. Copying them from this canvas's screen keeps the
            // off-screen projection the same as the on-screen one.
            offScreen.setSize(onScreen.getSize());
            offScreen.setPhysicalScreenWidth(onScreen.getPhysicalScreenWidth());
            offScreen.setPhysicalScreenHeight(onScreen.getPhysicalScreenHeight());
        }
        return offScreenCanvas3D;
    }
}
