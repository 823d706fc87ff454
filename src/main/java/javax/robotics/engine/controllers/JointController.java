package javax.robotics.engine.controllers;

import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.RVector;

/**
 * The varargs torqueCmd lets each controller take a different number of arrays.
 * ProportionalDerivative needs at least two, ComputedTorque and RobustControl exactly three, and
 * PDGravityCompensation reads only the first.
 */
public interface JointController extends Controller {
    short WRONG_SIZE = -1;

    /**
     * Method that acquires the proportional gain.
     *
     * @return Proportional gain.
     */
    DMatrix getKp();

    /**
     * Method that acquires the derivative gain.
     *
     * @return Derivative gain.
     */
    DMatrix getKd();

    /**
     * Method that sets the proportional gain.
     *
     * @param Kp Proportional gain.
     * @return Error code.
     */
    short setKp(DMatrix Kp);

    /**
     * Method that sets the derivative gain.
     *
     * @param Kd Derivative gain.
     * @return Error code.
     */
    short setKd(DMatrix Kd);

    /**
     * Method that takes inputs of desired joint angle and returns the required joint torques as an array of double.
     *
     * @param qd <p>qd[0]: Desired joint angle.</p>
     *           <p>qd[1]: Desired joint velocity.</p>
     *           <p>qd[2]: Desired joint acceleration.</p>
     * @return Required torque command.
     */
    double[] torqueCmd(double[]... qd);

    /**
     * Method that takes inputs of desired joint angle and returns the required joint torques as an RVector.
     *
     * @param qd <p>qd[0]: Desired joint angle.</p>
     *           <p>qd[1]: Desired joint velocity.</p>
     *           <p>qd[2]: Desired joint acceleration.</p>
     * @return Required torque command.
     */
    RVector torqueCmd(RVector... qd);
}
