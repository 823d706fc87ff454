package javax.robotics.engine.controllers;

import javax.robotics.engine.JRoboOp;
import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.RVector;

/**
 * Joint controller whose gains live both in this object and on the native side. getKp and getKd
 * return the object last stored here, which only the setters replace.
 */
public class ComputedTorque extends JRoboOp implements JointController {
    private short robotID;
    private short controllerID = 0;
    private DMatrix Kp, Kd;

    /**
     * Constructor of ComputedTorque.
     *
     * @param robot Robot for which the ComputedTorque is to be constructed.
     * @param Kp    Proportional gain.
     * @param Kd    Derivative gain.
     */
    public ComputedTorque(Robot robot, DMatrix Kp, DMatrix Kd) {
        // controllerID holds 0 until this point. It then takes the inherited ID once the
        // superclass constructor has run, and every later native call is keyed by it and robotID.
        controllerID = ID;
        robotID = robot.getID();
        // Gain values are read out of the DMatrix now. Later edits to the same DMatrix show
        // through getKp and getKd, but the native controller only sees them after setKp or setKd.
        double[] Kp_ = new double[Kp.getSize()];
        double[] Kd_ = new double[Kd.getSize()];
        Kp.get(Kp_);
        Kd.get(Kd_);
        this.Kp = Kp;
        this.Kd = Kd;
        createComputedTorqueMethod(controllerID, robotID, Kp_, Kd_);
    }

    /**
     * Constructor of ComputedTorque.
     *
     * @param robot Robot for which the ComputedTorque is to be constructed.
     * @param Kp    Proportional gain.
     * @param Kd    Derivative gain.
     */
    public ComputedTorque(Robot robot, double[] Kp, double[] Kd) {
        controllerID = ID;
        robotID = robot.getID();
        this.Kp = new DMatrix(Kp);
        this.Kd = new DMatrix(Kd);
        createComputedTorqueMethod(controllerID, robotID, Kp, Kd);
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
    public short setKp(DMatrix Kp) {
        // The field is replaced before the native call, so getKp returns the new gain even when an
        // error code such as WRONG_SIZE comes back.
        this.Kp = Kp;
        double[] Kp_ = new double[Kp.getSize()];
        Kp.get(Kp_);
        return setKpCTM(controllerID, robotID, Kp_);
    }

    /**
     * Method that sets the proportional gain.
     *
     * @param Kp Proportional gain.
     * @return Error code.
     */
    public short setKp(double[] Kp) {
        this.Kp = new DMatrix(Kp);
        return setKpCTM(controllerID, robotID, Kp);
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
        return setKdCTM(controllerID, robotID, Kd_);
    }

    /**
     * Method that sets the derivative gain.
     *
     * @param Kd Derivative gain.
     * @return Error code.
     */
    public short setKd(double[] Kd) {
        this.Kd = new DMatrix(Kd);
        return setKdCTM(controllerID, robotID, Kd);
    }

    /**
     * Method that takes inputs of desired joint angle and returns the required joint torques as an array of double.
     *
     * @param qd <p>qd[0]: Desired joint angle.</p>
     *           <p>qd[1]: Desired joint velocity.</p>
     *           <p>qd[2]: Desired joint acceleration.</p>
     * @return Required torque command.
     */
    @Override
    public double[] torqueCmd(double[]... qd) {
        // Exactly three arrays are accepted, in the order position, velocity, acceleration.
        // Passing two or four throws.
        if (qd.length == 3) return torqueCmdCTM(controllerID, robotID, qd[0], qd[1], qd[2]);
        else throw new RuntimeException("The argument must be 3: desired joints position, desired joints velocity " +
                "and desired joints acceleration");
    }

    /**
     * Method that takes inputs of desired joint angle and returns the required joint torques as an RVector.
     *
     * @param qd <p>qd[0]: Desired joint angle.</p>
     *           <p>qd[1]: Desired joint velocity.</p>
     *           <p>qd[2]: Desired joint acceleration.</p>
     * @return Required torque command.
     */
    @Override
    public RVector torqueCmd(RVector... qd) {
        // Same three-argument rule as the array overload. Each RVector is unpacked into an array
        // of its own size.
        if (qd.length == 3) {
            double[] qd_ = new double[qd[0].getSize()];
            double[] qpd_ = new double[qd[1].getSize()];
            double[] qppd_ = new double[qd[2].getSize()];
            qd[0].get(qd_);
            qd[1].get(qpd_);
            qd[2].get(qppd_);
            return new RVector(torqueCmdCTM(controllerID, robotID, qd_, qpd_, qppd_));
        } else throw new RuntimeException("The argument must be 3: desired joints position, desired joints velocity " +
                "and desired joints acceleration");
    }
}
