/*
 * Builds trapezoidal paths from inline path XML and checks Trajectory against worked values. It
 * checks the interpolated position, velocity and acceleration against the closed-form profile. It
 * checks that a cruise speed that cannot reach the goal in the given time is refused. It also
 * checks that the orientation output matches a roll-pitch-yaw rotation and its numerical
 * derivatives.
 */
package javax.robotics.engine.trajectory;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.robotics.xml.XmlTrapezoidal;
import javax.vecmath.Matrix3d;

import org.junit.jupiter.api.Test;

class TrajectoryTest {

    /** A path from ps with cruise speeds v to pf at times tf. */
    static XmlTrapezoidal path(boolean orientation, double[] ps, double[] v, double[] pf,
            double[] tf) throws Exception {
        // a collects each coordinate's start and cruise speed, b its goal and arrival time.
        StringBuilder a = new StringBuilder(), b = new StringBuilder();
        for (int i = 0; i < ps.length; i++) {
            a.append("<initialPosition point='" + ps[i] + "' maxVelocity='" + v[i] + "'/>");
            b.append("<finalPosition point='" + pf[i] + "' time='" + tf[i] + "'/>");
        }
        // The dimension is the number of coordinates, and orientation marks the last three as
        // angles.
        String xml = "<pathConfiguration xmlns='pathML'><description/><name/><type>trapezoidal"
                + "</type><spaceDimension>" + ps.length + "</spaceDimension><orientation>"
                + orientation + "</orientation><trapezoidalPath>" + a + "</trapezoidalPath>"
                + "<trapezoidalPath>" + b + "</trapezoidalPath></pathConfiguration>";
        return new XmlTrapezoidal(new ByteArrayInputStream(xml.getBytes()));
    }

    @Test
    void profileMatchesClosedForm() throws Exception {
        // 1 -> 3 (a = 1) and 0 -> -3 (a = -1.5), both accelerating for 1 s of 3; 5 stays put
        Trajectory trj = new Trajectory(path(false, new double[] {1, 0, 5},
                new double[] {1, 1.5, 0}, new double[] {3, -3, 5}, new double[] {3, 3, 1}));
        // For 1 -> 3: at 0.5 s s = 1 + 0.5 * 1 * 0.5² = 1.125; at 1.5 s, while cruising, s = 1 +
        // 0.5 + 1 * 0.5 = 2. At 3.5 s, after the end time, the goal is held with zero velocity and
        // acceleration, and at t = 0 the acceleration already applies.
        double[] times = {0, 0.5, 1.5, 2.5, 3.5};
        double[][] expected = { // s0 ds0 dds0 s1 ds1 dds1 per time
            {1, 0, 1, 0, 0, -1.5},
            {1.125, 0.5, 1, -0.1875, -0.75, -1.5},
            {2, 1, 0, -1.5, -1.5, 0},
            {2.875, 0.5, -1, -2.8125, -0.75, 1.5},
            {3, 0, 0, -3, 0, 0}};
        RVector s = new RVector(3), ds = new RVector(3), dds = new RVector(3);
        for (int k = 0; k < times.length; k++) {
            trj.interpolate(times[k], s, ds, dds);
            double[] e = expected[k];
            assertArrayEquals(new double[] {e[0], e[3], 5}, values(s), 1e-12, "s at " + times[k]);
            assertArrayEquals(new double[] {e[1], e[4], 0}, values(ds), 1e-12, "ds at " + times[k]);
            assertArrayEquals(new double[] {e[2], e[5], 0}, values(dds), 1e-12, "dds at " + times[k]);
        }
    }

    @Test
    void infeasibleCruiseSpeedThrows() {
        // A trapezoid covering 2 in 3 s needs 2/3 < v <= 4/3; 0.5 is too slow and 2.5 too fast.
        for (double v : new double[] {0.5, 2.5})
            assertThrows(IllegalArgumentException.class, () -> new Trajectory(path(false,
                    new double[] {1}, new double[] {v}, new double[] {3}, new double[] {3})));
    }

    @Test
    void orientationFollowsRollPitchYaw() throws Exception {
        // The position stays at the origin. The angles go 0 -> 1, 0 -> -0.8 and 0.2 -> 1.4 in 3 s,
        // and each accelerates for 1 s at 0.5, 0.4 and 0.6.
        Trajectory trj = new Trajectory(path(true, new double[] {0, 0, 0, 0, 0, 0.2},
                new double[] {0, 0, 0, 0.5, 0.4, 0.6}, new double[] {0, 0, 0, 1, -0.8, 1.4},
                new double[] {1, 1, 1, 3, 3, 3}));
        double t = 0.5, h = 1e-5;
        // At 0.5 s each angle is start + a * 0.5²/2: 0.0625, -0.05 and 0.2 + 0.075 = 0.275.
        double[] rpy = {0.0625, -0.05, 0.275};
        Matrix3d r = rot(trj, t, null, null), z = new Matrix3d(), y = new Matrix3d();
        z.rotZ(rpy[0]);
        y.rotY(rpy[1]);
        z.mul(y);
        y.rotX(rpy[2]);
        // R = Rz(first) Ry(second) Rx(third), so the first angle turns about z and the third about
        // x.
        z.mul(y);
        assertTrue(z.epsilonEquals(r, 1e-12));
        // skew(w) = dR/dt R^T, and wdp = dw/dt, by central differences
        Matrix3d dr = rot(trj, t + h, null, null);
        dr.sub(rot(trj, t - h, null, null));
        // dr = (R(t+h) - R(t-h)) R(t)', scaled by 1/2h on the next line.
        dr.mulTransposeRight(dr, r);
        dr.mul(1 / (2 * h));
        RVector3d w = new RVector3d(), wp = new RVector3d(), w1 = new RVector3d();
        rot(trj, t, w, wp);
        assertArrayEquals(new double[] {dr.m21, dr.m02, dr.m10}, values(w), 1e-8);
        // w1 holds w(t+h), and w is reused to hold w(t-h).
        rot(trj, t + h, w1, null);
        rot(trj, t - h, w, null);
        w1.sub(w);
        w1.scale(1 / (2 * h));
        assertArrayEquals(values(w1), values(wp), 1e-8);
    }

    /**
     * Returns the interpolated orientation as a matrix; w and wp receive the angular velocity and
     * acceleration when given, and scratch vectors take them otherwise.
     */
    static Matrix3d rot(Trajectory trj, double t, RVector3d w, RVector3d wp) {
        Quaternion q = new Quaternion();
        RVector3d s = new RVector3d();
        trj.interpolate(t, s, new RVector3d(), new RVector3d(), q,
                w == null ? new RVector3d() : w, wp == null ? new RVector3d() : wp);
        Matrix3d m = new Matrix3d();
        m.set(q);
        return m;
    }

    static double[] values(RVector v) {
        double[] a = new double[v.getSize()];
        v.get(a);
        return a;
    }

    static double[] values(RVector3d v) {
        return new double[] {v.x, v.y, v.z};
    }
}
