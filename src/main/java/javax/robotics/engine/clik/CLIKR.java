package javax.robotics.engine.clik;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.vecmath.GVector;

/**
 * Closed-loop inverse kinematics of the first spaceDim coordinates of the end effector's
 * position: each step sets the joint velocity qp = pinv(Jm) (ds + K e), Jm the first spaceDim
 * rows of the Jacobian and e the position error, optionally adding a joint velocity projected in
 * the null space of Jm, and integrates it over one sample into the joint position and the
 * robot's state.
 */
public class CLIKR extends ClikEngine {

    /** the position gain */
    private final double K;
    /** the number of position coordinates controlled */
    private final int spaceDim;

    /**
     * Creates the engine at the robot's current joint position.
     *
     * @param robot      the robot
     * @param K          the position gain
     * @param sampleTime the sample time in seconds
     * @param spaceDim   the number of position coordinates controlled, 1 to 3
     */
    public CLIKR(Robot robot, double K, double sampleTime, int spaceDim) {
        super(robot, sampleTime);
        this.K = K;
        this.spaceDim = spaceDim;
    }

    /**
     * Computes one step towards the desired position and moves the robot there.
     *
     * @param s  the desired position, spaceDim coordinates
     * @param ds the desired velocity, spaceDim coordinates
     */
    public void step(RVector s, RVector ds) {
        step(s, ds, null);
    }

    /**
     * Computes one step towards the desired position, adding the constraint's joint velocity in
     * the null space of the task, and moves the robot there.
     *
     * @param s          the desired position, spaceDim coordinates
     * @param ds         the desired velocity, spaceDim coordinates
     * @param constraint the joint velocity to project, or null for none
     */
    public void step(RVector s, RVector ds, ConstraintVelocity constraint) {
        RMatrix4d T = robot.kine();
        // Coordinates past spaceDim take the current position, so their error is zero. Only the
        // first spaceDim elements of s are read.
        double[] pd = {T.m03, T.m13, T.m23};
        for (int i = 0; i < spaceDim; i++)
            pd[i] = s.getElement(i);
        setPositionError(T, new RVector3d(pd));
        // Entries of e past spaceDim are zero and not used.
        double[] e = {positionError.x, positionError.y, positionError.z};
        GVector v = new GVector(spaceDim);
        for (int i = 0; i < spaceDim; i++)
            v.setElement(i, ds.getElement(i) + K * e[i]);

        int n = q.getSize();
        Matrix Jm = new Matrix(spaceDim, n);
        // Only the first spaceDim position rows of the Jacobian are used.
        robot.jacobian().getSubMatrix(0, spaceDim - 1, 0, n - 1, Jm);
        Matrix pinv = Jm.pseudoInverse();
        qp.mul(pinv, v);
        if (constraint != null) {
            // projector - pinv*Jm is I - pinv(Jm) Jm. Motion through it leaves Jm qp, and so the
            // task velocity, unchanged.
            Matrix projector = new Matrix(n);
            Matrix P = new Matrix(n, n);
            P.mul(pinv, Jm);
            projector.sub(P);
            GVector nullMotion = new GVector(n);
            // The constraint is evaluated at q before this step's integration.
            nullMotion.mul(projector, constraint.velocity(q));
            qp.add(nullMotion);
        }
        integrate();
    }

    /**
     * Returns the number of position coordinates controlled.
     *
     * @return spaceDim, 1 to 3
     */
    public int getCartesianSpaceDim() {
        return spaceDim;
    }
}
