package javax.robotics.engine.clik;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.RVector;

/**
 * A joint velocity that keeps the joints away from their limits: minus a gain times the gradient
 * of w(q) = (1/2n) sum(((q_i - mid_i) / (qMax_i - qMin_i))^2), mid_i the middle of joint i's
 * range.
 */
public class ConstraintVelocity {

    /** the middle of each joint's range */
    private final double[] mid;
    /** the width of each joint's range */
    private final double[] range;
    /** the gain */
    private final double gain;

    /**
     * Creates the constraint for the joint limits of a robot.
     *
     * @param robot the robot
     * @param gain  the gain, positive to move away from the limits
     */
    public ConstraintVelocity(Robot robot, double gain) {
        RVector qMin = robot.getQMin();
        RVector qMax = robot.getQMax();
        int n = qMin.getSize();
        mid = new double[n];
        range = new double[n];
        for (int i = 0; i < n; i++) {
            mid[i] = (qMin.getElement(i) + qMax.getElement(i)) / 2;
            // The range must not be zero, because velocity divides by its square.
            range[i] = qMax.getElement(i) - qMin.getElement(i);
        }
        this.gain = gain;
    }

    /**
     * Returns the joint velocity -gain * grad w(q).
     *
     * @param q the joint position
     * @return the joint velocity
     */
    public RVector velocity(RVector q) {
        int n = mid.length;
        RVector v = new RVector(n);
        for (int i = 0; i < n; i++)
            v.setElement(i, -gain * (q.getElement(i) - mid[i]) / (n * range[i] * range[i]));
        return v;
    }
}
