package javax.robotics.engine;

import java.util.HashMap;
import java.util.Map;

import javax.robotics.engine.controllers.JointController;
import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;

/**
 * Base of the robots and of the controllers. Every instance gets a unique ID; the robots are
 * registered by it, and each controller keeps here its own copy of its gains and state, found by
 * its ID.
 */
public class JRoboOp {
    /** the ID the next instance takes */
    private static short nextID = 0;

    /** the robots, by ID */
    private static final Map<Short, Robot> robots = new HashMap<Short, Robot>();

    /** the controllers' own gains and state, by controller ID */
    private static final Map<Short, Object> controllers = new HashMap<Short, Object>();

    /** step along qp of the central difference that gives Jdot qp */
    private static final double STEP = 1e-6;

    /** the size under which every impedance error counts as converged */
    private static final double CONVERGED = 1e-6;

    /** the unique ID of this instance */
    protected short ID;

    /**
     * Gives this instance the next free ID.
     */
    public JRoboOp() {
        // The class lock makes the read and the increment one step, so two instances built on
        // different threads never take the same ID.
        synchronized (JRoboOp.class) {
            ID = nextID++;
        }
    }

    /**
     * @return the ID of this instance
     */
    public short getID() {
        return ID;
    }

    /**
     * Registers a robot under its ID, so that the controllers built on it find it.
     *
     * @param robot the robot
     */
    protected static void registerRobot(Robot robot) {
        synchronized (robots) {
            // An ID registered again replaces the earlier robot.
            robots.put(robot.getID(), robot);
        }
    }

    /**
     * @param robotID ID of a registered robot
     * @return the robot
     */
    protected static Robot getRobot(short robotID) {
        synchronized (robots) {
            Robot robot = robots.get(robotID);
            if (robot == null)
                throw new IllegalArgumentException("No robot with ID " + robotID);
            return robot;
        }
    }

    /** Keeps a copy of the dof-long diagonal gains of a ProportionalDerivative controller. */
    protected static void createProportionalDerivative(short controllerID, short robotID, double[] Kp, double[] Kd) {
        // getRobot throws when the robot is not registered, and Joint throws when a gain is null
        // or not dof long, so nothing is stored then.
        put(controllerID, new Joint(getRobot(robotID).getDof(), Kp, Kd));
    }

    /** @return 0, or JointController.WRONG_SIZE (gain kept) when the gain is not dof long */
    protected static short setKpPD(short controllerID, short robotID, double[] Kp) {
        return setGain(controllerID, robotID, Kp, true);
    }

    /** @return 0, or JointController.WRONG_SIZE (gain kept) when the gain is not dof long */
    protected static short setKdPD(short controllerID, short robotID, double[] Kd) {
        return setGain(controllerID, robotID, Kd, false);
    }

    /** @return Kp*(qd - q) + Kd*(qpd - qp) */
    protected static double[] torqueCmdPD(short controllerID, short robotID, double[] qd, double[] qpd) {
        Robot robot = getRobot(robotID);
        // A zero feedforward leaves the plain PD law.
        return state(controllerID, Joint.class).law(robot, qd, qpd, new double[robot.getDof()]);
    }

    /** Keeps a copy of the dof-long diagonal gains of a PDGravityCompensation controller. */
    protected static void createPDGravityComp(short controllerID, short robotID, double[] Kp, double[] Kd) {
        createProportionalDerivative(controllerID, robotID, Kp, Kd);
    }

    /** @return 0, or JointController.WRONG_SIZE (gain kept) when the gain is not dof long */
    protected static short setKpPDG(short controllerID, short robotID, double[] Kp) {
        return setGain(controllerID, robotID, Kp, true);
    }

    /** @return 0, or JointController.WRONG_SIZE (gain kept) when the gain is not dof long */
    protected static short setKdPDG(short controllerID, short robotID, double[] Kd) {
        return setGain(controllerID, robotID, Kd, false);
    }

    /** @return Kp*(qd - q) - Kd*qp + g(q) */
    protected static double[] torqueCmdPDG(short controllerID, short robotID, double[] qd) {
        Robot robot = getRobot(robotID);
        // A zero qpd turns Kd*(qpd - qp) into -Kd*qp, and the gravity torque enters as the
        // feedforward.
        return state(controllerID, Joint.class).law(robot, qd, new double[robot.getDof()], gravity(robot));
    }

    /** Keeps a copy of the dof-long diagonal gains of a ComputedTorque controller. */
    protected static void createComputedTorqueMethod(short controllerID, short robotID, double[] Kp, double[] Kd) {
        createProportionalDerivative(controllerID, robotID, Kp, Kd);
    }

    /** @return 0, or JointController.WRONG_SIZE (gain kept) when the gain is not dof long */
    protected static short setKpCTM(short controllerID, short robotID, double[] Kp) {
        return setGain(controllerID, robotID, Kp, true);
    }

    /** @return 0, or JointController.WRONG_SIZE (gain kept) when the gain is not dof long */
    protected static short setKdCTM(short controllerID, short robotID, double[] Kd) {
        return setGain(controllerID, robotID, Kd, false);
    }

    /** @return torque(q, qp, qppd + Kd*(qpd - qp) + Kp*(qd - q)) */
    protected static double[] torqueCmdCTM(short controllerID, short robotID, double[] qd, double[] qpd,
                                           double[] qppd) {
        Robot robot = getRobot(robotID);
        // The PD law's output is used as the joint acceleration of the inverse dynamics, not as a
        // torque.
        return torque(robot, state(controllerID, Joint.class).law(robot, qd, qpd, qppd));
    }

    /**
     * Keeps a copy of the gains of a RobustControl.
     *
     * @param B the 2dof x dof input matrix, row-major
     * @param Q the 2dof x 2dof matrix P of the Lyapunov function, row-major
     */
    protected static void createRobustControl(short controllerID, short robotID, double[] Kp, double[] Kd,
                                              double[] B, double[] Q, double rho, double eps) {
        put(controllerID, new Robust(getRobot(robotID).getDof(), Kp, Kd, B, Q, rho, eps));
    }

    /** @return 0, or JointController.WRONG_SIZE (gain kept) when the gain is not dof long */
    protected static short setKpRC(short controllerID, short robotID, double[] Kp) {
        return setGain(controllerID, robotID, Kp, true);
    }

    /** @return 0, or JointController.WRONG_SIZE (gain kept) when the gain is not dof long */
    protected static short setKdRC(short controllerID, short robotID, double[] Kd) {
        return setGain(controllerID, robotID, Kd, false);
    }

    /** @return torque(q, qp, qppd + Kd*(qpd - qp) + Kp*(qd - q) + w), w = rho z / max(|z|, eps), z = B' P e */
    protected static double[] torqueCmdRC(short controllerID, short robotID, double[] qd, double[] qpd,
                                          double[] qppd) {
        Robot robot = getRobot(robotID);
        Robust c = state(controllerID, Robust.class);
        // a already holds qppd + Kd*(qpd - qp) + Kp*(qd - q); only w is added below.
        double[] a = c.law(robot, qd, qpd, qppd), q = array(robot.getQ()), qp = array(robot.getQp());
        int n = q.length;
        // Positions first, then velocities: e is 2n long to match the 2n columns of P.
        double[] e = new double[2 * n];
        for (int i = 0; i < n; i++) {
            e[i] = qd[i] - q[i];
            e[n + i] = qpd[i] - qp[i];
        }
        // P e is 2n long, and B' maps it back to n joint terms.
        double[] z = mulT(c.B, n, mul(c.P, 2 * n, e));
        // eps caps the gain near z = 0. With rho = 2 and eps = 0.1, |z| = 0.05 gives scale 20 and
        // |w| = 1, while |z| = 1 gives scale 2 and |w| = rho = 2.
        double scale = c.rho / Math.max(norm(z), c.eps);
        for (int i = 0; i < n; i++)
            a[i] += scale * z[i];
        return torque(robot, a);
    }

    /** Keeps the gains of a GravityCompensation controller. */
    protected static void createGravityCompensation(short controllerID, short robotID, double Kdp, double Kpp,
                                                    double Kdo, double Kpo) {
        // Called only so that an unregistered robot throws before any gains are stored.
        getRobot(robotID);
        put(controllerID, new EndEff(Kdp, Kpp, Kdo, Kpo));
    }

    /** @return J' [Kpp ep - Kdp pp; Kpo eo - Kdo w] + g(q) */
    protected static double[] torqueCmdGCOMP(short controllerID, short robotID, double[] pd, double[] quatd,
                                             short dof) {
        // Both checks throw IllegalArgumentException before any error is stored.
        return gravityCompensation(controllerID, checkDof(robotID, dof), pd, check(quatd, 4));
    }

    /** @return Jp' (Kpp ep - Kdp pp) + g(q) */
    protected static double[] torqueCmdGCOMP(short controllerID, short robotID, double[] pd) {
        // A null quatd selects the position-only law.
        return gravityCompensation(controllerID, getRobot(robotID), pd, null);
    }

    /** @return the position error pd - p of the last command */
    protected static double[] getPosErrorGCOMP(short controllerID) {
        // A copy, so the caller cannot change the stored error.
        return state(controllerID, EndEff.class).ep.clone();
    }

    /** @return the orientation error eo of the last command */
    protected static double[] getQuatErrorGCOMP(short controllerID) {
        return state(controllerID, EndEff.class).eo.clone();
    }

    /** Keeps the gains of a ResolvedRateAcceleration controller. */
    protected static void createResolveRateAcceleration(short controllerID, short robotID, double Kdp, double Kpp,
                                                        double Kdo, double Kpo) {
        createGravityCompensation(controllerID, robotID, Kdp, Kpp, Kdo, Kpo);
    }

    /** @return torque(q, qp, pinv(J) ([ap; ao] - Jdot qp)) */
    protected static double[] torqueCmdRRA(short controllerID, short robotID, double[] pdpp, double[] pdp,
                                           double[] pd, double[] wdp, double[] wd, double[] quatd, short dof) {
        return resolvedRate(controllerID, checkDof(robotID, dof), pdpp, pdp, pd, check(wdp, 3), check(wd, 3),
                check(quatd, 4));
    }

    /** @return torque(q, qp, pinv(Jp) (ap - Jpdot qp)) */
    protected static double[] torqueCmdRRA(short controllerID, short robotID, double[] pdpp, double[] pdp,
                                           double[] pd) {
        return resolvedRate(controllerID, getRobot(robotID), pdpp, pdp, pd, null, null, null);
    }

    /** @return the position error pd - p of the last command */
    protected static double[] getPosErrorRRA(short controllerID) {
        return state(controllerID, EndEff.class).ep.clone();
    }

    /** @return the orientation error eo of the last command */
    protected static double[] getQuatErrorRRA(short controllerID) {
        return state(controllerID, EndEff.class).eo.clone();
    }

    /** Keeps a copy of the 3-element diagonal gains of an ImpedanceControl. */
    protected static void createImpedance(short controllerID, short robotID, double[] Mp, double[] Dp,
                                          double[] Kp, double[] Km, double[] Mo, double[] Do, double[] Ko) {
        getRobot(robotID);
        put(controllerID, new Impedance(Mp, Dp, Kp, Km, Mo, Do, Ko));
    }

    /**
     * Moves the compliant frame one step of dt.
     *
     * @return 0, or -1 when an array has the wrong size
     */
    protected static short impedanceControl(short controllerID, short robotID, double[] pdpp, double[] pdp,
                                            double[] pd, double[] wdp, double[] wd, double[] qd, double[] f,
                                            double[] n, double dt) {
        getRobot(robotID);
        Impedance c = state(controllerID, Impedance.class);
        // The code is stored so that getError returns it. A -1 leaves the compliant frame
        // unchanged.
        return c.error = c.step(pdpp, pdp, pd, wdp, wd, qd, f, n, dt);
    }

    /** @return whether the compliant frame reached the desired one at the last call */
    protected static boolean getConverge(short controllerID) {
        return state(controllerID, Impedance.class).converge;
    }

    /** @return the code the last call of impedanceControl returned */
    protected static short getError(short controllerID) {
        return state(controllerID, Impedance.class).error;
    }

    private static void put(short controllerID, Object state) {
        synchronized (controllers) {
            controllers.put(controllerID, state);
        }
    }

    private static <T> T state(short controllerID, Class<T> kind) {
        synchronized (controllers) {
            Object state = controllers.get(controllerID);
            // isInstance is false on null, so an unknown ID and a controller of another kind both
            // throw. Robust extends Joint, so the Joint lookups also accept robust controllers.
            if (!kind.isInstance(state))
                throw new IllegalArgumentException("No " + kind.getSimpleName() + " controller with ID "
                        + controllerID);
            return kind.cast(state);
        }
    }

    private static short setGain(short controllerID, short robotID, double[] k, boolean proportional) {
        Joint c = state(controllerID, Joint.class);
        // The size is checked before anything is assigned, so a wrong-size gain leaves the old
        // gain in place.
        double[] copy = gain(k, getRobot(robotID).getDof());
        if (copy == null)
            return JointController.WRONG_SIZE;
        if (proportional)
            c.kp = copy;
        else
            c.kd = copy;
        return 0;
    }

    /** @return a copy of k, or null when it is not n long */
    private static double[] gain(double[] k, int n) {
        // A null gain and a wrong length both give null.
        return k != null && k.length == n ? k.clone() : null;
    }

    private static double[] check(double[] a, int n) {
        if (a == null || a.length != n)
            throw new IllegalArgumentException("Expected an array of " + n + " elements");
        return a;
    }

    private static Robot checkDof(short robotID, short dof) {
        Robot robot = getRobot(robotID);
        if (robot.getDof() != dof)
            throw new IllegalArgumentException("The robot has " + robot.getDof() + " joints, not " + dof);
        return robot;
    }

    private static double[] array(RVector v) {
        double[] a = new double[v.getSize()];
        v.get(a);
        return a;
    }

    /** @return torque(q, qp, a) at the robot's state */
    private static double[] torque(Robot robot, double[] a) {
        return array(robot.torque(robot.getQ(), robot.getQp(), new RVector(a)));
    }

    /** @return g(q) at the robot's state */
    private static double[] gravity(Robot robot) {
        int n = robot.getDof();
        // With zero velocity and zero acceleration, only the gravity term of the inverse dynamics
        // remains.
        return array(robot.torque(robot.getQ(), new RVector(n), new RVector(n)));
    }

    /** @return the first rows rows of A times x */
    private static double[] mul(Matrix A, int rows, double[] x) {
        // The column count comes from x.length. mul(J, 6, v) takes all six rows.
        double[] y = new double[rows];
        for (int i = 0; i < rows; i++)
            for (int j = 0; j < x.length; j++)
                y[i] += A.getElement(i, j) * x[j];
        return y;
    }

    /** @return the transpose of the first x.length rows of A times x */
    private static double[] mulT(Matrix A, int cols, double[] x) {
        // Only the first x.length rows of A are read. With a 3-long x, only the position rows of J
        // are used.
        double[] y = new double[cols];
        for (int i = 0; i < x.length; i++)
            for (int j = 0; j < cols; j++)
                y[j] += A.getElement(i, j) * x[i];
        return y;
    }

    private static double norm(double[] v) {
        double s = 0;
        for (double x : v)
            s += x * x;
        return Math.sqrt(s);
    }

    /**
     * Orientation error of the current quaternion qe from the desired qd, both {w, x, y, z}: the
     * vector part of qd qe^-1, qe taken in the hemisphere of qd.
     */
    private static double[] orientationError(double[] qd, double[] qe) {
        // s = -1 has the same effect as negating qe. q and -q are one rotation, so this takes the
        // shorter way.
        double s = qd[0] * qe[0] + qd[1] * qe[1] + qd[2] * qe[2] + qd[3] * qe[3] < 0 ? -1 : 1;
        double[] eo = new double[3];
        for (int i = 0; i < 3; i++) {
            // j and k are the two vector indices after i, cyclically: i = 0 gives 2, 3; i = 1
            // gives 3, 1; i = 2 gives 1, 2. The result is wqe*ed - wqd*ee - ed x ee, the same
            // error as in CLIK.
            int j = 1 + (i + 1) % 3, k = 1 + (i + 2) % 3;
            eo[i] = s * (qe[0] * qd[1 + i] - qd[0] * qe[1 + i] - qd[j] * qe[k] + qd[k] * qe[j]);
        }
        return eo;
    }

    /** @return Jdot qp at the robot's state, by a central difference of J along qp */
    private static double[] jacobianDotQp(Robot robot) {
        RVector q = robot.getQ(), qp = robot.getQp();
        double[] v = array(qp), r = new double[6];
        try {
            // s = -1 and then +1 give (J(q + h qp) - J(q - h qp)) qp / 2h with h = STEP. This
            // approximates Jdot qp, because dJ/dt = (dJ/dq) qp.
            for (int s = -1; s <= 1; s += 2) {
                RVector qs = new RVector(qp);
                qs.scale(s * STEP);
                qs.add(q);
                robot.setQ(qs);
                double[] Jv = mul(robot.jacobian(), 6, v);
                for (int i = 0; i < 6; i++)
                    r[i] += s * Jv[i] / (2 * STEP);
            }
        } finally {
            // The robot's state was moved to compute J. The finally block restores q even when
            // jacobian throws.
            robot.setQ(q);
        }
        return r;
    }

    /** quatd null: the position-only law */
    private static double[] gravityCompensation(short controllerID, Robot robot, double[] pd, double[] quatd) {
        EndEff c = state(controllerID, EndEff.class);
        Pose x = c.errors(robot, pd, quatd);
        // The position-only law uses 3 rows of f, so mulT reads only the position rows of J.
        double[] f = new double[quatd == null ? 3 : 6];
        for (int i = 0; i < f.length; i++)
            f[i] = i < 3 ? c.kpp * c.ep[i] - c.kdp * x.v[i] : c.kpo * c.eo[i - 3] - c.kdo * x.v[i];
        double[] tau = mulT(x.J, robot.getDof(), f), g = gravity(robot);
        for (int i = 0; i < tau.length; i++)
            tau[i] += g[i];
        return tau;
    }

    /** quatd null: the position-only law, wdp and wd unused */
    private static double[] resolvedRate(short controllerID, Robot robot, double[] pdpp, double[] pdp, double[] pd,
                                         double[] wdp, double[] wd, double[] quatd) {
        EndEff c = state(controllerID, EndEff.class);
        // wdp and wd are checked by the caller, and only for the full law, where they are read.
        check(pdpp, 3);
        check(pdp, 3);
        Pose x = c.errors(robot, pd, quatd);
        int m = quatd == null ? 3 : 6, n = robot.getDof();
        // jdqp is always 6 long. The position-only law reads its first 3 entries.
        double[] a = new double[m], jdqp = jacobianDotQp(robot);
        for (int i = 0; i < m; i++)
            a[i] = (i < 3 ? pdpp[i] + c.kdp * (pdp[i] - x.v[i]) + c.kpp * c.ep[i]
                    : wdp[i - 3] + c.kdo * (wd[i - 3] - x.v[i]) + c.kpo * c.eo[i - 3]) - jdqp[i];
        Matrix J = x.J;
        // The position-only law inverts only the 3 position rows of J.
        if (m == 3) {
            J = new Matrix(3, n);
            x.J.getSubMatrix(0, 2, 0, n - 1, J);
        }
        // The pseudoinverse is n x m, so all n rows give the joint acceleration.
        return torque(robot, mul(J.pseudoInverse(), n, a));
    }

    /** Gains of a joint controller. */
    private static class Joint {
        double[] kp, kd;

        Joint(int n, double[] Kp, double[] Kd) {
            kp = gain(Kp, n);
            kd = gain(Kd, n);
            if (kp == null || kd == null)
                throw new IllegalArgumentException("The gains must have " + n + " elements");
        }

        /** @return ff + Kp*(qd - q) + Kd*(qpd - qp) at the robot's state */
        double[] law(Robot robot, double[] qd, double[] qpd, double[] ff) {
            // ff is cloned, so the caller's array is never changed. check throws unless ff is dof
            // long.
            double[] q = array(robot.getQ()), qp = array(robot.getQp()), a = check(ff, q.length).clone();
            check(qd, q.length);
            check(qpd, q.length);
            for (int i = 0; i < q.length; i++)
                a[i] += kp[i] * (qd[i] - q[i]) + kd[i] * (qpd[i] - qp[i]);
            return a;
        }
    }

    /** Gains of a robust controller. */
    private static final class Robust extends Joint {
        final Matrix B, P;
        final double rho, eps;

        Robust(int n, double[] Kp, double[] Kd, double[] B, double[] P, double rho, double eps) {
            super(n, Kp, Kd);
            // check throws unless B has 2n*n elements and P has 4n*n elements. For n = 6, that is
            // 72 and 144.
            this.B = new Matrix(2 * n, n, check(B, 2 * n * n));
            this.P = new Matrix(2 * n, check(P, 4 * n * n));
            this.rho = rho;
            this.eps = eps;
        }
    }

    /** End-effector position, orientation {w, x, y, z}, Jacobian and velocity J qp of a robot. */
    private static final class Pose {
        final double[] p, quat, v;
        final Matrix J;

        Pose(Robot robot) {
            RMatrix4d T = robot.kine();
            Quaternion qe = new Quaternion();
            qe.set(T);
            // The translation column of the homogeneous transform.
            p = new double[] {T.m03, T.m13, T.m23};
            quat = new double[] {qe.w, qe.x, qe.y, qe.z};
            J = robot.jacobian();
            // Six rows: linear velocity, then angular velocity.
            v = mul(J, 6, array(robot.getQp()));
        }
    }

    /** Gains and last errors of an end-effector controller. */
    private static final class EndEff {
        final double kdp, kpp, kdo, kpo;
        double[] ep = new double[3], eo = new double[3];

        EndEff(double kdp, double kpp, double kdo, double kpo) {
            this.kdp = kdp;
            this.kpp = kpp;
            this.kdo = kdo;
            this.kpo = kpo;
        }

        /** Stores ep and eo (zero when quatd is null) at the robot's state. */
        Pose errors(Robot robot, double[] pd, double[] quatd) {
            check(pd, 3);
            Pose x = new Pose(robot);
            // eo gets a new array on each call, while ep is written in place. A null quatd gives a
            // zero eo.
            eo = quatd == null ? new double[3] : orientationError(check(quatd, 4), x.quat);
            for (int i = 0; i < 3; i++)
                ep[i] = pd[i] - x.p[i];
            return x;
        }
    }

    /** Gains and compliant frame of an impedance controller. */
    private static final class Impedance {
        final double[] mp, dp, kp, km, mo, dO, ko;
        double[] pc, pcp, qc, wc;
        boolean converge;
        short error;

        /**
         * Takes exactly seven 3-element arrays in the order of the fields. Each is replaced by a
         * clone, so later changes by the caller do not reach the gains.
         */
        Impedance(double[]... gains) {
            for (int i = 0; i < gains.length; i++)
                gains[i] = check(gains[i], 3).clone();
            mp = gains[0];
            dp = gains[1];
            kp = gains[2];
            km = gains[3];
            mo = gains[4];
            dO = gains[5];
            ko = gains[6];
        }

        short step(double[] pdpp, double[] pdp, double[] pd, double[] wdp, double[] wd, double[] qd, double[] f,
                   double[] n, double dt) {
            // All sizes are checked before any state changes, so a -1 leaves the compliant frame
            // as it was.
            for (double[] a : new double[][] {pdpp, pdp, pd, wdp, wd, f, n})
                if (a == null || a.length != 3)
                    return -1;
            if (qd == null || qd.length != 4)
                return -1;
            // The first valid call starts the compliant frame on the desired one, so every error
            // starts at zero.
            if (pc == null) {
                pc = pd.clone();
                pcp = pdp.clone();
                qc = qd.clone();
                wc = wd.clone();
            }
            double[][] d = errors(pd, pdp, qd, wd);
            for (int i = 0; i < 3; i++) {
                pcp[i] += dt * (pdpp[i] + (f[i] - dp[i] * d[1][i] - kp[i] * d[0][i] - km[i] * d[2][i]) / mp[i]);
                wc[i] += dt * (wdp[i] + (n[i] - dO[i] * d[3][i] - ko[i] * d[2][i] - km[i] * d[0][i]) / mo[i]);
                // pcp was already updated above, so the position integrates the new velocity.
                pc[i] += dt * pcp[i];
            }
            // The rotation over one step has angle |wc| dt about the axis wc/|wc|.
            double w = norm(wc), angle = w * dt;
            // A zero wc skips the update, avoiding 0/0 in s.
            if (angle > 0) {
                // Dividing by w normalizes the axis, so r has unit length.
                double s = Math.sin(angle / 2) / w;
                // The Quaternion constructor takes w last, while the arrays hold w first.
                Quaternion r = new Quaternion(s * wc[0], s * wc[1], s * wc[2], Math.cos(angle / 2)),
                        c = new Quaternion(qc[1], qc[2], qc[3], qc[0]);
                c.mul(r, c);
                // Renormalizing keeps qc a unit quaternion as rounding errors add up step after
                // step.
                c.normalize();
                qc = new double[] {c.w, c.x, c.y, c.z};
            }
            // Convergence is judged on the frame after the step: all four errors must be under
            // CONVERGED in norm.
            converge = true;
            for (double[] e : errors(pd, pdp, qd, wd))
                converge &= norm(e) < CONVERGED;
            return 0;
        }

        /** @return dp, dv, e and dw of the compliant frame from the desired one */
        private double[][] errors(double[] pd, double[] pdp, double[] qd, double[] wd) {
            double[][] d = new double[4][3];
            for (int i = 0; i < 3; i++) {
                d[0][i] = pc[i] - pd[i];
                d[1][i] = pcp[i] - pdp[i];
                d[3][i] = wc[i] - wd[i];
            }
            // Here qc stands in the desired slot of orientationError.
            d[2] = orientationError(qc, qd);
            return d;
        }
    }
}
