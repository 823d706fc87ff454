/*
 * Tests that two closed-loop inverse kinematics solvers drive a PUMA 560 model from START to a
 * pose it can reach. puma() builds each target by moving the robot to START plus an offset,
 * reading the end-effector transform, then putting the robot back at START. The first test checks
 * CLIK's first orientation error, that position and orientation errors converge, and that the
 * solver's joints match the robot's. The second runs CLIKR without and then with a
 * ConstraintVelocity and compares how far the joints end from mid-range.
 */
package javax.robotics.engine.clik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.robotics.engine.robots.Robot;
import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.robotics.xml.XmlRobot;

import org.junit.jupiter.api.Test;

class CLIKTest {

    static final RVector START = new RVector(new double[] {0.1, -0.6, 0.4, 0.3, 0.7, -0.2});

    /** The puma560 at START; its end effector's transform at START + offset into target. */
    static Robot puma(double[] offset, RMatrix4d target) throws Exception {
        Robot robot = new Robot(new XmlRobot(CLIKTest.class.getResourceAsStream("/robots/puma560.xml")));
        RVector q = new RVector(offset);
        q.add(START);
        robot.setQ(q);
        // kine() reads the robot's current joints, so the target must be taken before the reset to
        // START.
        target.set(robot.kine());
        robot.setQ(START);
        return robot;
    }

    @Test
    void clikReachesPose() throws Exception {
        RMatrix4d T = new RMatrix4d();
        Robot robot = puma(new double[] {0.4, 0.3, -0.3, -0.5, 0.4, 0.6}, T);
        Quaternion quatd = new Quaternion();
        T.get(quatd);
        RVector3d pd = new RVector3d(T.m03, T.m13, T.m23), zero = new RVector3d();
        // the first error is the vector part of quatd * inverse(current), base frame
        Quaternion e = new Quaternion(quatd);
        Quaternion start = new Quaternion();
        robot.kine().get(start);
        e.mulInverse(start);
        CLIK clik = new CLIK(robot, 20, 20, 0.01);
        clik.step(pd, zero, quatd, zero);
        // Checked after one step: the error must equal the one computed at START.
        assertTrue(e.getVector().epsilonEquals(clik.getOrientationError(), 1e-12));
        for (int k = 0; k < 500; k++)
            clik.step(pd, zero, quatd, zero);
        assertTrue(clik.getPositionError().length() < 1e-4);
        assertTrue(clik.getOrientationError().length() < 1e-4);
        assertEquals(robot.getQ(), clik.getJointsPosition());
    }

    @Test
    void clikrReachesPositionAndConstraintKeepsJointsFromLimits() throws Exception {
        double[] criterion = new double[2];
        for (int run = 0; run < 2; run++) {
            RMatrix4d T = new RMatrix4d();
            Robot robot = puma(new double[] {-0.5, 0.4, -0.3, 0, 0, 0}, T);
            RVector s = new RVector(new double[] {T.m03, T.m13, T.m23}), ds = new RVector(3);
            // Run 0 has no constraint and gives the baseline for run 1.
            ConstraintVelocity c = run == 0 ? null : new ConstraintVelocity(robot, 200);
            CLIKR clik = new CLIKR(robot, 20, 0.01, 3);
            for (int k = 0; k < 500; k++)
                clik.step(s, ds, c);
            assertTrue(clik.getPositionError().length() < 1e-4);
            RVector q = clik.getJointsPosition(), min = robot.getQMin(), max = robot.getQMax();
            for (int i = 0; i < 6; i++) {
                double range = max.getElement(i) - min.getElement(i);
                // x is the joint's offset from mid-range as a share of its range: 0 at the middle,
                // ±0.5 at a limit, where x * x / 12 adds 0.25 / 12 ≈ 0.0208.
                double x = (q.getElement(i) - (max.getElement(i) + min.getElement(i)) / 2) / range;
                criterion[run] += x * x / 12;
            }
        }
        // With the constraint, the joints must end nearer their mid-ranges.
        assertTrue(criterion[1] < criterion[0], criterion[1] + " !< " + criterion[0]);
    }
}
