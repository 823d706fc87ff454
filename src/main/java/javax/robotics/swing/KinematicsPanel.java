package javax.robotics.swing;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.robotics.engine.robots.Robot3D;
import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * The <code>KinematicsPanel</code> class is a Panel that creates all the other
 * panels<br>
 * That is
 * <ul>
 * <li> JointSpinnerPanel </li>
 * <li> TipPanel </li>
 * <li> JacobianPanel </li>
 * </ul>
 * 
 * @see javax.robotics.swing.JointSpinnerPanel
 * @see javax.robotics.swing.TipPanel
 * @see javax.robotics.swing.JacobianPanel
 * 
 * 
 * 
 */
public class KinematicsPanel extends JPanel {

    private static final long serialVersionUID = 3256442499685233201L;

    private final JointSpinnerPanel jointPanel;

    private final TipPanel tipPanel;

    private final JacobianPanel jacobianPanel;

    /**
     * <code>KinematicsPanel</code> constructor.
     * 
     * @param robot
     *            the <code>Robot3D</code> to which the panels reference
     */
    public KinematicsPanel(Robot3D robot) {
        // Uses the same 0.01 step as the field defaults in JointSpinnerPanel and TipPanel.
        this(robot, 0.01);
    }

    /**
     * <code>KinematicsPanel</code> constructor.
     * 
     * @param robot
     *            the <code>Robot3D</code> to which the panels reference
     * @param stepSize
     *            the stepSize of the JSpinners
     */
    public KinematicsPanel(Robot3D robot, double stepSize) {
        // All three panels get the same robot. Nothing here links them, so TipPanel only reloads
        // the pose through its own Set button.
        jointPanel = new JointSpinnerPanel(robot, stepSize);
        tipPanel = new TipPanel(robot, stepSize);
        jacobianPanel = new JacobianPanel(robot);

        setBorder(BorderFactory
                .createCompoundBorder(BorderFactory
                        .createTitledBorder(BorderFactory
                                .createLineBorder(Color.gray), "Kinematics"),
                        BorderFactory.createEmptyBorder(2, 5, 2, 5)));
        // layout
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        // The panels are stacked in one column: joints in row 0, tip in row 1, Jacobian in row 2.
        c.fill = GridBagConstraints.VERTICAL;
        setLayout(gbl);

        // position 1
        c.gridy = 0;
        add(jointPanel, c);

        // position 2
        c.gridy = 1;
        add(tipPanel, c);

        // position 3
        c.gridy = 2;
        add(jacobianPanel, c);
    }

    /**
     * 
     * @return returns the joint panel
     */
    public final JointSpinnerPanel getJointPanel() {
        return jointPanel;
    }

    /**
     * 
     * @return returns the tip panel
     */
    public final TipPanel getTipPanel() {
        return tipPanel;
    }

}
