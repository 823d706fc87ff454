/*
 * Checks the joint-space and end-effector controllers against laws recomputed by hand from the
 * robot's own inverse dynamics, kinematics and Jacobian, then checks gain copying, size checks and
 * impedance convergence. One PUMA 560 model is loaded once and shared by all tests, and state()
 * resets it to the fixed joint positions Q and velocities QP before each test. The helpers torque,
 * pd and robust build the expected values from those fixed vectors. Any test that moves the robot,
 * as the finite-difference Jacobian does, puts Q back before calling a controller.
 */
package javax.robotics.engine.controllers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.DMatrix;
import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.robotics.xml.XmlRobot;
import javax.vecmath.AxisAngle4d;
import javax.vecmath.Matrix3d;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ControllersTest {

    /**
     * Joint count of the loaded model; every fixed array below has N entries.
     */
    private static final int N = 6;
    /**
     * Q and QP are the robot's state, QD, QPD and QPPD the desired position, velocity and
     * acceleration, and KP and KD diagonal gains. Every joint has KD² <= 4 KP (for example 16 <=
     * 16 for the fourth), which the Lyapunov formula in the first test needs.
     */
    private static final double[] Q = {0.3, 0.6, -0.4, 0.5, 0.7, -0.2}, QP = {0.2, -0.3, 0.4, 0.1, -0.5, 0.3},
            QD = {0.5, 0.4, -0.1, 0.2, 0.9, 0.1}, QPD = {0.1, 0.2, -0.1, 0.3, 0.2, -0.2},
            QPPD = {1, -0.5, 0.3, 0.2, -1, 0.4}, KP = {1, 2, 3, 4, 5, 6}, KD = {1, 2, 3, 4, 3, 4};
    private static Robot robot;

    @BeforeAll
    static void load() throws Exception {
        // Loaded once for the class, so any state a test leaves behind is seen by the next one
        // unless state() overwrites it.
        robot = new Robot(new XmlRobot(ControllersTest.class.getResourceAsStream("/robots/puma560.xml")));
    }

    @BeforeEach
    void state() {
        robot.setQ(new RVector(Q));
        robot.setQp(new RVector(QP));
    }

    /**
     * Inverse dynamics at (q, qp) for acceleration a; with qp and a zero it gives the gravity
     * torque.
     */
    private static double[] torque(double[] q, double[] qp, double[] a) {
        return array(robot.torque(new RVector(q), new RVector(qp), new RVector(a)));
    }

    private static double[] array(RVector v) {
        double[] a = new double[v.getSize()];
        v.get(a);
        return a;
    }

    /** @return ff + KP*(QD - Q) + kd*(qpd - QP) */
    private static double[] pd(double[] qpd, double[] ff) {
        // Cloned so the caller's array, such as the shared QPPD, is not changed by the sum.
        double[] a = ff.clone();
        for (int i = 0; i < N; i++)
            a[i] += KP[i] * (QD[i] - Q[i]) + KD[i] * (qpd[i] - QP[i]);
        return a;
    }

    /** @return the robust law for P and B = [0; I] */
    private static double[] robust(Matrix P, double rho, double eps) {
        // a starts as the computed-torque acceleration, to which the robust term is added.
        double[] z = new double[N], a = pd(QPD, QPPD);
        double norm = 0;
        for (int k = 0; k < N; k++) {
            for (int j = 0; j < 2 * N; j++)
                z[k] += P.getElement(N + k, j) * (j < N ? QD[j] - Q[j] : QPD[j - N] - QP[j - N]);
            norm += z[k] * z[k];
        }
        for (int k = 0; k < N; k++)
            a[k] += rho * z[k] / Math.max(Math.sqrt(norm), eps);
        // The robust acceleration is turned into torque by inverse dynamics at the current state.
        return torque(Q, QP, a);
    }

    @Test
    void jointControllersComputeTheirLaws() {
        // Gravity torque at Q, the feedforward expected from gravity compensation.
        double[] g = torque(Q, new double[N], new double[N]);
        assertArrayEquals(pd(QPD, new double[N]), new ProportionalDerivative(robot, KP, KD).torqueCmd(QD, QPD), 1e-12);
        // Only QD is passed, so the desired velocity is zero and the derivative term damps QP.
        assertArrayEquals(pd(new double[N], g), new PDGravityCompensation(robot, KP, KD).torqueCmd(QD), 1e-9);
        assertArrayEquals(torque(Q, QP, pd(QPD, QPPD)), new ComputedTorque(robot, KP, KD).torqueCmd(QD, QPD, QPPD),
                1e-9);

        // Only the lower N rows of P and lyap are filled, because robust reads no others.
        Matrix B = new Matrix(2 * N, N), P = new Matrix(2 * N), lyap = new Matrix(2 * N);
        B.setZero();
        for (int i = 0; i < N; i++) {
            B.setElement(N + i, i, 1);
            // lower rows of P in H'P + PH = -I, H = [[0, I], [-KP, -KD]], underdamped or critical (KD² <= 4 KP)
            lyap.setElement(N + i, i, 0.5 / KP[i]);
            // For joint 0 (KP = KD = 1) this gives 0.5 and 1.0; for joint 3 (KP = KD = 4) it gives
            // 0.125 and 0.15625.
            lyap.setElement(N + i, N + i, (1 + 1.0 / KP[i]) / (2 * KD[i]));
            for (int j = 0; j < 2 * N; j++)
                P.setElement(N + i, j, 1.0 / (1 + i + 2 * j));
        }
        // No P is given; the expected value uses lyap, so the controller's own P must have the
        // same lower rows.
        RobustControl derived = new RobustControl(robot, new DMatrix(KP), new DMatrix(KD), B, 2, 1e3);
        assertArrayEquals(robust(lyap, 2, 1e3), derived.torqueCmd(QD, QPD, QPPD), 1e-9);
        RobustControl given = new RobustControl(robot, new DMatrix(KP), new DMatrix(KD), B, P, 2, 1e-9);
        assertArrayEquals(robust(P, 2, 1e-9), given.torqueCmd(QD, QPD, QPPD), 1e-9);
    }

    @Test
    void endEffectorControllersComputeTheirLaws() {
        // T and J are taken at Q, the state set by state().
        RMatrix4d T = robot.kine();
        Matrix J = robot.jacobian();
        double[] v = new double[6], jdqp = new double[6], ep = {0.05, -0.02, 0.03};
        Matrix3d Rd = new Matrix3d();
        // u is a unit axis (1/9 + 4/9 + 4/9 = 1), and eo = sin(0.1) u is the vector part of the
        // quaternion for a 0.2 rad turn about u.
        RVector3d u = new RVector3d(1 / 3.0, 2 / 3.0, 2 / 3.0), eo = new RVector3d(),
                pdp = new RVector3d(0.1, 0, 0.2), pdpp = new RVector3d(-0.3, 0.1, 0.2),
                wd = new RVector3d(0, 0.3, 0.1), wdp = new RVector3d(0.2, 0, -0.1);
        Rd.set(new AxisAngle4d(u, 0.2));
        Matrix3d Re = new Matrix3d();
        T.getRotationScale(Re);
        // Rd is the current orientation turned by 0.2 rad about u in the base frame.
        Rd.mul(Re);
        Quaternion quatd = new Quaternion();
        quatd.set(Rd);
        eo.scale(Math.sin(0.1), u);
        // The desired position is the current one shifted by ep, so the expected position error is
        // ep.
        RVector3d pd = new RVector3d(T.m03 + ep[0], T.m13 + ep[1], T.m23 + ep[2]);
        // Forward difference of the Jacobian along QP with step 1e-7, giving an estimate of dJ/dt
        // qp.
        RVector qh = new RVector(QP);
        qh.scale(1e-7);
        qh.add(new RVector(Q));
        robot.setQ(qh);
        Matrix Jh = robot.jacobian();
        // Restores Q, so every controller below reads J and T at the original state.
        robot.setQ(new RVector(Q));
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < N; j++) {
                // v = J QP, the end-effector velocity at the current state.
                v[i] += J.getElement(i, j) * QP[j];
                jdqp[i] += (Jh.getElement(i, j) - J.getElement(i, j)) * QP[j] / 1e-7;
            }
        double[] d = {pdpp.x, pdpp.y, pdpp.z, wdp.x, wdp.y, wdp.z}, dv = {pdp.x, pdp.y, pdp.z, wd.x, wd.y, wd.z},
                e = {ep[0], ep[1], ep[2], eo.x, eo.y, eo.z};

        // m = 3 checks the position-only constructors and m = 6 the position and orientation ones.
        for (int m : new int[] {3, 6}) {
            double[] f = new double[m], a = new double[m], g = torque(Q, new double[N], new double[N]);
            for (int i = 0; i < m; i++) {
                // Gravity-compensation law f = Kp e - Kd v, with Kp = 40 and Kd = 4 for position
                // and 30 and 3 for orientation, matching the constructor arguments.
                f[i] = (i < 3 ? 40 : 30) * e[i] - (i < 3 ? 4 : 3) * v[i];
                // Resolved-rate law a = d + Kd (dv - v) + Kp e - dJ/dt qp.
                a[i] = d[i] + (i < 3 ? 4 : 3) * (dv[i] - v[i]) + (i < 3 ? 40 : 30) * e[i] - jdqp[i];
            }
            Matrix Jm = new Matrix(m, N);
            // Jm holds the first m rows of J, the rows the m-dimensional law controls.
            J.getSubMatrix(0, m - 1, 0, N - 1, Jm);
            Matrix Ji = Jm.pseudoInverse();
            double[] qpp = new double[N];
            for (int j = 0; j < N; j++)
                for (int i = 0; i < m; i++) {
                    // g becomes gravity + Jm' f, and qpp = pinv(Jm) a, which is later passed
                    // through inverse dynamics.
                    g[j] += Jm.getElement(i, j) * f[i];
                    qpp[j] += Ji.getElement(j, i) * a[i];
                }
            EndEffController gc = m == 3 ? new GravityCompensation(robot, 4, 40)
                    : new GravityCompensation(robot, 4, 40, 3, 30);
            EndEffController rra = m == 3 ? new ResolvedRateAcceleration(robot, 4, 40)
                    : new ResolvedRateAcceleration(robot, 4, 40, 3, 30);
            for (EndEffController c : new EndEffController[] {gc, rra}) {
                RVector tau = m == 3 ? c.torqueCmd(pdpp, pdp, pd) : c.torqueCmd(pdpp, pdp, pd, wdp, wd, quatd);
                // The looser 1e-4 tolerance covers the finite-difference estimate of dJ/dt qp.
                assertArrayEquals(c == gc ? g : torque(Q, QP, qpp), array(tau), c == gc ? 1e-9 : 1e-4);
                assertTrue(c.getPositionError().epsilonEquals(new RVector3d(ep), 1e-12));
                // The position-only controllers report a zero orientation error.
                assertTrue(c.getOrientationError().epsilonEquals(m == 3 ? new RVector3d() : eo, 1e-9));
            }
        }
        // Exact match: none of the controllers may leave the shared robot moved.
        assertArrayEquals(Q, array(robot.getQ()), 0);
    }

    @Test
    void gainsAreCopiedAndWrongSizesAreRefused() {
        // kp is changed after construction, and the law is then expected to still use KP, so the
        // constructor must copy its gains.
        DMatrix kp = new DMatrix(KP);
        ProportionalDerivative pd = new ProportionalDerivative(robot, kp, new DMatrix(KD));
        kp.setElement(0, 100);
        // A gain array of size N-1 is refused with WRONG_SIZE, and the next assertion shows the
        // gains are unchanged.
        assertEquals(JointController.WRONG_SIZE, pd.setKp(new double[N - 1]));
        assertArrayEquals(pd(QPD, new double[N]), pd.torqueCmd(QD, QPD), 1e-12);
        assertEquals(0, pd.setKd(new double[N]));
        // With KD set to zero only the proportional term remains; pd(QP, 0) gives that, since its
        // KD term is KD*(QP - QP) = 0.
        assertArrayEquals(pd(QP, new double[N]), pd.torqueCmd(QD, QPD), 1e-12);

        assertThrows(IllegalArgumentException.class, () -> pd.torqueCmd(QD, new double[N + 1]));
        GravityCompensation gc = new GravityCompensation(robot, 1, 1);
        // A call with one N-vector is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> gc.torqueCmd(new RVector(Q)));
        double[] three = new double[3];
        // Length-3 arrays in every argument are refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ResolvedRateAcceleration(robot, 1, 1, 1, 1)
                .torqueCmd(three, three, three, three, three, three));
    }

    @Test
    void impedanceControlFollowsTheDesiredFrame() {
        // qd is a scalar-first unit quaternion, by the same form as the identity {1, 0, 0, 0} used
        // below, for a 0.3 rad turn about z. push is a constant force of 5 along x.
        double[] one = {1, 1, 1}, d = {20, 20, 20}, k = {100, 100, 100}, zero = new double[3],
                qd = {Math.cos(0.15), 0, 0, Math.sin(0.15)}, pd = {0.1, 0.2, 0.3}, push = {5, 0, 0};
        ImpedanceControl ic = new ImpedanceControl(robot, one, d, k, zero, one, d, k);
        // A step from rest with all-zero inputs returns 0, the success code.
        assertEquals(0, ic.control(zero, zero, zero, zero, zero, new double[] {1, 0, 0, 0}, zero, zero, 0.01));
        // The controller keeps its state between calls, so this order matters: not converged after
        // 0.1 s, converged after a further 20 s, held off by the push, then converged again once
        // the push is removed.
        assertFalse(run(ic, pd, qd, zero, 10));
        assertTrue(run(ic, pd, qd, zero, 2000));
        assertFalse(run(ic, pd, qd, push, 2000));
        assertTrue(run(ic, pd, qd, zero, 2000));
        double[] turned = {Math.cos(0.15), 0, Math.sin(0.15), 0};
        // A new target about y makes the next step report no convergence.
        assertFalse(run(ic, pd, turned, zero, 1));
        assertTrue(run(ic, pd, turned, zero, 2000));

        // A 2-element position target is refused with -1, and getError keeps that code.
        assertEquals(-1, ic.control(zero, zero, new double[2], zero, zero, qd, zero, zero, 0.01));
        assertEquals(-1, ic.getError());
    }

    /** @return getConverge after steps calls toward (pd, qd) under the force f */
    private static boolean run(ImpedanceControl ic, double[] pd, double[] qd, double[] f, int steps) {
        double[] zero = new double[3];
        for (int i = 0; i < steps; i++)
            assertEquals(0, ic.control(zero, zero, pd, zero, zero, qd, f, zero, 0.01));
        return ic.getConverge();
    }
}
