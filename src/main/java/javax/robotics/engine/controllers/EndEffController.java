package javax.robotics.engine.controllers;

import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;

/**
 * End-effector controllers take Cartesian targets, and an implementation may use only some of
 * them: GravityCompensation reads just pd and quatd. The torqueCmd arguments run from acceleration
 * down to position. Since they are all RVector3d, swapping two still compiles.
 */
public interface EndEffController extends Controller {
    /**
     * Method that acquires Position Error. The position error is defined as the error between the end-effector's
     * desired position and its actual position.
     *
     * @return Position error.
     */
    RVector3d getPositionError();

    /**
     * Method that acquires Orientation Error. The orientation error is the error between the end-effector's desired
     * orientation and its actual orientation.
     *
     * @return Orientation error.
     */
    RVector3d getOrientationError();

    /**
     * Method that takes inputs of the desired pos, orientation & linear & angular velocities, linear acceleration and
     * returns the required joint torques as an RVector.
     *
     * @param pdpp  Desired linear acceleration.
     * @param pdp   Desired linear velocity.
     * @param pd    Desired position.
     * @param wdp   Desired angular acceleration.
     * @param wd    Desired angular velocity.
     * @param quatd Desired orientation.
     * @return Required joint torques.
     */
    RVector torqueCmd(RVector3d pdpp, RVector3d pdp, RVector3d pd, RVector3d wdp, RVector3d wd, Quaternion quatd);

    /**
     * Method that takes inputs of the desired pos, linear velocity, linear acceleration and returns the
     * required joint torques as an RVector.
     *
     * @param pdpp Desired linear acceleration.
     * @param pdp  Desired linear velocity.
     * @param pd   Desired position.
     * @return Required joint torques.
     */
    RVector torqueCmd(RVector3d pdpp, RVector3d pdp, RVector3d pd);
}
