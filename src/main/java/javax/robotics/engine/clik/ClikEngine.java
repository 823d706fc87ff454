package javax.robotics.engine.clik;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;

/**
 * What every closed-loop inverse kinematics engine shares: the robot, its own joint position and
 * velocity, the sample time, the position error of the last step and the integration of a joint
 * velocity into the robot's state.
 */
abstract class ClikEngine {

    /** the robot whose joints are computed */
    final Robot robot;
    /** the sample time in seconds */
    final double sampleTime;
    /** the joint position */
    final RVector q;
    /** the joint velocity */
    final RVector qp;
    /** the position error of the last step */
    final RVector3d positionError = new RVector3d();

    /**
     * Starts the engine at the robot's current joint position, at rest.
     *
     * @param robot      the robot
     * @param sampleTime the sample time in seconds
     */
    ClikEngine(Robot robot, double sampleTime) {
        this.robot = robot;
        this.sampleTime = sampleTime;
        // integrate updates q in place and hands it back to the robot on every step.
        q = robot.getQ();
        // The engine starts at rest.
        qp = new RVector(q.getSize());
    }

    /**
     * Sets the position error to pd minus the end effector position of the transform T.
     *
     * @param T  the end effector's homogeneous transform
     * @param pd the desired position
     */
    void setPositionError(RMatrix4d T, RVector3d pd) {
        positionError.set(pd.x - T.m03, pd.y - T.m13, pd.z - T.m23);
    }

    /**
     * Integrates the joint velocity over one sample into q and makes q the robot's state.
     */
    void integrate() {
        // The step is scaled on a copy, so qp keeps the velocity. For example, qp = 0.5 rad/s with
        // sampleTime 0.01 adds 0.005 rad.
        RVector dq = new RVector(qp);
        dq.scale(sampleTime);
        q.add(dq);
        // The next kine or jacobian call must see the new position.
        robot.setQ(q);
    }

    /**
     * Returns the engine's joint position, updated in place by every step.
     *
     * @return the joint position vector itself
     */
    public RVector getJointsPosition() {
        // This is the live vector: changing it changes where the next step starts.
        return q;
    }

    /**
     * Returns the engine's joint velocity, updated in place by every step.
     *
     * @return the joint velocity vector itself
     */
    public RVector getJointsVelocity() {
        return qp;
    }

    /**
     * Returns the position error, desired minus current, of the last step.
     *
     * @return a copy of the position error
     */
    public RVector3d getPositionError() {
        return new RVector3d(positionError.x, positionError.y, positionError.z);
    }

    /**
     * Returns the sample time.
     *
     * @return the sample time in seconds
     */
    public double getSampleTime() {
        return sampleTime;
    }
}
