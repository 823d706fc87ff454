package javax.robotics.example;

import java.awt.BorderLayout;

import javax.media.j3d.View;
import javax.robotics.engine.clik.CLIK;
import javax.robotics.engine.robots.Robot3D;
import javax.robotics.engine.trajectory.Trajectory;
import javax.robotics.simulator.CLIKSimulation;
import javax.robotics.xml.XmlRobot;
import javax.robotics.xml.XmlTrapezoidal;
import javax.swing.JFrame;

/**
 * Closed-loop inverse kinematics of the shipped PUMA 560 along a straight path with a turn of the
 * end effector: the robot moves in the 3D view while the plots fill.
 */
public class CLIKExample {

    /**
     * Loads the robot and the path, and starts the simulation in a frame.
     *
     * @param args not used
     * @throws Exception when the robot or the path cannot be read
     */
    public static void main(String[] args) throws Exception {
        // The robot and the path are read as classpath resources.
        Robot3D robot = new Robot3D(new XmlRobot(CLIKExample.class.getResourceAsStream("/robots/puma560.xml")));
        Trajectory trj = new Trajectory(new XmlTrapezoidal(CLIKExample.class.getResourceAsStream("/paths/puma560-line.xml")));
        CLIK clik = new CLIK(robot, 50, 50, 0.01);
        CLIKSimulation simulation = new CLIKSimulation(robot, clik, trj, 500);
        // held until the view shows its first frame, so the motion is seen from its start
        simulation.stop();

        JFrame frame = new JFrame("CLIK example");
        // Closing the window ends the JVM, together with the simulation.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(simulation.getRobotPanel(), BorderLayout.WEST);
        frame.add(simulation.getPlotPanel(), BorderLayout.CENTER);
        frame.setSize(1300, 700);
        frame.setVisible(true);
        View view = simulation.getRobotPanel().getSimpleUniverse().getViewer().getView();
        // The frame number becomes nonzero once the view has rendered a frame; it is polled every
        // 100 ms.
        while (view.getFrameNumber() == 0)
            Thread.sleep(100);
        simulation.start();
    }
}
