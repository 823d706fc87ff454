package javax.robotics.engine.controllers;

import javax.robotics.engine.JRoboOp;
import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.RVector;

/**
 * PD joint controller that takes the desired position and velocity only.
 */
public class ProportionalDerivative extends JRoboOp implements JointController {
    private short robotID;
    private short controllerID = 0;
    private DMatrix Kp, Kd;

    /**
     * Constructor of ProportionalDerivative.
     *
     * @param robot Robot for which the ProportionalDerivative is to be constructed.
     * @param Kp    Proportional gain.
     * @param Kd    Derivative gain.
     */
    public ProportionalDerivative(Robot robot, double[] Kp, double[] Kd) {
        // controllerID holds 0 until here, where it takes the inherited ID after the superclass
        // constructor has run.
        controllerID = ID;
        robotID = robot.getID();
        this.Kp = new DMatrix(Kp);
        this.Kd = new DMatrix(Kd);
        createProportionalDerivative(controllerID, robotID, Kp, Kd);
    }

    /**
     * Constructor of ProportionalDerivative.
     *
     * @param robot Robot for which the ProportionalDerivative is to be constructed.
     * @param Kp    Proportional gain.
     * @param Kd    Derivative gain.
     */
    public ProportionalDerivative(Robot robot, DMatrix Kp, DMatrix Kd) {
        controllerID = ID;
        robotID = robot.getID();
        // The DMatrix values are read into arrays before the native call. The objects themselves
        // are kept, so later edits to them appear in getKp and getKd but not on the native side.
        double[] Kp_ = new double[Kp.getSize()];
        double[] Kd_ = new double[Kd.getSize()];
        Kp.get(Kp_);
        Kd.get(Kd_);
        this.Kp = Kp;
        this.Kd = Kd;
        createProportionalDerivative(controllerID, robotID, Kp_, Kd_);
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
        // The Java-side gain changes first, so getKp reflects it even if the native call reports
        // an error such as WRONG_SIZE.
        this.Kp = new DMatrix(Kp);
        return setKpPD(controllerID, robotID, Kp);
    }

    /**
     * Method that sets the derivative gain.
     *
     * @param Kd Derivative gain.
     * @return Error code.
     */
    public short setKd(double[] Kd) {
        this.Kd = new DMatrix(Kd);
        return setKdPD(controllerID, robotID, Kd);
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
        return setKpPD(controllerID, robotID, Kp_);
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
        return setKdPD(controllerID, robotID, Kd_);
    }

    /**
     * Method that takes inputs of desired joint angle and returns the required joint torques as an array of double.
     *
     * @param qd <p>qd[0]: Desired joint angle.</p>
     *           <p>qd[1]: Desired joint velocity.</p>
     * @return Required torque command.
     */
    @Override
    public double[] torqueCmd(double[]... qd) {
        // At least two arrays are required. A third, such as an acceleration meant for
        // ComputedTorque, is ignored rather than rejected.
        if (qd.length >= 2) return torqueCmdPD(controllerID, robotID, qd[0], qd[1]);
        else throw new RuntimeException("The argument must be at least 2: desired joints position, " +
                "desired joints velocity");
    }

    /**
     * Method that takes inputs of desired joint angle and returns the required joint torques as an RVector.
     *
     * @param qd <p>qd[0]: Desired joint angle.</p>
     *           <p>qd[1]: Desired joint velocity.</p>
     * @return Required torque command.
     */
    @Override
    public RVector torqueCmd(RVector... qd) {
        // Same rule as the array overload: a missing velocity throws before any array is built.
        if (qd.length >= 2) {
            double[] qd_ = new double[qd[0].getSize()];
            double[] qpd_ = new double[qd[1].getSize()];
            qd[0].get(qd_);
            qd[1].get(qpd_);
            return new RVector(torqueCmdPD(controllerID, robotID, qd_, qpd_));
        } else throw new RuntimeException("The argument must be at least 2: desired joints position, " +
                "desired joints velocity");
    }
}
