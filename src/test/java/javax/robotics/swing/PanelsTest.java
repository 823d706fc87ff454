/*
 * Loads a robot from an XML resource before each test, shows a Swing panel built on it in a frame,
 * and drives the panel through key events, setters and button clicks to check both the robot and
 * what the panel displays. One test exports the 3D view with Ctrl+E and counts orange pixels in
 * the exported image. The other sets joint values, reads the Jacobian panel and moves the tip
 * through a spinner, checking accepted and refused input. Each test disposes the windows it
 * opened.
 */
package javax.robotics.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Locale;

import javax.media.j3d.Canvas3D;
import javax.robotics.engine.robots.Robot3D;
import javax.robotics.image.ImageDisplayer;
import javax.robotics.vecmath.RVector;
import javax.robotics.xml.XmlRobot;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PanelsTest {

    private Robot3D robot;

    @BeforeEach
    void load() throws Exception {
        // A fresh robot per test keeps joint moves made in one test from changing the starting
        // pose of the other.
        robot = new Robot3D(new XmlRobot(PanelsTest.class.getResourceAsStream("/robots/puma560.xml")));
    }

    /**
     * The frame is filled, packed and shown inside invokeAndWait, so the panel is laid out and
     * visible by the time this returns.
     */
    private static JFrame show(Component panel) throws Exception {
        JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(() -> {
            frame.add(panel);
            frame.pack();
            frame.setVisible(true);
        });
        return frame;
    }

    /** @return the first component of the type (with the tooltip, if given) under c */
    private static <T extends Component> T find(Container c, Class<T> type, String tip) {
        for (Component child : c.getComponents()) {
            // A non-null tip is only usable when the type is a spinner, because each matching
            // child is cast to JSpinner to read its tooltip.
            if (type.isInstance(child) && (tip == null || tip.equals(((JSpinner) child).getToolTipText())))
                return type.cast(child);
            // The search is depth-first in component order, so a match inside an earlier child
            // wins over a later sibling.
            if (child instanceof Container) {
                T found = find((Container) child, type, tip);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    void exportShowsTheRobotInAnImageOfTheCanvasSize() throws Exception {
        RobotPanel panel = new RobotPanel(400, 400);
        panel.addRobotToDefaultConfiguration(robot);
        JFrame frame = show(panel);
        // Polls every 100 ms for up to 300 tries (30 s) until the view has rendered a frame, so
        // the export runs after the canvas has drawn something.
        for (int t = 0; t < 300 && panel.getSimpleUniverse().getViewer().getView().getFrameNumber() == 0; t++)
            Thread.sleep(100);
        Canvas3D canvas = find(panel, Canvas3D.class, null);
        // The Ctrl+E press is dispatched on the event thread; the test expects it to open an
        // ImageDisplayer window holding the export.
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_E, KeyEvent.CHAR_UNDEFINED)));
        ImageDisplayer displayer = null;
        // If several displayers are showing, the last one in the window list is kept.
        for (Window w : Window.getWindows())
            if (w instanceof ImageDisplayer && w.isShowing())
                displayer = (ImageDisplayer) w;
        assertNotNull(displayer);
        BufferedImage image = (BufferedImage) ((ImageIcon) find(displayer, JLabel.class, null).getIcon()).getImage();
        assertEquals(canvas.getWidth(), image.getWidth());
        assertEquals(canvas.getHeight(), image.getHeight());
        int robotPixels = 0; // the joints' orange, which neither the background nor the axes have
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++) {
                // Splits the packed RGB into channels; for example 0xC08030 gives r=192, g=128,
                // b=48, which passes the orange test below.
                int rgb = image.getRGB(x, y), r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                if (r > 150 && g > 60 && g < 220 && b < 100)
                    robotPixels++;
            }
        // More than 200 such pixels is taken as the robot being drawn in the export.
        assertTrue(robotPixels > 200, robotPixels + " robot pixels");
        displayer.dispose();
        frame.dispose();
    }

    @Test
    void kinematicsPanelsMoveTheRobot() throws Exception {
        KinematicsPanel panel = new KinematicsPanel(robot);
        JFrame frame = show(panel);
        assertNotNull(find(panel, JacobianPanel.class, null));

        // joints: a value out of range is refused and leaves the robot, one in range moves it
        JointSpinnerPanel joints = panel.getJointPanel();
        RVector q = robot.getQ(), moved = robot.getQ();
        // Index 1 is reported as "joint 2", and the value 10 is expected to lie outside that
        // joint's range.
        moved.setElement(1, 10);
        joints.setValue(moved);
        assertEquals("joint 2 not in range", find(joints, JLabel.class, null).getText());
        // A tolerance of 0 makes this an exact check that the refused value left every joint
        // unchanged.
        assertTrue(q.epsilonEquals(robot.getQ(), 0));
        // A step of 0.1 from the current value is expected to stay within the joint's range.
        moved.setElement(1, q.getElement(1) + 0.1);
        joints.setValue(moved);
        assertTrue(moved.epsilonEquals(robot.getQ(), 0));

        // the Jacobian panel shows the Jacobian at the current joints after Set
        JacobianPanel jacobian = find(panel, JacobianPanel.class, null);
        find(jacobian, JButton.class, null).doClick();
        // US locale forces a '.' decimal point, and the second child of the panel's first
        // container is expected to show row 0, column 1.
        assertEquals(String.format(Locale.US, "%8.4f", robot.jacobian().getElement(0, 1)),
                ((JLabel) find(jacobian, Container.class, null).getComponent(1)).getText());

        // tip: a reachable position moves the end effector there, an unreachable one is refused
        TipPanel tip = panel.getTipPanel();
        // The tip spinners are refreshed from the current pose first, so the x edit starts from
        // the real end-effector position.
        tip.updateValue();
        // m03 is the x translation of the forward-kinematics matrix; the target lies 0.05 closer
        // to the origin along x.
        double x = robot.kine().m03 - 0.05;
        // The tip spinner is found by its tooltip "x", and setting its value is expected to run
        // inverse kinematics and move the robot.
        find(tip, JSpinner.class, "x").setValue(x);
        assertEquals(x, robot.kine().m03, 1e-6);
        assertEquals("", find(tip, JLabel.class, null).getText());
        // x = 99 is expected to be out of reach, so the solver fails to converge.
        find(tip, JSpinner.class, "x").setValue(99.0);
        assertEquals("IK not converge", find(tip, JLabel.class, null).getText());
        // After the refusal, the end effector is still at the last reachable x.
        assertEquals(x, robot.kine().m03, 1e-6);
        frame.dispose();
    }
}
