/*
 * Checks Robot and Robot3D on a two-joint planar arm built from inline robot XML, whose pose has
 * the closed form pose(q1, q2), and on the shipped PUMA 560. Kinematics, Jacobian columns (by
 * central differences), inverse kinematics, inverse and forward dynamics, and the Java 3D model's
 * transform chain are each compared with values worked out by hand. Each test builds its own
 * robot, so no state is shared.
 */
package javax.robotics.engine.robots;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import javax.media.j3d.Group;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.robotics.vecmath.Matrix;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.robotics.xml.XmlRobot;
import javax.vecmath.Matrix3d;
import javax.vecmath.Matrix4d;

import org.junit.jupiter.api.Test;

class RobotTest {

    /**
     * Link length, centre-of-mass distance from joint 2, masses of the slide and the link, and
     * gravity.
     */
    private static final double L = 0.8, LC = 0.4, M1 = 2, M2 = 1, G = 9.81;

    /** A planar arm in the vertical x-z plane: a vertical slide q1, then a link of length L turning by q2. */
    static XmlRobot planar() throws Exception {
        // Placeholders in order: joint type, a, alpha, starting q, mass and cx.
        String joint = """
                <joint><type>%s</type><theta>0</theta><d>0</d><a>%s</a><alpha>%s</alpha><qMin>-3</qMin>
                <qMax>3</qMax><q>%s</q><mass>%s</mass><cx>%s</cx><cy>0</cy><cz>0</cz><Ixx>0.01</Ixx>
                <Iyy>0.05</Iyy><Izz>0.06</Izz></joint>""";
        // The slide starts at q1 = 0.2 and the link at q2 = 0.3; several tests rely on that start.
        // The link's centre of mass lies LC back from its far end, at -LC along its x axis.
        String xml = "<robotConfiguration xmlns=\"robotML\"><name>planar</name>"
                + joint.formatted("prismatic", 0, Math.PI / 2, 0.2, M1, 0)
                + joint.formatted("revolute", L, 0, 0.3, M2, -LC) + "</robotConfiguration>";
        return new XmlRobot(new ByteArrayInputStream(xml.getBytes()));
    }

    static RMatrix4d pose(double q1, double q2) {
        double c = Math.cos(q2), s = Math.sin(q2);
        // Position (L cos q2, 0, q1 + L sin q2); at (0.2, 0.3) that is about (0.7643, 0, 0.4364).
        return new RMatrix4d(new Matrix4d(c, -s, 0, L * c, 0, 0, -1, 0, s, c, 0, q1 + L * s, 0, 0, 0, 1));
    }

    static void assertPose(Matrix4d expected, Matrix4d actual) {
        // The message supplier runs only when the check fails.
        assertTrue(expected.epsilonEquals(actual, 1e-9), () -> "expected\n" + expected + "got\n" + actual);
    }

    static RVector v(double... x) {
        return new RVector(x);
    }

    @Test
    void kinematicsAndJacobian() throws Exception {
        Robot r = new Robot(planar());
        assertPose(pose(0.2, 0.3), r.kine());

        Matrix J = r.jacobian();
        double h = 1e-6;
        for (int j = 0; j < 2; j++) {
            RVector dq = new RVector(2);
            dq.setElement(j, h);
            RVector q = v(0.2, 0.3);
            q.add(dq);
            r.setQ(q);
            Matrix4d Tp = r.kine();
            q.sub(dq);
            q.sub(dq);
            r.setQ(q);
            Matrix4d dT = r.kine();
            dT.sub(Tp, dT);
            // dT now holds (T(q + h e_j) - T(q - h e_j)) / 2h, because the second sub moved q from
            // q + h e_j to q - h e_j.
            dT.mul(1 / (2 * h));
            // angular velocity from dR R' (skew symmetric)
            Matrix3d S = new Matrix3d(), R = new Matrix3d();
            dT.getRotationScale(S);
            pose(0.2, 0.3).getRotationScale(R);
            // S = dR R' is skew-symmetric, with entries (2,1), (0,2) and (1,0) equal to wx, wy and
            // wz.
            S.mulTransposeRight(S, R);
            // A Jacobian column is the linear velocity followed by the angular velocity.
            double[] column = { dT.m03, dT.m13, dT.m23, S.m21, S.m02, S.m10 };
            for (int i = 0; i < 6; i++)
                assertEquals(column[i], J.getElement(i, j), 1e-6);
        }
    }

    @Test
    void inverseKinematics() throws Exception {
        Robot r = new Robot(planar());
        RVector q = r.invKine(pose(0.5, 1.0));
        assertNotNull(q);
        // invKine returns a solution without changing the robot's stored q.
        assertEquals(v(0.2, 0.3), r.getQ());
        r.setQ(q);
        assertPose(pose(0.5, 1.0), r.kine());

        RMatrix4d far = pose(0.5, 1.0);
        // The reach in x is at most L = 0.8, and this target is at 0.8 cos 1 + 1, about 1.43, so
        // no solution exists.
        far.m03 += 1;
        assertNull(r.invKine(far));
    }

    @Test
    void dynamics() throws Exception {
        Robot r = new Robot(planar());
        RVector q = v(0.4, -0.7), qp = v(0.5, -1.3), a = v(0.8, 2.1);
        RVector zero = new RVector(2);
        // The slide holds up both masses, 3 * 9.81 = 29.43; the link needs M2 G LC cos(q2), about
        // 3.001 at q2 = -0.7.
        assertTrue(v((M1 + M2) * G, M2 * G * LC * Math.cos(-0.7)).epsilonEquals(r.torque(q, zero, zero), 1e-12));

        RVector3d none = new RVector3d();
        // Forward dynamics with no external force or moment must undo inverse dynamics.
        assertTrue(a.epsilonEquals(r.acceleration(q, qp, r.torque(q, qp, a), none, none), 1e-9));
        // After the dynamics calls the robot reports the q and qp last passed to them.
        assertEquals(q, r.getQ());
        assertEquals(qp, r.getQp());

        // an end effector force F, moment N needs J' [F; N] more torque for the same motion
        RVector3d F = new RVector3d(3, -1, 2), N = new RVector3d(0.5, 1, -2);
        RVector wrench = v(F.x, F.y, F.z, N.x, N.y, N.z);
        Matrix Jt = r.jacobian();
        Jt.transpose();
        RVector tau = new RVector(2);
        // tau = J' [F; N] + torque(q, qp, a).
        tau.mul(Jt, wrench);
        tau.add(r.torque(q, qp, a));
        assertTrue(a.epsilonEquals(r.acceleration(q, qp, tau, F, N), 1e-9));
    }

    /** the product of the joint transforms of the model */
    static Matrix4d modelPose(Robot3D r) {
        Matrix4d T = new Matrix4d();
        T.setIdentity();
        Group g = r.getModel3D();
        for (int i = 0; i < g.numChildren(); i++)
            if (g.getChild(i) instanceof TransformGroup tg && tg.getCapability(TransformGroup.ALLOW_TRANSFORM_WRITE)) {
                Transform3D t = new Transform3D();
                tg.getTransform(t);
                Matrix4d m = new Matrix4d();
                t.get(m);
                T.mul(m);
                g = tg;
                i = -1;
            }
        return T;
    }

    @Test
    void model3D() throws Exception {
        Robot3D r = new Robot3D(planar());
        assertPose(pose(0.2, 0.3), modelPose(r));
        // Moves only the 3D model; getQ still reports the start.
        r.setQ3DOnly(new double[] { 0.6, -0.4 });
        assertEquals(v(0.2, 0.3), r.getQ());
        assertPose(pose(0.6, -0.4), modelPose(r));
        // Joint index 2 is counted from 1 here: q2 becomes 1.1, and the model keeps the slide at
        // 0.6 while getQ still has 0.2.
        r.setQ3D(1.1, 2);
        assertEquals(v(0.2, 1.1), r.getQ());
        assertPose(pose(0.6, 1.1), modelPose(r));
    }

    @Test
    void puma560() throws Exception {
        Robot3D r = new Robot3D(new XmlRobot(RobotTest.class.getResourceAsStream("/robots/puma560.xml")));
        for (int i = 0; i < 6; i++)
            assertTrue(r.getQMin().getElement(i) < r.getQ().getElement(i) && r.getQ().getElement(i) < r.getQMax().getElement(i));
        RVector s = new RVector(6);
        r.jacobian().svd(s);
        double[] sv = new double[6];
        s.get(sv);
        // All singular values above 0.05 show the start is not close to a singular pose.
        assertTrue(java.util.Arrays.stream(sv).min().getAsDouble() > 0.05);

        // at q = 0: the tool frame parallel to the base, at (a2 + a3, -d3, d4)
        r.setQ(new RVector(6));
        assertPose(new Matrix4d(1, 0, 0, 0.4521, 0, 1, 0, -0.15005, 0, 0, 1, 0.4318, 0, 0, 0, 1), r.kine());
    }
}
