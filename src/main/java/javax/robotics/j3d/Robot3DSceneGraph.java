package javax.robotics.j3d;

import javax.media.j3d.Background;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * The <code>Robot3DSceneGraph</code> is used to represent a 3D-scene using Java3D.
 */
public class Robot3DSceneGraph extends BranchGroup {

    /**
     * The background of the 3D-scene as defined in class to allow defining
     * custom background colors.
     */
    private final Background background;

    /**
     * Construct a standard 3D-scene.
     */
    public Robot3DSceneGraph() {
        this(null);
    }
    
    /**
     * Construct a standard 3D-scene with a custom behavior reacting to events.
     * 
     * @param bh the custom behavior.
     */
    public Robot3DSceneGraph(final Behavior bh) {
        super();
        
        // The same bounds drive both the background and the optional behavior's scheduling, so a
        // behavior is active only inside this 1000-radius sphere.
        final BoundingSphere bounds = new BoundingSphere(new Point3d(), 1000.0);
        
        background = new Background(new Color3f(0.2f,0.3f,0.5f));
        
        background.setApplicationBounds(bounds);
        // The color capabilities must be set before the scene is live, so that getBackground
        // callers can change the color at runtime.
        background.setCapability(Background.ALLOW_COLOR_WRITE);
        background.setCapability(Background.ALLOW_COLOR_READ);
        
        // These child capabilities let branches be added or removed after the graph is compiled or
        // live.
        setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        setCapability(BranchGroup.ALLOW_CHILDREN_READ);
       
        addChild(new Axes(0.8f, true));
        addChild(new Lights());
        
        if (bh != null) {
            bh.setSchedulingBounds(bounds);
            addChild(bh);
        }
        
        // The background is added last, but its place among the children has no effect on
        // rendering.
        addChild(background);
    }

    /**
     * @return the background of the 3D-scene.
     */
    public final Background getBackground() {
        return background;
    }
}
