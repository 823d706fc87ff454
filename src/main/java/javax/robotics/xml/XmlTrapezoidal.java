/*
 * Loads a trapezoidal path configuration from an XML file, file name or stream and keeps its
 * values as fields. Each constructor parses the document, checks it against its schema, then reads
 * the general settings before the path data. The path data becomes four vectors of length
 * spaceDim: start position, maximum velocity, final position and final time. The getters return
 * these values.
 */
package javax.robotics.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.robotics.vecmath.RVector;

import org.apache.xmlbeans.XmlException;

import pathML.PathConfigurationDocument;
import pathML.PathConfigurationType;
import pathML.TrapezoidalPointType;
import pathML.TrapezoidalType;

public class XmlTrapezoidal {

	private PathConfigurationDocument trapDoc = null;
	private File trapXml;
	private InputStream trapXmlStream;
	private String description;
	private String name;
	private PathConfigurationType.Type.Enum type;
	
	private RVector ps; //starting point
	private RVector pf; //final point
	
	private RVector vMax; //maximum velocities
	
	private RVector tf; //final times
	
	private int nPath;	//number of path entries
	private int spaceDim; //space dimension (of the path)
	
	
	
	private boolean noOrientation = true;
	
	public XmlTrapezoidal(String trapXml) throws XmlException, IOException{
		this(new File(trapXml));
	}
	
	/**
	 * General data must be read first, because getPathData sizes its vectors with the spaceDim
	 * that getGeneralData stores.
	 */
	public XmlTrapezoidal(File trapXml) throws XmlException, IOException{
		this.trapXml = trapXml;
		trapDoc = PathConfigurationDocument.Factory.parse(this.trapXml);
	
		if(!trapDoc.validate()) throw new XmlException("The file " + trapXml.getName() + " isn't a valid xml");
		
		//if all was ok I store the trapezoidal parameters in the variables
		getGeneralData();
		getPathData();
	}
	
	public XmlTrapezoidal(InputStream trapXml) throws XmlException, IOException{
		trapXmlStream = trapXml;
		trapDoc = PathConfigurationDocument.Factory.parse(trapXmlStream);
	
		if(!trapDoc.validate()){
			throw new XmlException("The input stream isn't a valid xml");
		}
		
		//if all was ok I store the trapezoidal parameters in the variables
		getGeneralData();
		getPathData();
	}
	
	
	private void getGeneralData() throws XmlException{
		description = trapDoc.getPathConfiguration().getDescription();
		name = trapDoc.getPathConfiguration().getName();
		type = trapDoc.getPathConfiguration().getType();
		spaceDim = trapDoc.getPathConfiguration().getSpaceDimension();
		noOrientation = !trapDoc.getPathConfiguration().getOrientation();
		
		// A schema-valid document of another path type fails here, before any path data is read.
		if(!PathConfigurationType.Type.TRAPEZOIDAL.equals(type)) throw new XmlException("The file " + trapXml + "doesn't contain trapezoidal data");
	}
	
	private void getPathData() throws XmlException{
		ps = new RVector(spaceDim);
		pf = new RVector(spaceDim);
		vMax = new RVector(spaceDim);
		tf = new RVector(spaceDim);
		
		TrapezoidalType[] path = trapDoc.getPathConfiguration().getTrapezoidalPathArray();
		
		nPath = path.length;
		
		// Exactly two entries are accepted; any other count, zero included, throws. The first
		// entry gives start positions and maximum velocities, and the second gives final positions
		// and times. Each point array needs at least spaceDim items: with spaceDim 3, points 0 to
		// 2 are read.
		if( nPath == 2 ){
			//initial data
			TrapezoidalPointType[] points = path[0].getInitialPositionArray();
			
			for(int i = 0; i < spaceDim; i++){
				ps.setElement(i, points[i].getPoint());
				vMax.setElement(i, points[i].getMaxVelocity());
			}
			
			//final data
			points = path[1].getFinalPositionArray();
			
			for(int i = 0; i < spaceDim; i++){
				pf.setElement(i, points[i].getPoint());
				tf.setElement(i, points[i].getTime());
			}
		}
		else throw new XmlException("I can't handle the intermediate points");
	}
	
	//getters
	public final String getDescription() {
		return description;
	}

	public final String getName() {
		return name;
	}

	/**
	 * noOrientation holds the negated orientation flag, so negating it again returns the
	 * document's own flag.
	 */
	public final boolean isOrientationSet() {
		return !noOrientation;
	}

	public final PathConfigurationType getXmlHandler() {
		return trapDoc.getPathConfiguration();
	}

	/**
	 * The field itself is returned, so a caller that changes the vector also changes this object's
	 * state.
	 */
	public final RVector getFinalPosition() {
		return pf;
	}

	public final RVector getInitialPosition() {
		return ps;
	}

	public final RVector getFinalTime() {
		return tf;
	}

	public final RVector getMaximumVelocity() {
		return vMax;
	}
	

}
