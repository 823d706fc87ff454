package javax.robotics.engine.robots;

import javax.robotics.engine.JRoboOp;
import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.robotics.xml.XmlRobot;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

/**
 * A serial robot described by standard Denavit-Hartenberg parameters: joint i moves the frame
 * i - 1 to the frame i by Rot(z, theta) Trans(z, d) Trans(x, a) Rot(x, alpha), a revolute joint
 * adding its variable to theta and a prismatic one to d. It holds the joint limits, the dynamics
 * of each link (mass, centre of mass and principal inertias in its link frame) and the state
 * (q, qp), and gives the kinematics, the geometric Jacobian, a numeric inverse kinematics and the
 * Newton-Euler dynamics with gravity (0, 0, -9.81) in the base frame.
 * <p>
 * The state is guarded by the robot's lock, so simulation, controller and GUI threads may share
 * a robot.
 */
public class Robot extends JRoboOp {

    /** gravity acceleration, along -z of the base frame */
    private static final double GRAVITY = 9.81;

    /** bound of the inverse kinematics iterations */
    private static final int IK_ITERATIONS = 300;

    /** norm of the pose error at which the inverse kinematics stops */
    private static final double IK_TOLERANCE = 1e-10;

    /** largest joint change of one inverse kinematics step */
    private static final double IK_MAX_STEP = 0.5;

    /** singular value under which the inverse kinematics step is damped */
    private static final double IK_EPS = 0.01;

    /** largest damping of the inverse kinematics step */
    private static final double IK_LAMBDA_MAX = 0.1;

    private final XmlRobot conf;
    private final int dof;
    private final boolean[] prismatic;
    private final double[] theta;
    private final double[] d;
    private final double[] a;
    private final double[] alpha;
    private final RVector qMin;
    private final RVector qMax;
    private final double[] mass;
    private final Vector3d[] centerOfMass;
    private final Matrix3d[] inertia;

    /**
     * q and qp are only read or written under the robot's lock; every other field is fixed once
     * the constructor ends.
     */
    private final RVector q;
    private final RVector qp;

    /**
     * Builds the robot from its description and registers it by its ID. The state starts at the
     * description's q, with zero velocities.
     *
     * @param conf the robot description
     */
    public Robot(XmlRobot conf) {
        registerRobot(this);
        this.conf = conf;
        dof = conf.getDof();
        // A copy, so the joint types stay as built whatever is later done to the description's
        // array.
        prismatic = conf.getPrismatic().clone();
        theta = new double[dof];
        d = new double[dof];
        a = new double[dof];
        alpha = new double[dof];
        mass = new double[dof];
        conf.getTheta().get(theta);
        conf.getD().get(d);
        conf.getA().get(a);
        conf.getAlpha().get(alpha);
        conf.getMass().get(mass);
        qMin = new RVector(conf.getQMin());
        qMax = new RVector(conf.getQMax());
        centerOfMass = new Vector3d[dof];
        inertia = new Matrix3d[dof];
        for (int i = 0; i < dof; i++) {
            centerOfMass[i] = new Vector3d(conf.getCenterOfMass()[i]);
            RVector3d I = conf.getInertia()[i];
            // Only principal inertias are given, so the link-frame inertia tensor is diagonal,
            // with no products of inertia.
            inertia[i] = new Matrix3d(I.x, 0, 0, 0, I.y, 0, 0, 0, I.z);
        }
        q = new RVector(conf.getQ());
        qp = new RVector(dof);
    }

    /**
     * @return the number of joints
     */
    public int getDof() {
        return dof;
    }

    /**
     * @return a copy of the joint positions
     */
    public synchronized RVector getQ() {
        // A copy, so callers cannot change the state without the lock.
        return new RVector(q);
    }

    /**
     * @return a copy of the joint velocities
     */
    public synchronized RVector getQp() {
        return new RVector(qp);
    }

    /**
     * @param q the new joint positions (dof values)
     */
    public synchronized void setQ(RVector q) {
        checkSize(q);
        this.q.set(q);
    }

    /**
     * @param qp the new joint velocities (dof values)
     */
    public synchronized void setQp(RVector qp) {
        checkSize(qp);
        this.qp.set(qp);
    }

    /**
     * @return a copy of the lower joint limits
     */
    public RVector getQMin() {
        return new RVector(qMin);
    }

    /**
     * @return a copy of the upper joint limits
     */
    public RVector getQMax() {
        return new RVector(qMax);
    }

    /**
     * @return the end effector frame in the base frame, at the current q
     */
    public RMatrix4d kine() {
        // frames() returns dof + 1 frames, and the last one is the end effector.
        return new RMatrix4d(frames(state(q))[dof]);
    }

    /**
     * @return the 6 x dof geometric Jacobian at the current q, in the base frame, linear velocity
     * rows first
     */
    public Matrix jacobian() {
        return jacobian(frames(state(q)));
    }

    /**
     * Solves the inverse kinematics numerically: damped least-squares steps on the position and
     * orientation error, starting from the current q. The robot's state is left alone.
     *
     * @param T the wanted end effector frame, in the base frame
     * @return joint positions that put the end effector at T, or null if the iteration does not
     * reach T within its bound
     */
    public RVector invKine(RMatrix4d T) {
        // state() copies q under the lock, so the iteration moves its own array and never the
        // robot's q.
        double[] x = state(q);
        Vector3d pd = new Vector3d(T.m03, T.m13, T.m23);
        Matrix3d Rd = new Matrix3d();
        T.getRotationScale(Rd);
        RVector e = new RVector(6);
        RVector dx = new RVector(dof);
        for (int k = 0; k < IK_ITERATIONS; k++) {
            Matrix4d[] F = frames(x);
            poseError(F[dof], pd, Rd, e);
            // The norm mixes position and angle errors, so 1e-10 applies to metres and radians
            // alike.
            if (e.norm() < IK_TOLERANCE)
                return new RVector(x);
            // The damped inverse keeps dx bounded where J nears a singularity.
            dx.mul(jacobian(F).inverse(IK_EPS, IK_LAMBDA_MAX), e);
            double step = 0;
            for (int i = 0; i < dof; i++)
                step = Math.max(step, Math.abs(dx.getElement(i)));
            // The step is shrunk as a whole, so its direction is kept: a largest |dx| of 2 gives
            // scale 0.25, and every joint moves by a quarter of its dx.
            double scale = step > IK_MAX_STEP ? IK_MAX_STEP / step : 1;
            for (int i = 0; i < dof; i++)
                x[i] += scale * dx.getElement(i);
        }
        return null;
    }

    /**
     * Inverse dynamics by the recursive Newton-Euler method, with gravity (0, 0, -9.81) in the base
     * frame.
     *
     * @param q joint positions
     * @param qp joint velocities
     * @param qpp joint accelerations
     * @return the joint torques (forces for prismatic joints)
     */
    public RVector torque(RVector q, RVector qp, RVector qpp) {
        return new RVector(newtonEuler(state(q), state(qp), state(qpp), GRAVITY));
    }

    /**
     * Forward dynamics: qpp = M(q)^-1 (tau - torque(q, qp, 0) - J' [Fext; Next]), with M built
     * column by column from Newton-Euler at zero velocity and without gravity. It also makes
     * (q, qp) the robot's state.
     *
     * @param q joint positions
     * @param qp joint velocities
     * @param tau joint torques
     * @param Fext force the end effector exerts on the environment, in the base frame
     * @param Next moment the end effector exerts on the environment, in the base frame
     * @return the joint accelerations
     */
    public RVector acceleration(RVector q, RVector qp, RVector tau, RVector3d Fext, RVector3d Next) {
        // Both values are set in one locked block so other threads see q and qp change together;
        // the lock is reentrant, so the nested setQ and setQp calls do not block.
        synchronized (this) {
            setQ(q);
            setQp(qp);
        }
        double[] x = state(q);
        double[] zero = new double[dof];
        // With zero acceleration, Newton-Euler gives h, the centrifugal, Coriolis and gravity
        // torques.
        double[] h = newtonEuler(x, state(qp), zero, GRAVITY);
        Matrix M = new Matrix(dof, dof);
        for (int j = 0; j < dof; j++) {
            double[] unit = new double[dof];
            unit[j] = 1;
            // Column j of M is the torque for a unit acceleration of joint j alone, at zero
            // velocity and without gravity.
            M.setColumn(j, newtonEuler(x, zero, unit, 0));
        }
        Matrix J = jacobian(frames(x));
        double[] wrench = { Fext.x, Fext.y, Fext.z, Next.x, Next.y, Next.z };
        RVector rhs = new RVector(dof);
        for (int i = 0; i < dof; i++) {
            double value = tau.getElement(i) - h[i];
            for (int k = 0; k < 6; k++)
                value -= J.getElement(k, i) * wrench[k];
            rhs.setElement(i, value);
        }
        RVector qpp = new RVector(dof);
        qpp.mul(M.inverse(), rhs);
        return qpp;
    }

    /**
     * @return the description the robot was built from
     */
    public XmlRobot getRobotConfiguration() {
        return conf;
    }

    /**
     * The Denavit-Hartenberg transform of a joint.
     *
     * @param i joint index, from 0
     * @param qi joint value
     * @return the frame i + 1 in the frame i
     */
    protected Matrix4d link(int i, double qi) {
        // A revolute joint adds qi to theta and a prismatic joint adds it to d, as the class
        // comment states.
        double th = prismatic[i] ? theta[i] : theta[i] + qi;
        double di = prismatic[i] ? d[i] + qi : d[i];
        double ct = Math.cos(th), st = Math.sin(th);
        double ca = Math.cos(alpha[i]), sa = Math.sin(alpha[i]);
        return new Matrix4d(ct, -st * ca, st * sa, a[i] * ct,
                st, ct * ca, -ct * sa, a[i] * st,
                0, sa, ca, di,
                0, 0, 0, 1);
    }

    private void checkSize(RVector v) {
        if (v.getSize() != dof)
            throw new IllegalArgumentException("Expected " + dof + " values, got " + v.getSize());
    }

    private double[] state(RVector v) {
        double[] x = new double[dof];
        // The lock keeps v from being read half-written when it is shared with a setter, and the
        // size check is done inside the same lock.
        synchronized (this) {
            checkSize(v);
            v.get(x);
        }
        return x;
    }

    /** the frames 0 (base) to dof (end effector) in the base frame */
    private Matrix4d[] frames(double[] x) {
        Matrix4d[] F = new Matrix4d[dof + 1];
        F[0] = new Matrix4d();
        F[0].setIdentity();
        for (int i = 0; i < dof; i++) {
            F[i + 1] = new Matrix4d(F[i]);
            // Right multiplication chains the frames: F[i + 1] = F[i] A_i.
            F[i + 1].mul(link(i, x[i]));
        }
        return F;
    }

    private Matrix jacobian(Matrix4d[] F) {
        Matrix J = new Matrix(6, dof);
        Vector3d pe = origin(F[dof]);
        for (int i = 0; i < dof; i++) {
            // Joint i moves about or along the z axis of frame i, which is F[i] with indices from
            // 0.
            Vector3d z = axis(F[i]);
            if (prismatic[i]) {
                // A prismatic column has linear part z and angular part zero; a revolute column
                // has z x (pe - p_i) and z.
                setColumn(J, i, z, new Vector3d());
            } else {
                Vector3d r = new Vector3d();
                r.sub(pe, origin(F[i]));
                Vector3d v = new Vector3d();
                v.cross(z, r);
                setColumn(J, i, v, z);
            }
        }
        return J;
    }

    private static void setColumn(Matrix J, int col, Vector3d v, Vector3d w) {
        J.setColumn(col, new double[] { v.x, v.y, v.z, w.x, w.y, w.z });
    }

    private static Vector3d origin(Matrix4d F) {
        return new Vector3d(F.m03, F.m13, F.m23);
    }

    private static Vector3d axis(Matrix4d F) {
        return new Vector3d(F.m02, F.m12, F.m22);
    }

    /**
     * The error from the end effector frame F to (pd, Rd): position difference, then the rotation
     * from F to Rd as angle times axis, both in the base frame.
     */
    private static void poseError(Matrix4d F, Vector3d pd, Matrix3d Rd, RVector e) {
        Matrix3d R = new Matrix3d();
        F.getRotationScale(R);
        Matrix3d Re = new Matrix3d();
        // Re = Rd R' is the rotation still needed, expressed in the base frame.
        Re.mulTransposeRight(Rd, R);
        // The skew part of Re gives sin(angle) times the axis.
        Vector3d v = new Vector3d(Re.m21 - Re.m12, Re.m02 - Re.m20, Re.m10 - Re.m01);
        v.scale(0.5);
        double c = (Re.m00 + Re.m11 + Re.m22 - 1) / 2;
        double s = v.length();
        // atan2 gives the angle in [0, pi] and stays accurate near 0 and pi, where acos of the
        // trace would not.
        double angle = Math.atan2(s, c);
        // Near the identity, v is already about angle times axis, because sin(angle) is close to
        // angle.
        if (s > 1e-6) {
            v.scale(angle / s);
        } else if (c < 0) {
            // near a half turn: the axis from the symmetric part, Re + Re' = 2 (c I + (1 - c) k k')
            double[][] S = { { Re.m00, Re.m01, Re.m02 }, { Re.m10, Re.m11, Re.m12 }, { Re.m20, Re.m21, Re.m22 } };
            int m = 0;
            for (int i = 1; i < 3; i++)
                if (S[i][i] > S[m][m])
                    m = i;
            double[] k = new double[3];
            k[m] = Math.sqrt((S[m][m] - c) / (1 - c));
            for (int i = 0; i < 3; i++)
                if (i != m)
                    k[i] = (S[m][i] + S[i][m]) / (2 * (1 - c) * k[m]);
            Vector3d axis = new Vector3d(k);
            // The sign comes from the small skew part; at an exact half turn v is zero, and both
            // signs give the same rotation.
            if (axis.dot(v) < 0)
                axis.negate();
            v.scale(angle, axis);
        }
        e.setElement(0, pd.x - F.m03);
        e.setElement(1, pd.y - F.m13);
        e.setElement(2, pd.z - F.m23);
        e.setElement(3, v.x);
        e.setElement(4, v.y);
        e.setElement(5, v.z);
    }

    /**
     * Recursive Newton-Euler in the base frame: velocities and accelerations outwards (gravity as
     * an upward acceleration g of the base), then forces and moments inwards.
     */
    private double[] newtonEuler(double[] x, double[] xp, double[] xpp, double g) {
        Matrix4d[] F = frames(x);
        Vector3d w = new Vector3d();
        Vector3d wp = new Vector3d();
        // Gravity is modelled as an upward acceleration of the base, so each link's weight enters
        // through its acceleration; g = 0 removes it, as the mass matrix needs.
        Vector3d acc = new Vector3d(0, 0, g);
        Vector3d[] force = new Vector3d[dof];
        Vector3d[] moment = new Vector3d[dof];
        Vector3d[] r = new Vector3d[dof];
        Vector3d[] rc = new Vector3d[dof];
        Vector3d t = new Vector3d();
        for (int i = 0; i < dof; i++) {
            Vector3d z = axis(F[i]);
            r[i] = origin(F[i + 1]);
            r[i].sub(origin(F[i]));
            if (prismatic[i]) {
                t.cross(w, z);
                // For a prismatic joint, w is unchanged; the joint adds 2 xp (w x z) Coriolis and
                // xpp z along its axis.
                acc.scaleAdd(2 * xp[i], t, acc);
                acc.scaleAdd(xpp[i], z, acc);
            } else {
                t.cross(w, z);
                wp.scaleAdd(xp[i], t, wp);
                wp.scaleAdd(xpp[i], z, wp);
                w.scaleAdd(xp[i], z, w);
            }
            // acc now belongs to the origin of frame i + 1.
            acc.add(pointAcceleration(w, wp, r[i]));
            Matrix3d R = new Matrix3d();
            F[i + 1].getRotationScale(R);
            rc[i] = new Vector3d(centerOfMass[i]);
            // rc[i] is the centre of mass relative to the origin of frame i + 1, rotated into the
            // base frame.
            R.transform(rc[i]);
            Vector3d ac = pointAcceleration(w, wp, rc[i]);
            ac.add(acc);
            force[i] = new Vector3d(ac);
            force[i].scale(mass[i]);
            Matrix3d I = new Matrix3d();
            I.mul(R, inertia[i]);
            Matrix3d Rt = new Matrix3d();
            Rt.transpose(R);
            // I = R I_link R' is the link inertia in the base frame.
            I.mul(Rt);
            moment[i] = new Vector3d(wp);
            I.transform(moment[i]);
            Vector3d Iw = new Vector3d(w);
            I.transform(Iw);
            t.cross(w, Iw);
            moment[i].add(t);
        }
        double[] tau = new double[dof];
        Vector3d f = new Vector3d();
        Vector3d n = new Vector3d();
        for (int i = dof - 1; i >= 0; i--) {
            t.cross(r[i], f);
            n.add(t);
            n.add(moment[i]);
            Vector3d pc = new Vector3d(r[i]);
            pc.add(rc[i]);
            t.cross(pc, force[i]);
            n.add(t);
            f.add(force[i]);
            // The force is projected on the axis for a prismatic joint, and the moment for a
            // revolute one.
            tau[i] = (prismatic[i] ? f : n).dot(axis(F[i]));
        }
        return tau;
    }

    /** the acceleration of a point at r from a point of zero acceleration on the same body */
    private static Vector3d pointAcceleration(Vector3d w, Vector3d wp, Vector3d r) {
        Vector3d a = new Vector3d();
        // The point acceleration is wp x r + w x (w x r).
        a.cross(wp, r);
        Vector3d wr = new Vector3d();
        wr.cross(w, r);
        Vector3d t = new Vector3d();
        t.cross(w, wr);
        a.add(t);
        return a;
    }
}
