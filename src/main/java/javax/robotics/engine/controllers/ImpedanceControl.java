/*
 * Builds an impedance controller for one robot through inherited JRoboOp calls, then drives it
 * with control and reads its status with getConverge and getError; every call passes the stored
 * controller and robot IDs.
 */
package javax.robotics.engine.controllers;

import javax.robotics.engine.JRoboOp;
import javax.robotics.engine.robots.Robot;

public class ImpedanceControl extends JRoboOp {

    private short robotID;
    /**
     * Copied from the inherited ID when the object is created, and used to pick this controller in
     * every later call.
     */
    private short controllerID = ID;

    public ImpedanceControl(Robot robot, double[] Mp, double[] Dp, double[] Kp, double[] Km, double[] Mo,
                            double[] Do, double[] Ko) {
        robotID = robot.getID();
        createImpedance(controllerID, robotID, Mp, Dp, Kp, Km, Mo, Do, Ko);
    }

    @Override
    public final short getID() {
        return controllerID;
    }

    public final boolean getConverge() {
        return getConverge(controllerID);
    }

    public short getError() {
        return getError(controllerID);
    }

    public short getRobotID() {
        return robotID;
    }

    /**
     * Forwards all arrays and dt unchanged, returning impedanceControl's short code.
     */
    public short control(double[] pdpp, double[] pdp, double[] pd, double[] wdp, double[] wd, double[] qd,
                         double[] f, double[] n, double dt) {
        return impedanceControl(controllerID, robotID, pdpp, pdp, pd, wdp, wd, qd, f, n, dt);
    }
}
