package javax.robotics.j3d;

import javax.media.j3d.Geometry;
import javax.media.j3d.LineArray;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3f;

/**
 * The class <code>Axis</code> rappresent a geometric figure: three 3D arrows along the x, y and z axes.
 */
public class Axis extends Shape3D
{

//  Those coefficient rappresents the graphic representation of the arrows
    private float a,b,c;

	/**
	 * Constructor of the class. The dimension of the arrow is unit valued
	 */
	public Axis() {
		this(1.0f);
	}
	

	/**
	 * Constructor of the class. The specified parameter define the dimension of the arrow
	 * @param a dimension of the arrow
	 */
	public Axis(float a)	{
		super();
		
        // Lengths of 0.1 or less, including zero and negatives, fall back to a unit arrow.
        // Otherwise the head is a tenth of the length: a = 2 gives b = 0.2 and c = 1.8.
        if (a > 0.1f) {
            this.a = a;
            b = a / 10;
            c = a - b;
        }
        else {
            this.a = 1.0f;
            b = 0.1f;
            c = 0.9f;
        }
        setGeometry(createGeometry());
	}
	
	/**
	* Create the geometry of the object to be displayed (creates a <code>Geometry</code> object bearing the graphical
	* representation of the current one)
	* @return a <code>Geometry</code> object bearing the coordinates of the points in R3 which best represent the real 
	* object to be displayed 
	*/
    private Geometry createGeometry() {
       // There are 18 vertices, six per axis: the shaft plus two head strokes. Each consecutive
       // pair is one segment, so the vertex count must stay even.
       LineArray axisLines = new LineArray(18,LineArray.COORDINATES|LineArray.COLOR_3);
       
       axisLines.setCoordinate(0,new Point3f(0f,0f,0f));
       axisLines.setCoordinate(1,new Point3f(a,0f,0f));
       // Head strokes run from the tip back to c, spread by ±b perpendicular to the axis: in the
       // XZ plane for X, XY for Y, and XZ for Z.
       axisLines.setCoordinate(2,new Point3f(c,0f,b));
       axisLines.setCoordinate(3,new Point3f(a,0f,0f));
       axisLines.setCoordinate(4,new Point3f(c,0f,-b));
       axisLines.setCoordinate(5,new Point3f(a,0f,0f));
       
       axisLines.setCoordinate(6,new Point3f(0f,0f,0f));
       axisLines.setCoordinate(7,new Point3f(0f,a,0f));
       axisLines.setCoordinate(8,new Point3f(b,c,0f));
       axisLines.setCoordinate(9,new Point3f(0f,a,0f));
       axisLines.setCoordinate(10,new Point3f(-b,c,0f));
       axisLines.setCoordinate(11,new Point3f(0f,a,0f));
       
       axisLines.setCoordinate(12, new Point3f(0f,0f,0f));
       axisLines.setCoordinate(13, new Point3f(0f,0f,a));
       axisLines.setCoordinate(14, new Point3f(b,0f,c));
       axisLines.setCoordinate(15, new Point3f(0f,0f,a));
       axisLines.setCoordinate(16, new Point3f(-b,0f,c));
       axisLines.setCoordinate(17, new Point3f(0f,0f,a));
       
       // Colors are per vertex. All six vertices of an axis share a color, so each segment is a
       // solid red, green or blue.
       axisLines.setColor(0,ColorConstants.RED);
       axisLines.setColor(1,ColorConstants.RED);
       axisLines.setColor(2,ColorConstants.RED);
       axisLines.setColor(3,ColorConstants.RED);
       axisLines.setColor(4,ColorConstants.RED);
       axisLines.setColor(5,ColorConstants.RED);
       
       axisLines.setColor(6, ColorConstants.GREEN);
       axisLines.setColor(7, ColorConstants.GREEN);
       axisLines.setColor(8, ColorConstants.GREEN);
       axisLines.setColor(9, ColorConstants.GREEN);
       axisLines.setColor(10, ColorConstants.GREEN);
       axisLines.setColor(11, ColorConstants.GREEN);
       
       axisLines.setColor(12,ColorConstants.BLUE);
       axisLines.setColor(13,ColorConstants.BLUE);
       axisLines.setColor(14,ColorConstants.BLUE);
       axisLines.setColor(15,ColorConstants.BLUE);
       axisLines.setColor(16,ColorConstants.BLUE);
       axisLines.setColor(17,ColorConstants.BLUE);
       
       return axisLines;
    }
	
}
