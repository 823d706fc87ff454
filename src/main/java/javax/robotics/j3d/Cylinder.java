package javax.robotics.j3d;

import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;
import com.sun.j3d.utils.geometry.Stripifier;

import java.util.Arrays;

import javax.media.j3d.Geometry;
import javax.media.j3d.Shape3D;
import javax.vecmath.Point3d;

/**
 * The <code>Cylinder</code> class rappresent a geometric figure: a
 * cylinder
 */
public class Cylinder extends Shape3D {

    /**
     * Axis identifiers (X, Y, Z) and part selectors (BODY to TOP_BOTTOM) are separate sets passed
     * in separate arguments. An unknown part selector is treated as TOP_BOTTOM.
     */
    public static final int X = 1;
    public static final int Y = 2;
    public static final int Z = 3;
    public static final int BODY = 4;
    public static final int TOP = 5;
    public static final int BOTTOM = 6;
    public static final int TOP_BOTTOM = 7;

	/**
	 * Constructor of the class. Creates the body of a cylinder along the Z axis, centered on the origin,
	 * with a length of 2 and a radius of unit value
	 */
	public Cylinder() {
        double r = 1.0;
        double rt = r;
        double l = 2;
        int div = 20;
        // The base is placed at z = -1, so the length-2 body spans from -1 to 1 and is centered on
        // the origin.
        Point3d c = new Point3d(0,0, -l / 2);

		setGeometry(createGeometry(c,r,rt,l,div, BODY,Z));
	}

	/**
	 * Constructor of the class. The body of a 
	 * cylinder is drawn in Z axis definition with the vector <code>((x1,y1,z1,), (x1,y1,z1 + l))</code> as its axis and a 
	 * radius equal to <code>r</code>. If the length <code>l</code> is negative the cylinder is drawn
	 * in the <code>(-Z)</code> direction
	 * @param c point rappresenting the center of the base of the Cylinder
	 * @param r cylinder radius
	 * @param l length of the cylinder
	 */
	public Cylinder(Point3d c, double r, double l) {
        double rt = r;
        int div = 20;

		setGeometry(createGeometry(c,r,rt,l,div, BODY,Z));
	}

	/**
	 * Constructor of the class. A 
	 * cylinder is drawn in Z axis definition with the vector <code>((x1,y1,z1,), (x1,y1,z1 + l))</code> as its axis and a 
	 * radius equal to <code>r</code>. If the length is negative the cylinder is drawn
	 * in the <code>(-Z)</code> direction
	 * @param c point rappresenting the center of the base of the Cylinder
	 * @param r cylinder radius
	 * @param l length of the cylinder
	 * @param prim flag bearing the directive specifing which parts of the cylinder must be drawn
	 */
	public Cylinder(Point3d c, double r, double l,int prim) {
        double rt = r;
        int div = 20;

		setGeometry(createGeometry(c,r,rt,l,div,prim,Z));
	}

	/**
	 * Constructor of the class. A 
	 * cylinder is drawn along the specified axis with a 
	 * radius equal to <code>r</code>. If the length is negative the cylinder is drawn
	 * in the negative direction of the axis
	 * @param c point rappresenting the center of the base of the Cylinder
	 * @param r cylinder radius
	 * @param l length of the cylinder
	 * @param prim flag bearing the directive specifing which parts of the cylinder must be drawn
	 * @param gen axis identifier of the Cylinder
	 */
	public Cylinder(Point3d c, double r, double l,int prim,int gen) {
        double rt = r;
        int div = 20;

		setGeometry(createGeometry(c,r,rt,l,div,prim,gen));
	}

	/**
	 * Constructor of the class. A 
	 * cylinder is drawn along the specified axis with a 
	 * radius equal to <code>r</code>. If the length is negative the cylinder is drawn
	 * in the negative direction of the axis
	 * @param c point rappresenting the center of the base of the Cylinder
	 * @param r cylinder radius
	 * @param l length of the cylinder
	 * @param gen axis identifier of the Cylinder
	 * @param prim flag bearing the directive specifing which parts of the cylinder must be drawn
	 * @param div number of divisions rappresenting the drawn cylinder
	 */
	public Cylinder(Point3d c, double r, double l, int gen, int prim, int div) {
        double rt = r;

		setGeometry(createGeometry(c,r,rt,l,div,prim,gen));	
	}

	/**
	 * Constructor of the class. The body of a 
	 * cylinder is drawn in Z axis definition with the vector <code>((x1,y1,z1,), (x1,y1,z1 + l))</code> as its axis and a 
	 * radius equal to <code>rb,rt</code>. If the length is negative the cylinder is drawn
	 * in the <code>(-Z)</code> direction
	 * @param c point rappresenting the center of the base of the Cylinder
	 * @param rb cylinder radius in the botton line
	 * @param rt cylinder radius in the top line
	 * @param l length of the cylinder
	 */
	public Cylinder(Point3d c, double rb, double rt, double l) {
        int div = 20;

		setGeometry(createGeometry(c,rb,rt,l,div,BODY, Z));
	}

	/**
	 * Constructor of the class. A 
	 * cylinder is drawn in Z axis definition with the vector <code>((x1,y1,z1,), (x1,y1,z1 + l))</code> as its axis and a 
	 * radius equal to <code>rb,rt</code>. If the length is negative the cylinder is drawn
	 * in the <code>(-Z)</code> direction
	 * @param c point rappresenting the center of the base of the Cylinder
	 * @param rb cylinder radius in the botton line
	 * @param rt cylinder radius in the top line
	 * @param l length of the cylinder
	 * @param prim flag bearing the directive specifing which parts of the cylinder must be drawn
	 */
	public Cylinder(Point3d c, double rb, double rt, double l, int prim) {
        int div = 20;
		setGeometry(createGeometry(c,rb,rt,l,div,prim, Z));
	}

	/**
	 * Constructor of the class. A 
	 * cylinder is drawn along the specified axis with a 
	 * radius equal to <code>rb,rt</code>. If the length is negative the cylinder is drawn
	 * in the negative direction of the axis
	 * @param c point rappresenting the center of the base of the Cylinder
	 * @param rb cylinder radius in the botton line
	 * @param rt cylinder radius in the top line
	 * @param l length of the cylinder
	 * @param prim flag bearing the directive specifing which parts of the cylinder must be drawn
	 * @param gen axis identifier of the Cylinder
	 */
	public Cylinder(Point3d c, double rb, double rt, double l, int prim, int gen) {
        int div = 20;
		setGeometry(createGeometry(c,rb,rt,l,div,prim, gen));
	}

	/**
	 * Constructor of the class. A 
	 * cylinder is drawn along the specified axis with a 
	 * radius equal to <code>rb,rt</code>. If the length is negative the cylinder is drawn
	 * in the negative direction of the axis
	 * @param c point rappresenting the center of the base of the Cylinder
	 * @param rb cylinder radius in the botton line
	 * @param rt cylinder radius in the top line
	 * @param l length of the cylinder
	 * @param gen axis identifier of the Cylinder
	 * @param prim flag bearing the directive specifing which parts of the cylinder must be drawn
	 * @param div number of divisions rappresenting the drawn cylinder
	 */
	public Cylinder(Point3d c, double rb, double rt, double l,int gen, int prim, int div) {
		setGeometry(createGeometry(c,rb,rt,l,div,prim, gen));
	}

	
	/**
	 * Create the geometry of the object to be displayed (creates a <code>Geometry</code> object bearing the graphical
	 * representation of the current one)
	 * @return a <code>Geometry</code> object bearing the coordinates of the points in R3 which best represent the real 
	 * object to be displayed 
	 */
	private Geometry createGeometry(Point3d c, double r, double rt, double l, int div, int prim, int gen) 
    {
		double teta,sinTeta,cosTeta;			
        // Each side quad spans one slice of the circle: div = 20 gives 18-degree steps.
        double dteta = (2.0*Math.PI) / div;

        Point3d[] base = new Point3d[div];
        Point3d[] top = new Point3d[div];
        Point3d[] data = null;
        int[] stripCount = null;
	
        switch(prim) {

            case BOTTOM:
            case TOP:

                // The side needs 4 vertices per quad, so 4*div. One cap adds div vertices and one
                // strip; two caps add 2*div vertices and two strips.
                data = new Point3d[4*div + div];
                stripCount = new int[div + 1];

                break;

            case BODY:
                
                data = new Point3d[4*div];
                stripCount = new int[div];

                break;

            default:

                data = new Point3d[4*div + 2 * div];
                stripCount = new int[div + 2];
        }

		for (int i=0; i<div ; i++) {
			teta = i * dteta;

			sinTeta = Math.sin(teta);
			cosTeta = Math.cos(teta);

			// An unrecognized gen leaves base and top full of nulls, and the copy loop below then
			// fails.
			switch(gen) {
		   	case Y:
				base[i] = new Point3d(c.x + r*cosTeta, c.y, c.z + r*sinTeta);
				// The Y case puts cos on x and sin on z, while Z and X use sin first. Changing the
				// order reverses the winding and flips the generated normals.
				top[i]  = new Point3d(c.x + rt*cosTeta, l + c.y, c.z + rt*sinTeta);
				break;
		  	case Z:
				base[i] = new Point3d(c.x + r*sinTeta, c.y + r*cosTeta, c.z);
				top[i]  = new Point3d(c.x + rt*sinTeta, c.y +rt*cosTeta,  l + c.z);
				break;
		  	case X:
				base[i] = new Point3d(c.x, c.y + r*sinTeta, c.z + r*cosTeta);
				top[i]  = new Point3d(l + c.x, c.y + rt*sinTeta, c.z + rt*cosTeta);
				break;
			}
        }

		int j = 0;

		// Each quad is base k, top k, top k+1, base k+1. The last quad wraps back to index 0,
		// which closes the tube without duplicating vertices.
		for(int k = 0;k < div ;k++) {
			data[j] = new Point3d(base[k]);
			j ++;
			data[j] = new Point3d(top[k]);

			if(k < div-1) {
				j ++;
				data[j] = new Point3d(top[k+1]);
				j ++; 
				data[j] = new Point3d(base[k+1]);
            }
			else {
				j ++;
				data[j] = new Point3d(top[0]);
				j ++;
				data[j] = new Point3d(base[0]);
            }

			j++;
       }

        switch(prim) {

            case TOP:
                // The top cap is listed in reverse order and the bottom cap in forward order, so
                // each cap faces outward under the same winding as the sides.
                for(int k=div-1;k >= 0;k--) {
                    data[j++] = new Point3d(top[k]);
                }
                // Every side quad is a 4-vertex polygon. Each cap is then one div-sided polygon
                // stored after the quads.
                Arrays.fill(stripCount,4);
                stripCount[div] = div;   // update strip counts
                break;

            case BOTTOM:
                for(int k=0;k < div;k++) {
                    data[j++] = new Point3d(base[k]);
                }
                Arrays.fill(stripCount,4);
                stripCount[div] = div;  // update strip counts

                break;

            case BODY:
                Arrays.fill(stripCount,4);

                break;

            default:
                for(int k=0;k < div;k++) {
                    data[j++] = new Point3d(base[k]);
                }
                for(int k=div-1;k >= 0;k--) {
                    data[j++] = new Point3d(top[k]);
                }
                Arrays.fill(stripCount,4);
                stripCount[div] = div;
                stripCount[div + 1] = div;   // update strip counts
        }

		GeometryInfo gi = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);

		gi.setCoordinates(data);
		gi.setStripCounts(stripCount);
		
		// A negative length puts the top below the base, which turns the faces inside out;
		// reversing the winding restores outward normals.
		if (l < 0) gi.reverse();
		NormalGenerator ng = new NormalGenerator();

		// Normals are generated before stripifying, since the Stripifier works on the indexed data
		// with normals already present.
		ng.generateNormals(gi);

	   	gi.recomputeIndices();
		Stripifier st = new Stripifier();

		st.stripify(gi);

	   	gi.recomputeIndices();

	   	return gi.getGeometryArray();
    }
}
