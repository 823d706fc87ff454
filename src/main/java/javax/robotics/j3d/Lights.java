/*
 * Builds a fixed lighting group: one warm ambient light and three directional lights. All of them
 * are limited to a sphere of radius 1000 around the origin, so shapes outside it receive none of
 * this light.
 */
package javax.robotics.j3d;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/**
 * The class <code>Lights</code> rappresent a simple group of Java3D lights. 
 */
public class Lights extends BranchGroup {
   /**
	* Constructor of the class. An ambient source and three directional light sources
	* are inserted in the current scene
	*/    
    public Lights() {
        // A single bounds object is shared by all four lights. A Java3D light with no influencing
        // bounds lights nothing.
        BoundingSphere lightBounds = new BoundingSphere (new Point3d(), 1000.0);

       	Color3f ambientColor = new Color3f(1.0f, 0.8f, 0.7f);
       	AmbientLight ambientLightNode = new AmbientLight(ambientColor);

       	ambientLightNode.setInfluencingBounds(lightBounds);
       	addChild(ambientLightNode);

        Color3f l1Color = new Color3f(1.0f, 1.0f, 0.7f);
        // Lights one and two point exactly opposite ways, (1,1,5) and (-1,-1,-5), so faces on both
        // sides along that line are lit.
        Vector3f l1Dir = new Vector3f(1.0f, 1.0f, 5.0f);
        Color3f l2Color = new Color3f(1.0f, 1.0f, 0.7f);
        Vector3f l2Dir = new Vector3f(-1.0f, -1.0f, -5.0f);
        // The third light is dimmer and comes from a separate direction, (-1,1,-1).
        Color3f l3Color = new Color3f(0.6f, 0.6f, 0.4f);
        Vector3f l3Dir = new Vector3f(-1.0f, 1.0f, -1.0f);
        
        DirectionalLight lightNode1 = new DirectionalLight(l1Color, l1Dir);
       	lightNode1.setInfluencingBounds(lightBounds);
       	addChild(lightNode1);

        DirectionalLight lightNode2 = new DirectionalLight(l2Color, l2Dir);
       	lightNode2.setInfluencingBounds(lightBounds);
       	addChild(lightNode2);
        
        DirectionalLight lightNode3 = new DirectionalLight(l3Color, l3Dir);
        lightNode3.setInfluencingBounds(lightBounds);
        addChild(lightNode3);
    }
}
