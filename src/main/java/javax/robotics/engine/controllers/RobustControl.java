package javax.robotics.engine.controllers;

import javax.robotics.engine.JRoboOp;
import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RVector;

/**
 * Robust joint controller. The first constructor derives the Lyapunov coefficient matrix from the
 * gains, and the second takes it from the caller.
 */
public class RobustControl extends JRoboOp implements JointController {
    private short robotID;
    private short controllerID = 0;
    private DMatrix Kp, Kd;

    /**
     * Constructor of RobustControl.
     *
     * @param robot Robot for which the RobustControl is to be constructed.
     * @param Kp    Proportional gain.
     * @param Kd    Derivative gain.
     * @param B     Input matrix.
     * @param rho   Coefficient of rho.
     * @param eps   Coefficient of epsilon.
     */
    public RobustControl(Robot robot, DMatrix Kp, DMatrix Kd, Matrix B, double rho, double eps) {
        controllerID = ID;
        robotID = robot.getID();
        // dof fixes the derived sizes: H and P are 2·dof square, and Q_ holds (2·dof)² = 4·dof²
        // values. For dof = 3 that is 36.
        int dof = robot.getDof();
        this.Kp = Kp;
        this.Kd = Kd;
        double[] Kp_ = new double[Kp.getSize()];
        double[] Kd_ = new double[Kd.getSize()];
        // B is flattened to rows times columns values, e.g. 36 for a 6 by 6 matrix.
        double[] B_ = new double[B.getNumRow() * B.getNumCol()];
        double[] Q_ = new double[4 * dof * dof];
        Matrix H = new Matrix(2 * dof), P = new Matrix(2 * dof);

        Kp.get(Kp_);
        Kd.get(Kd_);
        B.get(B_);

        // H becomes the block matrix [[0, I], [-Kp, -Kd]], built from the first dof entries of
        // each gain. If Kp_ or Kd_ has fewer than dof entries, the loop throws.
        H.setZero();
        for (int i = 0; i < dof; i++) {
            H.setElement(i, dof + i, 1);
            H.setElement(dof + i, i, -Kp_[i]);
            H.setElement(dof + i, dof + i, -Kd_[i]);
        }

        // For dof = 1, Kp = 4 and Kd = 2, H is [[0, 1], [-4, -2]] and its transpose is [[0, -4],
        // [1, -2]].
        H.transpose();
        H.lyap(P).get(Q_);

        createRobustControl(controllerID, robotID, Kp_, Kd_, B_, Q_, rho, eps);
    }

    /**
     * Constructor of RobustControl.
     *
     * @param robot Robot for which the RobustControl is to be constructed.
     * @param Kp    Proportional gain.
     * @param Kd    Derivative gain.
     * @param B     Input matrix.
     * @param Q     Coefficients matrix of Lyapunov equation(ex:A'P+PA = Q).
     * @param rho   Coefficient of rho.
     * @param eps   Coefficient of epsilon.
     */
    public RobustControl(Robot robot, DMatrix Kp, DMatrix Kd, Matrix B,
                         Matrix Q, double rho, double eps) {
        controllerID = ID;
        robotID = robot.getID();
        int dof = robot.getDof();
        this.Kp = Kp;
        this.Kd = Kd;
        double[] Kp_ = new double[Kp.getSize()];
        double[] Kd_ = new double[Kd.getSize()];
        double[] B_ = new double[B.getNumRow() * B.getNumCol()];
        // Q_ is sized from dof, not from Q, so Q is expected to be 2·dof by 2·dof.
        double[] Q_ = new double[4 * dof * dof];

        Kp.get(Kp_);
        Kd.get(Kd_);
        B.get(B_);
        Q.get(Q_);

        createRobustControl(controllerID, robotID, Kp_, Kd_, B_, Q_, rho, eps);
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
        // As in the other joint controllers, the field is set before the native call and is kept
        // whatever code comes back.
        this.Kp = Kp;
        double[] Kp_ = new double[Kp.getSize()];
        Kp.get(Kp_);
        return setKpRC(controllerID, robotID, Kp_);
    }

    /**
     * Method that sets the proportional gain.
     *
     * @param Kp Proportional gain.
     * @return Error code.
     */
    public short setKp(double[] Kp) {
        this.Kp = new DMatrix(Kp);
        return setKpRC(controllerID, robotID, Kp);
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
        return setKdRC(controllerID, robotID, Kd_);
    }

    /**
     * Method that sets the derivative gain.
     *
     * @param Kd Derivative gain.
     * @return Error code.
     */
    public short setKd(double[] Kd) {
        this.Kd = new DMatrix(Kd);
        return setKdRC(controllerID, robotID, Kd);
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
        // Exactly three arrays are accepted: position, velocity and acceleration. Any other count
        // throws.
        if (qd.length == 3) return torqueCmdRC(controllerID, robotID, qd[0], qd[1], qd[2]);
        else throw new RuntimeException("The arguments must be 3: desired joints position, desired joints velocity " +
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
        if (qd.length == 3) {
            double[] qd_ = new double[qd[0].getSize()];
            double[] qpd_ = new double[qd[1].getSize()];
            double[] qppd_ = new double[qd[2].getSize()];
            qd[0].get(qd_);
            qd[1].get(qpd_);
            qd[2].get(qppd_);
            return new RVector(torqueCmdRC(controllerID, robotID, qd_, qpd_, qppd_));
        } else throw new RuntimeException("The arguments must be 3: desired joints position, desired joints velocity " +
                "and desired joints acceleration");
    }
}
