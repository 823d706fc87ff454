package javax.robotics.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;

import org.apache.xmlbeans.XmlException;

import robotML.JointType;
import robotML.RobotConfigurationDocument;

/**
 * A robot description read from a robotML document: the robot's name and, for each joint, its
 * type, standard Denavit-Hartenberg parameters, limits, initial value and the dynamics of the link
 * it moves. The document is validated against the schema when it is loaded.
 */
public class XmlRobot {

	/**
	 * Null until the constructor has parsed a document.
	 */
	private RobotConfigurationDocument robotDoc = null;
	private String name;

	private int dof; //number of joints
	private boolean[] prismatic; //joint types

	private RVector theta; //DH parameters
	private RVector d;
	private RVector a;
	private RVector alpha;

	private RVector qMin; //joint limits
	private RVector qMax;
	private RVector q; //initial configuration

	private RVector mass; //link masses
	private RVector3d[] centerOfMass; //in the link frames
	private RVector3d[] inertia; //principal inertias about the centres of mass

	/**
	 * Reads a robot description from a file.
	 * @param robotXml the robotML file
	 * @throws XmlException if the file is not a valid robotML document
	 * @throws IOException if the file cannot be read
	 */
	public XmlRobot(File robotXml) throws XmlException, IOException{
		robotDoc = RobotConfigurationDocument.Factory.parse(robotXml);

		// Schema validation comes before any field is read. This is what lets getRobotData read
		// each joint's values without checks.
		if(!robotDoc.validate()) throw new XmlException("The file " + robotXml.getName() + " isn't a valid xml");

		// Runs only for a document that passed validation.
		getRobotData();
	}

	/**
	 * Reads a robot description from a stream.
	 * @param robotXml the robotML document
	 * @throws XmlException if the stream is not a valid robotML document
	 * @throws IOException if the stream cannot be read
	 */
	public XmlRobot(InputStream robotXml) throws XmlException, IOException{
		robotDoc = RobotConfigurationDocument.Factory.parse(robotXml);

		if(!robotDoc.validate()) throw new XmlException("The input stream isn't a valid xml");

		getRobotData();
	}

	/**
	 * Fills every per-joint array in one pass. Entry i of each array describes the same joint, in
	 * document order.
	 */
	private void getRobotData(){
		name = robotDoc.getRobotConfiguration().getName();
		JointType[] joints = robotDoc.getRobotConfiguration().getJointArray();

		// A robot with no joints gives arrays and vectors of size 0.
		dof = joints.length;
		prismatic = new boolean[dof];
		theta = new RVector(dof);
		d = new RVector(dof);
		a = new RVector(dof);
		alpha = new RVector(dof);
		qMin = new RVector(dof);
		qMax = new RVector(dof);
		q = new RVector(dof);
		mass = new RVector(dof);
		centerOfMass = new RVector3d[dof];
		inertia = new RVector3d[dof];

		for(int i = 0; i < dof; i++){
			JointType joint = joints[i];
			// equals is called on the constant, so a missing type gives false rather than an
			// exception. Any type other than PRISMATIC counts as revolute.
			prismatic[i] = JointType.Type.PRISMATIC.equals(joint.getType());
			theta.setElement(i, joint.getTheta());
			d.setElement(i, joint.getD());
			a.setElement(i, joint.getA());
			alpha.setElement(i, joint.getAlpha());
			qMin.setElement(i, joint.getQMin());
			qMax.setElement(i, joint.getQMax());
			q.setElement(i, joint.getQ());
			mass.setElement(i, joint.getMass());
			// The centre of mass is given in the frame of link i.
			centerOfMass[i] = new RVector3d(joint.getCx(), joint.getCy(), joint.getCz());
			// Only the principal moments are read. Products of inertia are not part of the
			// description.
			inertia[i] = new RVector3d(joint.getIxx(), joint.getIyy(), joint.getIzz());
		}
	}

	//getters
	/**
	 * @return the robot's name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @return the number of joints
	 */
	public final int getDof() {
		return dof;
	}

	/**
	 * These getters return the stored objects themselves, so changes made by a caller change this
	 * object.
	 * @return for each joint, true if it is prismatic, false if it is revolute
	 */
	public final boolean[] getPrismatic() {
		return prismatic;
	}

	/**
	 * @return the DH joint angles theta
	 */
	public final RVector getTheta() {
		return theta;
	}

	/**
	 * @return the DH link offsets d
	 */
	public final RVector getD() {
		return d;
	}

	/**
	 * @return the DH link lengths a
	 */
	public final RVector getA() {
		return a;
	}

	/**
	 * @return the DH link twists alpha
	 */
	public final RVector getAlpha() {
		return alpha;
	}

	/**
	 * @return the lower joint limits
	 */
	public final RVector getQMin() {
		return qMin;
	}

	/**
	 * @return the upper joint limits
	 */
	public final RVector getQMax() {
		return qMax;
	}

	/**
	 * @return the initial configuration
	 */
	public final RVector getQ() {
		return q;
	}

	/**
	 * @return the link masses
	 */
	public final RVector getMass() {
		return mass;
	}

	/**
	 * @return the centre of mass of each link, in its link frame
	 */
	public final RVector3d[] getCenterOfMass() {
		return centerOfMass;
	}

	/**
	 * @return the principal inertias (Ixx, Iyy, Izz) of each link about its centre of mass, along
	 * the link frame axes
	 */
	public final RVector3d[] getInertia() {
		return inertia;
	}
}
