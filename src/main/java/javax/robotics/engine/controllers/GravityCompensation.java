package javax.robotics.engine.controllers;

import javax.robotics.engine.JRoboOp;
import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;

/**
 * Gravity-compensating end-effector controller. dof is kept so the position-and-orientation
 * overloads can pass it to the native call as a short.
 */
public class GravityCompensation extends JRoboOp implements EndEffController {
    private short robotID;
    /**
     * Field initializers run after the JRoboOp constructor, so ID is read only once that
     * constructor has finished.
     */
    private short controllerID = ID;
    private int dof;

    /**
     * Constructor of GravityCompensation.
     *
     * @param robot Robot for which the GravityCompensation is to be constructed.
     * @param Kdp   Derivative gain for position set.
     * @param Kpp   Proportional gain for position set.
     * @param Kdo   Derivative gain for orientation set.
     * @param Kpo   Proportional gain for orientation set.
     */
    public GravityCompensation(Robot robot, double Kdp, double Kpp, double Kdo, double Kpo) {
        robotID = robot.getID();
        dof = robot.getDof();
        createGravityCompensation(controllerID, robotID, Kdp, Kpp, Kdo, Kpo);
    }

    /**
     * Constructor of GravityCompensation.
     *
     * @param robot Robot for which the GravityCompensation is to be constructed.
     * @param Kdp   Derivative gain for position set.
     * @param Kpp   Proportional gain for position set.
     */
    public GravityCompensation(Robot robot, double Kdp, double Kpp) {
        robotID = robot.getID();
        dof = robot.getDof();
        // Orientation gains are passed as zero, so this form only sets position gains.
        createGravityCompensation(controllerID, robotID, Kdp, Kpp, 0, 0);
    }

    @Override
    public final short getID() {
        return controllerID;
    }

    @Override
    public final short getRobotID() {
        return robotID;
    }

    /**
     * Method that acquires Position Error. The position error is defined as the error between the end-effector's
     * desired position and its actual position.
     *
     * @return Position error.
     */
    @Override
    public RVector3d getPositionError() {
        return new RVector3d(getPosErrorGCOMP(controllerID));
    }

    /**
     * Method that acquires Orientation Error. The orientation error is the error between the end-effector's desired
     * orientation and its actual orientation.
     *
     * @return Orientation error.
     */
    @Override
    public RVector3d getOrientationError() {
        return new RVector3d(getQuatErrorGCOMP(controllerID));
    }

    /**
     * Method that takes inputs of the desired position and orientation and returns the required joint torques as a
     * double array.
     *
     * @param pd    Desired position.
     * @param quatd Desired orientation.
     * @return Required joint torques.
     */
    public double[] torqueCmd(double[] pd, double[] quatd) {
        // dof is narrowed to short. pd and quatd go to the native side without any size check
        // here.
        return torqueCmdGCOMP(controllerID, robotID, pd, quatd, (short) dof);
    }

    /**
     * Method that takes inputs of the desired position and orientation and returns the required joint torques as an
     * RVector.
     *
     * @param pd    Desired position.
     * @param quatd Desired orientation.
     * @return Required joint torques.
     */
    public RVector torqueCmd(RVector3d pd, Quaternion quatd) {
        double[] pd_ = new double[3];
        double[] quatd_ = new double[4];
        pd.get(pd_);
        // The quaternion is packed scalar part first: w, x, y, z. The identity orientation becomes
        // {1, 0, 0, 0}.
        quatd_[0] = quatd.w;
        quatd_[1] = quatd.x;
        quatd_[2] = quatd.y;
        quatd_[3] = quatd.z;
        return new RVector(torqueCmdGCOMP(controllerID, robotID, pd_, quatd_, (short) dof));
    }

    /**
     * Method that takes inputs of the desired position and returns the required joint torques as an RVector.
     *
     * @param pd Desired position.
     * @return Required joint torques.
     */
    public RVector torqueCmd(RVector3d pd) {
        double[] pd_ = new double[3];
        pd.get(pd_);
        // This overload sends only the three coordinates, with no orientation and no dof.
        return new RVector(torqueCmdGCOMP(controllerID, robotID, pd_));
    }

    /**
     * Method that takes inputs of the desired joint angles and returns the required joint torques as an RVector.
     *
     * @param pd Desired joint angles.
     * @return Required joint torques.
     */
    public RVector torqueCmd(RVector pd) {
        // Uses the same native overload as the RVector3d form, but the array length is the
        // vector's size. Six joint angles give 6 entries instead of 3.
        double[] pd_ = new double[pd.getSize()];
        pd.get(pd_);
        return new RVector(torqueCmdGCOMP(controllerID, robotID, pd_));
    }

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
    @Override
    public RVector torqueCmd(RVector3d pdpp, RVector3d pdp, RVector3d pd, RVector3d wdp, RVector3d wd,
                             Quaternion quatd) {
        // Only the desired position and orientation are used; the other arguments are ignored.
        return torqueCmd(pd, quatd);
    }

    /**
     * Method that takes inputs of the desired pos, linear velocity, linear acceleration and returns the
     * required joint torques as an RVector.
     *
     * @param pdpp Desired linear acceleration.
     * @param pdp  Desired linear velocity.
     * @param pd   Desired position.
     * @return Required joint torques.
     */
    @Override
    public RVector torqueCmd(RVector3d pdpp, RVector3d pdp, RVector3d pd) {
        // Only the desired position is used; the other arguments are ignored.
        return torqueCmd(pd);
    }
}
