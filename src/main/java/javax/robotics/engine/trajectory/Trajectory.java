package javax.robotics.engine.trajectory;

import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.robotics.xml.XmlTrapezoidal;

/**
 * A path with a trapezoidal velocity profile on each coordinate: from time 0 a coordinate moves
 * from its start with constant acceleration, cruises at constant speed, decelerates at the same
 * rate and stops at its end at its final time, where it then stays. A path with orientation and
 * six coordinates gives position x, y, z and the roll, pitch, yaw angles of
 * R = Rz(roll) Ry(pitch) Rx(yaw).
 */
public class Trajectory {

    /** start of each coordinate */
    private final double[] start;
    /** end of each coordinate */
    private final double[] end;
    /** final time of each coordinate */
    private final double[] finalTime;
    /** signed cruise speed of each coordinate */
    private final double[] cruise;
    /** signed acceleration of each coordinate */
    private final double[] acc;
    /** duration of the acceleration phase of each coordinate */
    private final double[] accTime;
    /** whether coordinates 4 to 6 are roll, pitch and yaw */
    private final boolean orientation;

    /**
     * Builds the trajectory of a trapezoidal path.
     *
     * @param path the path: start, end, cruise speed and final time of each coordinate
     * @throws IllegalArgumentException when a moving coordinate's cruise speed |v| does not lie in
     *         (|end - start| / tf, 2 |end - start| / tf]: slower, it cannot reach its end by its
     *         final time or would need no acceleration phase; faster, acceleration and
     *         deceleration would overlap
     */
    public Trajectory(XmlTrapezoidal path) {
        int n = path.getInitialPosition().getSize();
        start = new double[n];
        end = new double[n];
        finalTime = new double[n];
        cruise = new double[n];
        acc = new double[n];
        accTime = new double[n];
        // Orientation is used only when the path has exactly six coordinates.
        orientation = path.isOrientationSet() && n == 6;
        for (int i = 0; i < n; i++) {
            start[i] = path.getInitialPosition().getElement(i);
            end[i] = path.getFinalPosition().getElement(i);
            finalTime[i] = path.getFinalTime().getElement(i);
            double distance = Math.abs(end[i] - start[i]);
            // A coordinate that does not move keeps acc at 0, so coordinate() returns its end at
            // every t.
            if (distance == 0)
                continue;
            double v = Math.abs(path.getMaximumVelocity().getElement(i));
            double tf = finalTime[i];
            // !(tf > 0) also rejects NaN. Requiring v tf > distance makes the acceleration time
            // positive, and v tf <= 2 distance keeps it at most tf / 2.
            if (!(tf > 0) || !(v * tf > distance) || v * tf > 2 * distance)
                throw new IllegalArgumentException("coordinate " + (i + 1) + ": cruise speed " + v
                        + " must lie in (" + distance / tf + ", " + 2 * distance / tf + "]");
            double sign = Math.signum(end[i] - start[i]);
            // From distance = v (tf - tc). For example, distance 1, tf 2 and v 0.75 give tc =
            // 0.667 and acc = 1.125: 0.25 is covered accelerating, 0.5 cruising and 0.25
            // decelerating.
            accTime[i] = tf - distance / v;
            cruise[i] = sign * v;
            acc[i] = cruise[i] / accTime[i];
        }
    }

    /**
     * Computes position, velocity and acceleration of the first s.getSize() coordinates.
     *
     * @param t   the time, from 0
     * @param s   output: positions
     * @param ds  output: velocities
     * @param dds output: accelerations
     */
    public void interpolate(double t, RVector s, RVector ds, RVector dds) {
        double[] v = new double[3];
        // s, ds and dds must not have more elements than the path has coordinates.
        for (int i = 0; i < s.getSize(); i++) {
            coordinate(i, t, v);
            s.setElement(i, v[0]);
            ds.setElement(i, v[1]);
            dds.setElement(i, v[2]);
        }
    }

    /**
     * Computes position, velocity and acceleration of the first three coordinates (zero for those
     * a shorter path lacks).
     *
     * @param t   the time, from 0
     * @param s   output: position
     * @param ds  output: velocity
     * @param dds output: acceleration
     */
    public void interpolate(double t, RVector3d s, RVector3d ds, RVector3d dds) {
        double[] p = new double[3];
        double[] v = new double[3];
        double[] a = new double[3];
        double[] c = new double[3];
        // With fewer than three coordinates, the rest are left at zero.
        for (int i = 0; i < Math.min(3, start.length); i++) {
            coordinate(i, t, c);
            p[i] = c[0];
            v[i] = c[1];
            a[i] = c[2];
        }
        s.set(p);
        ds.set(v);
        dds.set(a);
    }

    /**
     * Computes position, velocity, acceleration, orientation and angular velocity. Without
     * orientation in the path the quaternion is the identity and the angular velocity zero.
     *
     * @param t     the time, from 0
     * @param s     output: position
     * @param ds    output: velocity
     * @param dds   output: acceleration
     * @param quatd output: orientation
     * @param wd    output: angular velocity in the base frame
     */
    public void interpolate(double t, RVector3d s, RVector3d ds, RVector3d dds, Quaternion quatd,
            RVector3d wd) {
        interpolate(t, s, ds, dds, quatd, wd, new RVector3d());
    }

    /**
     * Computes position, velocity, acceleration, orientation, angular velocity and angular
     * acceleration. Without orientation in the path the quaternion is the identity and both
     * angular vectors are zero.
     *
     * @param t     the time, from 0
     * @param s     output: position
     * @param ds    output: velocity
     * @param dds   output: acceleration
     * @param quatd output: orientation
     * @param wd    output: angular velocity in the base frame
     * @param wdp   output: angular acceleration in the base frame
     */
    public void interpolate(double t, RVector3d s, RVector3d ds, RVector3d dds, Quaternion quatd,
            RVector3d wd, RVector3d wdp) {
        interpolate(t, s, ds, dds);
        if (!orientation) {
            // The quaternion is stored as (x, y, z, w), so this is the identity.
            quatd.set(0, 0, 0, 1);
            wd.set(0, 0, 0);
            wdp.set(0, 0, 0);
            return;
        }
        double[] roll = new double[3];
        double[] pitch = new double[3];
        double[] yaw = new double[3];
        coordinate(3, t, roll);
        coordinate(4, t, pitch);
        coordinate(5, t, yaw);
        // The product Rz(roll) Ry(pitch) Rx(yaw) is built in the same order as R.
        quatd.set(0, 0, Math.sin(roll[0] / 2), Math.cos(roll[0] / 2));
        quatd.mul(new Quaternion(0, Math.sin(pitch[0] / 2), 0, Math.cos(pitch[0] / 2)));
        quatd.mul(new Quaternion(Math.sin(yaw[0] / 2), 0, 0, Math.cos(yaw[0] / 2)));

        double sa = Math.sin(roll[0]), ca = Math.cos(roll[0]);
        double sb = Math.sin(pitch[0]), cb = Math.cos(pitch[0]);
        double da = roll[1], db = pitch[1], dc = yaw[1];
        // w = z da + Rz(roll) y db + Rz(roll) Ry(pitch) x dc
        wd.set(-sa * db + ca * cb * dc, ca * db + sa * cb * dc, da - sb * dc);
        // This is the time derivative of wd.
        wdp.set(-sa * pitch[2] + ca * cb * yaw[2]
                - ca * da * db - sa * cb * da * dc - ca * sb * db * dc,
                ca * pitch[2] + sa * cb * yaw[2]
                - sa * da * db + ca * cb * da * dc - sa * sb * db * dc,
                roll[2] - sb * yaw[2] - cb * db * dc);
    }

    /**
     * Position, velocity and acceleration of one coordinate.
     *
     * @param i   the coordinate, from 0
     * @param t   the time
     * @param out output: position, velocity, acceleration
     */
    private void coordinate(int i, double t, double[] out) {
        double tf = finalTime[i];
        double tc = accTime[i];
        // t >= tf is tested first, so it also covers a coordinate whose tf is not positive.
        if (acc[i] == 0 || t >= tf) {
            out[0] = end[i];
            out[1] = 0;
            out[2] = 0;
        } else if (t < 0) {
            out[0] = start[i];
            out[1] = 0;
            out[2] = 0;
        } else if (t < tc) {
            out[0] = start[i] + acc[i] * t * t / 2;
            out[1] = acc[i] * t;
            out[2] = acc[i];
        } else if (t <= tf - tc) {
            // Since acc tc = v, start + acc tc^2 / 2 + v (t - tc) equals start + v (t - tc / 2).
            out[0] = start[i] + cruise[i] * (t - tc / 2);
            out[1] = cruise[i];
            out[2] = 0;
        } else {
            // The deceleration phase mirrors the acceleration phase, measured back from the end.
            out[0] = end[i] - acc[i] * (tf - t) * (tf - t) / 2;
            out[1] = acc[i] * (tf - t);
            out[2] = -acc[i];
        }
    }
}
