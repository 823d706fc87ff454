/*
 * Shared Color3f constants with components from 0 to 1; Axis and Axes take red, green and blue
 * from here for X, Y and Z. The references are final, but a Color3f can still be changed in place,
 * which would affect every user.
 */
package javax.robotics.j3d;

import javax.vecmath.Color3f;

/**
 * The <code>ColorConstants</code> interface is used for eshibiting common used colors.
 */
public interface ColorConstants 
{
//	Mapping of common colors
	public final static Color3f RED 	= new Color3f(1.0f,0.0f,0.0f);
	public final static Color3f GREEN 	= new Color3f(0.0f,1.0f,0.0f);
	public final static Color3f BLUE 	= new Color3f(0.0f,0.0f,1.0f);
	public final static Color3f DBLUE 	= new Color3f(0.0f,0.0f,0.5f);
	public final static Color3f YELLOW 	= new Color3f(1.0f,1.0f,0.0f);
	public final static Color3f DYELLOW = new Color3f(0.265f,0.28f,0.1f);
	public final static Color3f CYAN 	= new Color3f(0.0f,1.0f,1.0f);
	public final static Color3f MAGENTA = new Color3f(1.0f,0.0f,1.0f);
	public final static Color3f WHITE 	= new Color3f(1.0f,1.0f,1.0f);
	public final static Color3f BLACK 	= new Color3f(0.0f,0.0f,0.0f);
}
