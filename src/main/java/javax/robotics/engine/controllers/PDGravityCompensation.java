package javax.robotics.engine.controllers;

import javax.robotics.engine.JRoboOp;
import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.RVector;

/**
 * Joint controller whose torque command depends only on the desired joint position.
 */
public class PDGravityCompensation extends JRoboOp implements JointController {
    private short robotID;
    private short controllerID = 0;
    private DMatrix Kp, Kd;

    /**
     * Constructor of PDGravityCompensation.
     *
     * @param robot Robot for which the PDGravityCompensation is to be constructed.
     * @param Kp    Proportional gain.
     * @param Kd    Derivative gain.
     */
    public PDGravityCompensation(Robot robot, double[] Kp, double[] Kd) {
        // controllerID holds 0 until this assignment, which reads the inherited ID after the
        // superclass constructor has run.
        controllerID = ID;
        robotID = robot.getID();
        this.Kp = new DMatrix(Kp);
        this.Kd = new DMatrix(Kd);
        createPDGravityComp(controllerID, robotID, Kp, Kd);
    }

    /**
     * Constructor of PDGravityCompensation.
     *
     * @param robot Robot for which the PDGravityCompensation is to be constructed.
     * @param Kp    Proportional gain.
     * @param Kd    Derivative gain.
     */
    public PDGravityCompensation(Robot robot, DMatrix Kp, DMatrix Kd) {
        controllerID = ID;
        robotID = robot.getID();
        // Gains are read into arrays here. Later edits to the same DMatrix objects change what
        // getKp and getKd return, but not the native gains until a setter runs.
        double[] Kp_ = new double[Kp.getSize()];
        double[] Kd_ = new double[Kd.getSize()];
        Kp.get(Kp_);
        Kd.get(Kd_);
        this.Kp = Kp;
        this.Kd = Kd;
        createPDGravityComp(controllerID, robotID, Kp_, Kd_);
    }

    @Override
    public final short getID() {
        return controllerID;
    }

    @Override
    public final short getRobotID() {
        return robotID;
    }

    public final DMatrix getKp() {
        return Kp;
    }

    public final DMatrix getKd() {
        return Kd;
    }

    /**
     * Method that sets the proportional gain.
     *
     * @param Kp Proportional gain.
     * @return Error code.
     */
    public short setKp(double[] Kp) {
        // The field is stored before the native call, so it is kept whatever error code is
        // returned.
        this.Kp = new DMatrix(Kp);
        return setKpPDG(controllerID, robotID, Kp);
    }

    /**
     * Method that sets the derivative gain.
     *
     * @param Kd Derivative gain.
     * @return Error code.
     */
    public short setKd(double[] Kd) {
        this.Kd = new DMatrix(Kd);
        return setKdPDG(controllerID, robotID, Kd);
    }

    /**
     * Method that sets the proportional gain.
     *
     * @param Kp Proportional gain.
     * @return Error code.
     */
    public short setKp(DMatrix Kp) {
        this.Kp = Kp;
        double[] Kp_ = new double[Kp.getSize()];
        Kp.get(Kp_);
        return setKpPDG(controllerID, robotID, Kp_);
    }

    /**
     * Method that sets the derivative gain.
     *
     * @param Kd Derivative gain.
     * @return Error code.
     */
    public short setKd(DMatrix Kd) {
        this.Kd = Kd;
        double[] Kd_ = new double[Kd.getSize()];
        Kd.get(Kd_);
        return setKdPDG(controllerID, robotID, Kd_);
    }

    /**
     * Method that takes inputs of desired joint angle and returns the required joint torques as an array of double.
     *
     * @param qd <p>qd[0]: Desired joint angle.</p>
     * @return Required torque command.
     */
    @Override
    public double[] torqueCmd(double[]... qd) {
        // Only qd[0] is read and any extra arrays are ignored. A call with no arguments throws
        // ArrayIndexOutOfBoundsException.
        return torqueCmdPDG(controllerID, robotID, qd[0]);
    }

    /**
     * Method that takes inputs of desired joint angle and returns the required joint torques as an RVector.
     *
     * @param qd <p>qd[0]: Desired joint angle.</p>
     * @return Required torque command.
     */
    @Override
    public RVector torqueCmd(RVector... qd) {
        // Same rule as the array overload: only the first RVector is used, and an empty call
        // throws on qd[0].
        double[] qd_ = new double[qd[0].getSize()];
        qd[0].get(qd_);
        return new RVector(torqueCmdPDG(controllerID, robotID, qd_));
    }
}
