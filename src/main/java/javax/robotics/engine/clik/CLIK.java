package javax.robotics.engine.clik;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector3d;
import javax.vecmath.GVector;

/**
 * Closed-loop inverse kinematics of the end effector's position and orientation: each step sets
 * the joint velocity qp = pinv(J) [pdp + Kp ep; wd + Ko eo], with ep the position error and eo
 * the quaternion orientation error, and integrates it over one sample into the joint position
 * and the robot's state.
 */
public class CLIK extends ClikEngine {

    /** the position gain */
    private final double Kp;
    /** the orientation gain */
    private final double Ko;
    /** the orientation error of the last step */
    private final RVector3d orientationError = new RVector3d();

    /**
     * Creates the engine at the robot's current joint position.
     *
     * @param robot      the robot
     * @param Kp         the position gain
     * @param Ko         the orientation gain
     * @param sampleTime the sample time in seconds
     */
    public CLIK(Robot robot, double Kp, double Ko, double sampleTime) {
        super(robot, sampleTime);
        this.Kp = Kp;
        this.Ko = Ko;
    }

    /**
     * Computes one step towards the desired pose and moves the robot there.
     *
     * @param pd    the desired position
     * @param pdp   the desired linear velocity
     * @param quatd the desired orientation
     * @param wd    the desired angular velocity
     */
    public void step(RVector3d pd, RVector3d pdp, Quaternion quatd, RVector3d wd) {
        // One transform serves both the position error and the orientation error.
        RMatrix4d T = robot.kine();
        setPositionError(T, pd);
        Quaternion quate = new Quaternion();
        T.get(quate);
        // q and -q are the same rotation: taking the one nearer quatd turns the short way
        if (quate.dot(quatd) < 0)
            quate.negate();
        // ed and ee are the vector parts of the desired and current quaternions.
        RVector3d ed = quatd.getVector();
        RVector3d ee = quate.getVector();
        RVector3d cross = new RVector3d();
        cross.cross(ed, ee);
        // scale overwrites the field, so it must come first. No error from the previous step
        // carries over.
        orientationError.scale(quate.w, ed);
        orientationError.scaleAdd(-quatd.w, ee, orientationError);
        orientationError.sub(cross);

        GVector v = new GVector(6);
        v.setElement(0, pdp.x + Kp * positionError.x);
        v.setElement(1, pdp.y + Kp * positionError.y);
        v.setElement(2, pdp.z + Kp * positionError.z);
        v.setElement(3, wd.x + Ko * orientationError.x);
        v.setElement(4, wd.y + Ko * orientationError.y);
        v.setElement(5, wd.z + Ko * orientationError.z);
        // The v rows, linear then angular, must follow the row order of the Jacobian.
        qp.mul(robot.jacobian().pseudoInverse(), v);
        // Moves q and the robot's state to the new joint position.
        integrate();
    }

    /**
     * Returns the orientation error eo = we ed - wd ee - ed x ee of the last step, with (wd, ed)
     * the desired and (we, ee) the current quaternion.
     *
     * @return a copy of the orientation error
     */
    public RVector3d getOrientationError() {
        return new RVector3d(orientationError.x, orientationError.y, orientationError.z);
    }
}
