package javax.robotics.engine.controllers;

import javax.robotics.engine.JRoboOp;
import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;

/**
 * Resolved-rate acceleration end-effector controller. dof is stored as a short because the
 * full-pose native call takes it in that form.
 */
public class ResolvedRateAcceleration extends JRoboOp implements EndEffController {
    private short robotID;
    /**
     * Field initializers run after the JRoboOp constructor, so ID is read only once that
     * constructor is done.
     */
    private short controllerID = ID;
    private short dof;

    /**
     * Constructor of ResolvedRateAcceleration.
     *
     * @param robot Robot for which the ResolvedRateAcceleration is to be constructed.
     * @param Kdp   Derivative gain for position set.
     * @param Kpp   Proportional gain for position set.
     * @param Kdo   Derivative gain for orientation set.
     * @param Kpo   Proportional gain for orientation set.
     */
    public ResolvedRateAcceleration(Robot robot, double Kdp, double Kpp, double Kdo, double Kpo) {
        robotID = robot.getID();
        dof = (short) robot.getDof();
        createResolveRateAcceleration(controllerID, robotID, Kdp, Kpp, Kdo, Kpo);
    }

    /**
     * Constructor of ResolvedRateAcceleration.
     *
     * @param robot Robot for which the ResolvedRateAcceleration is to be constructed.
     * @param Kdp   Derivative gain for position set.
     * @param Kpp   Proportional gain for position set.
     */
    public ResolvedRateAcceleration(Robot robot, double Kdp, double Kpp) {
        robotID = robot.getID();
        dof = (short) robot.getDof();
        // Orientation gains are passed as zero in this form.
        createResolveRateAcceleration(controllerID, robotID, Kdp, Kpp, 0, 0);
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
        return new RVector3d(getPosErrorRRA(controllerID));
    }

    /**
     * Method that acquires Orientation Error. The orientation error is the error between the end-effector's desired
     * orientation and its actual orientation.
     *
     * @return Orientation error.
     */
    @Override
    public RVector3d getOrientationError() {
        return new RVector3d(getQuatErrorRRA(controllerID));
    }

    /**
     * Method that takes inputs of the desired pos, orientation & linear & angular velocities, linear acceleration and
     * returns the required joint torques as a double array.
     *
     * @param pdpp  Desired linear acceleration.
     * @param pdp   Desired linear velocity.
     * @param pd    Desired position.
     * @param wdp   Desired angular acceleration.
     * @param wd    Desired angular velocity.
     * @param quatd Desired orientation.
     * @return Required joint torques.
     */
    public double[] torqueCmd(double[] pdpp, double[] pdp, double[] pd, double[] wdp, double[] wd, double[] quatd) {
        // dof is sent only with the full-pose form. The arrays go to the native side as given, in
        // the layout the RVector3d overload builds: 3 entries each, and 4 for quatd.
        return torqueCmdRRA(controllerID, robotID, pdpp, pdp, pd, wdp, wd, quatd, dof);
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
        // New arrays are allocated on every call: five 3-vectors and one 4-element quaternion.
        double[] pdpp_ = new double[3];
        double[] pdp_ = new double[3];
        double[] pd_ = new double[3];
        double[] wdp_ = new double[3];
        double[] wd_ = new double[3];
        double[] quatd_ = new double[4];

        pdpp.get(pdpp_);
        pdp.get(pdp_);
        pd.get(pd_);
        wdp.get(wdp_);
        wd.get(wd_);
        // The quaternion is sent scalar part first, so an identity orientation becomes {1, 0, 0,
        // 0}.
        quatd_[0] = quatd.w;
        quatd_[1] = quatd.x;
        quatd_[2] = quatd.y;
        quatd_[3] = quatd.z;

        return new RVector(torqueCmdRRA(controllerID, robotID, pdpp_, pdp_, pd_, wdp_, wd_, quatd_, dof));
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
        double[] pdpp_ = new double[3];
        double[] pdp_ = new double[3];
        double[] pd_ = new double[3];

        pdpp.get(pdpp_);
        pdp.get(pdp_);
        pd.get(pd_);

        // The position-only native overload takes no dof and no orientation, so wdp, wd and quatd
        // have no counterpart here.
        return new RVector(torqueCmdRRA(controllerID, robotID, pdpp_, pdp_, pd_));
    }
}
