package javax.robotics.j3d;

import com.sun.j3d.utils.geometry.Text2D;

import java.awt.Font;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Vector3f;

/**
 * The class <code>Axes</code> rappresents a simple group of geometric figures: 
 * three 3D arrows, optionally with a charachter nearby each
 */
public class Axes extends BranchGroup {
	/**
	 * Constructor of the class. Arrows whose length is one
	 * are created, without names
	 */
	public Axes() {
		this(1.0f,false);
	}
	
	/**
	 * Constructor of the class. Arrows of the specified length are created
	 * with this value
 	 * @param a length of the arrows
	 * @param showName whether to display the axis' names near the axes
	 */
	public Axes(float a, boolean showName) {
		super();

		addChild(new Axis(a));
		// The labels are a separate child group, so leaving them out keeps only the arrow
		// geometry.
		if(showName) addChild(getAxesName(a));
		// The axes are not collidable, so they never trigger collision wakeups on scene shapes.
		setCollidable(false);
	}

    private BranchGroup getAxesName(float a) {
        BranchGroup axesName = new BranchGroup();
        
        TransformGroup tgTextX;
        Transform3D translate = new Transform3D();
        // One Transform3D is reused for all three labels; this works only if each TransformGroup
        // takes its own copy when constructed.
        Text2D asseX = new Text2D("X", ColorConstants.RED, "Helvetica", 18, Font.BOLD);
        
        // Each label sits at the arrow tip, offset by 0.05 so the text does not overlap the line.
        translate.set(new Vector3f(a, 0.05f, -0.0f)); 
        tgTextX = new TransformGroup(translate);
        axesName.addChild(tgTextX);
        tgTextX.addChild(asseX);
        
        TransformGroup tgTextY;
        Text2D asseY = new Text2D("Y", ColorConstants.GREEN,"Helvetica", 18, Font.BOLD);
        
        translate.set(new Vector3f(-0.05f, a, -0.0f)); 
        tgTextY = new TransformGroup(translate);
        axesName.addChild(tgTextY);
        tgTextY.addChild(asseY);
        
        TransformGroup tgTextZ;
        Text2D asseZ = new Text2D("Z", ColorConstants.BLUE,"Helvetica", 18, Font.BOLD);
        
        translate.set(new Vector3f(-0.05f, 0.0f, a)); 
        tgTextZ = new TransformGroup(translate);
        axesName.addChild(tgTextZ);
        tgTextZ.addChild(asseZ);
        return axesName;
    }

}
