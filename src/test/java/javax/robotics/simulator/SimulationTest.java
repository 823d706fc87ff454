/*
 * Runs the closed-loop inverse kinematics and end-effector control simulations on the PUMA 560
 * along the line path and checks where they finish. Each test shows the simulation's panels in a
 * frame and waits in run until the Behavior disables itself. It then recomputes end-effector
 * positions from the recorded joint data and compares them with the path. In the first test, a
 * robot that overrides setQ3DOnly records the configurations shown, to check the replay.
 */
package javax.robotics.simulator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.media.j3d.Behavior;
import javax.robotics.engine.clik.CLIK;
import javax.robotics.engine.clik.CLIKR;
import javax.robotics.engine.clik.ConstraintVelocity;
import javax.robotics.engine.controllers.GravityCompensation;
import javax.robotics.engine.controllers.ResolvedRateAcceleration;
import javax.robotics.engine.robots.Robot3D;
import javax.robotics.engine.trajectory.Trajectory;
import javax.robotics.ode.Solver2;
import javax.robotics.plot.MultiPlotPanel;
import javax.robotics.swing.RobotPanel;
import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.robotics.xml.XmlRobot;
import javax.robotics.xml.XmlTrapezoidal;
import javax.swing.JFrame;
import javax.vecmath.Vector3d;

import org.junit.jupiter.api.Test;

/** Each simulation runs the shipped PUMA 560 along the example's path, in a visible frame. */
class SimulationTest {

    private static XmlRobot puma() throws Exception {
        return new XmlRobot(SimulationTest.class.getResourceAsStream("/robots/puma560.xml"));
    }

    private static Trajectory path() throws Exception {
        return new Trajectory(new XmlTrapezoidal(SimulationTest.class.getResourceAsStream("/paths/puma560-line.xml")));
    }

    /** Shows the panels in a frame and waits until the simulation has run to its last point. */
    private static void run(Behavior simulation, RobotPanel robotPanel, MultiPlotPanel plotPanel) throws Exception {
        JFrame frame = new JFrame();
        frame.add(robotPanel, BorderLayout.WEST);
        frame.add(plotPanel, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
        // Polls every 100 ms, for at most 60 s; the simulation clears its enable flag at its last
        // point.
        for (int t = 0; t < 600 && simulation.getEnable(); t++)
            Thread.sleep(100);
        frame.dispose();
        assertFalse(simulation.getEnable(), "the simulation did not reach its last point");
    }

    /** @return the end-effector position at the joint positions q */
    private static Vector3d position(Robot3D robot, double[] q) {
        // Moves the robot's stored q to the given joints before reading the pose.
        robot.setQ(new RVector(q));
        Vector3d p = new Vector3d();
        robot.kine().get(p);
        return p;
    }

    private static double distance(Vector3d a, Vector3d b) {
        Vector3d d = new Vector3d();
        d.sub(a, b);
        return d.length();
    }

    private static Vector3d pathPosition(Trajectory trj, double t) {
        RVector3d s = new RVector3d();
        trj.interpolate(t, s, new RVector3d(), new RVector3d());
        return s;
    }

    @Test
    void clikSimulationEndsAtThePathEndAndReplays() throws Exception {
        // A copy-on-write list, because setQ3DOnly is called off the test thread while the test
        // clears and reads the list.
        List<double[]> shown = new CopyOnWriteArrayList<double[]>();
        Robot3D robot = new Robot3D(puma()) {
            @Override
            public void setQ3DOnly(double[] q) {
                shown.add(q);
                super.setQ3DOnly(q);
            }
        };
        Trajectory trj = path();
        CLIKSimulation simulation = new CLIKSimulation(robot, new CLIK(robot, 50, 50, 0.01), trj, 450);
        run(simulation, simulation.getRobotPanel(), simulation.getPlotPanel());

        double[][] data = simulation.getJointData();
        RVector3d s = new RVector3d();
        Quaternion quatd = new Quaternion();
        trj.interpolate(4.5, s, new RVector3d(), new RVector3d(), quatd, new RVector3d());
        // The last of the 450 recorded rows is compared with the path at 4.5 s.
        assertEquals(0, distance(position(robot, data[449]), s), 1e-4);
        Quaternion quat = new Quaternion();
        RMatrix4d T = robot.kine();
        // position() left the robot at the last recorded joints, so T is the final pose. |dot| is
        // used because q and -q give the same rotation.
        T.get(quat);
        assertEquals(1, Math.abs(quat.dot(quatd)), 1e-6);

        // The sleeps let earlier model updates end before clearing and give the replay time to
        // start. The replay must show the recorded rows themselves, in order.
        Thread.sleep(300);
        shown.clear();
        simulation.play();
        Thread.sleep(300);
        for (int i = 0; i < 3; i++)
            assertSame(data[i], shown.get(i));
    }

    @Test
    void clikrSimulationsEndAtThePathEnd() throws Exception {
        double[][] last = new double[3][];
        for (int kind = 0; kind < 3; kind++) {
            Robot3D robot = new Robot3D(puma());
            Trajectory trj = path();
            CLIKR clik = new CLIKR(robot, 50, 0.01, 3);
            ConstraintVelocity constraint = new ConstraintVelocity(robot, 1);
            // kind 0 has no constraint; kinds 1 and 2 pass the constraint through the subclass and
            // through the constructor.
            CLIKRSimulation simulation = kind == 0 ? new CLIKRSimulation(robot, clik, trj, 450)
                    : kind == 1 ? new ClikWithConstraintSimulation(robot, clik, constraint, trj, 450)
                    : new CLIKRSimulation(robot, clik, constraint, trj, 450);
            run(simulation, simulation.getRobotPanel(), simulation.getPlotPanel());
            double[][] data = simulation.getJointData();
            assertEquals(0, distance(position(robot, data[449]), pathPosition(trj, 4.5)), 1e-4);
            last[kind] = data[449];
        }
        // a simulation given a constraint applies it, so it moves the joints unlike the free one
        assertFalse(java.util.Arrays.equals(last[0], last[2]));
        // The subclass and the constructor form reach identical final joints.
        assertTrue(java.util.Arrays.equals(last[1], last[2]));
    }

    @Test
    void endEffectorControlSimulationsReduceThePositionError() throws Exception {
        for (boolean positionOnly : new boolean[] { false, true }) {
            Robot3D robot = new Robot3D(puma());
            Trajectory trj = path();
            double[] q0 = new double[6];
            robot.getQ().get(q0);
            // Offsets joints 2 to 4 from the start so the end effector begins away from the path.
            q0[1] += 0.1;
            q0[2] -= 0.1;
            q0[3] += 0.1;
            Solver2 solver = new Solver2(0.01, new RVector(q0), new RVector(6));
            EndEffControlSimulation simulation = positionOnly
                    ? new EndEffPosControlSimulation(robot, new ResolvedRateAcceleration(robot, 20, 100), solver, trj, 500)
                    : new EndEffControlSimulation(robot, new GravityCompensation(robot, 40, 400, 0.002, 0.2), solver, trj,
                            500);
            run(simulation, simulation.getRobotPanel(), simulation.getPlotPanel());
            double startError = distance(position(robot, q0), pathPosition(trj, 0));
            // The first plotted position error equals the error at the offset start.
            assertEquals(startError, simulation.plotEndEffErrPos.getChart().getXYPlot().getDataset().getYValue(0, 0), 1e-9);
            // For the full-pose controller, the first plotted orientation error is above 0.04.
            assertTrue(positionOnly || simulation.plotErrOrien.getChart().getXYPlot().getDataset().getYValue(0, 0) > 0.04);
            double[][] data = simulation.getJointData();
            // At the end the position error has dropped below a tenth of its starting value.
            assertTrue(distance(position(robot, data[499]), pathPosition(trj, 5)) < startError / 10);
        }
    }
}
