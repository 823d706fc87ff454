package javax.robotics.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.robotics.engine.robots.Robot3D;
import javax.robotics.vecmath.RMatrix3d;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel that renders the tip position and orientation. <br>
 * It can be used to move the end effector of a <code>Robot3D</code> to a
 * desired position of orientation. <br> The user/programmer can specify the
 * <code>Robot3D</code> at this panels constructor.
 * 
 * 
 *
 */
public class TipPanel extends JPanel implements ChangeListener, ActionListener {

    private static final long serialVersionUID = 3978143257605911607L;

    private double step = 0.01;

    private JSpinner x, y, z, roll, pitch, yaw;

    private JButton update;

    private JLabel errorLabel;

    private Robot3D robot;

    /**
     * <code>TipPanel</code> constructor.
     * 
     * @param robot
     *            the <code>Robot3D</code> to which the panel referees
     * @param stepSize
     *            the step size of the referring spinners
     */
    public TipPanel(Robot3D robot, double stepSize) {
        this.robot = robot;
        this.step = stepSize;

        // createPanel builds the spinners that updateValue reads, so it must come first.
        createPanel();

        updateValue();
    }

    private JSpinner createJSpinner(String tip) {
        // Every tip spinner starts at 0 with limits -100..100, and updateValue then loads the real
        // pose.
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(0.0, -100.0,
                100.0, step));
        spinner.addChangeListener(this);
        spinner.setToolTipText(tip);
        spinner.setSize(new Dimension(65, 20));
        return spinner;
    }

    private JPanel createPositionPanel() {
        JPanel fp = new JPanel();
        fp.setLayout(new GridLayout(3, 1, 0, 0));

        // first axis
        x = createJSpinner("x");
        fp.add(x);

        // second axis
        y = createJSpinner("y");
        fp.add(y);

        // third axis
        z = createJSpinner("z");
        fp.add(z);
        return fp;
    }

    private JPanel createOrientationPanel() {
        JPanel tp = new JPanel();
        tp.setLayout(new GridLayout(3, 1, 0, 0));

        // first axis
        roll = createJSpinner("roll");
        tp.add(roll);

        // second axis
        pitch = createJSpinner("pitch");
        tp.add(pitch);

        // third axis
        yaw = createJSpinner("yaw");
        tp.add(yaw);
        return tp;
    }

    private void createPanel() {
        // Tipposition
        setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder(BorderFactory.createLineBorder(Color.gray),
                        "Tip"), BorderFactory.createEmptyBorder(2, 5, 2, 5)));
        BorderLayout layout = new BorderLayout();
        // gaps between the regions
        layout.setHgap(2);
        layout.setVgap(5);
        setLayout(layout);

        // Add JLabel
        errorLabel = new JLabel(" ");
        errorLabel.setForeground(Color.RED);
        add(errorLabel, BorderLayout.NORTH);

        // Position
        add(createPositionPanel(), BorderLayout.WEST);

        // Orientation
        add(createOrientationPanel(), BorderLayout.EAST);

        // button panel
        update = new JButton("Set");
        update.addActionListener(this);
        update
                .setToolTipText("Update the values to the current robot end effector position and orien");
        add(update, BorderLayout.SOUTH);

    }

    /**
     * Updates the spinners to the current end effector position and
     * orientation of the robot
     */
    public final void updateValue() {
        // listeners are removed so that setting the values does not move the robot
        x.removeChangeListener(this);
        y.removeChangeListener(this);
        z.removeChangeListener(this);
        roll.removeChangeListener(this);
        pitch.removeChangeListener(this);
        yaw.removeChangeListener(this);

        // rotation and translation of the tip
        RMatrix3d M = new RMatrix3d();
        RVector3d p = new RVector3d();

        // forward kinematics of the current joint position
        RMatrix4d T = new RMatrix4d(robot.kine());

        T.get(M, p);

        x.setValue(p.x);
        y.setValue(p.y);
        z.setValue(p.z);
        // This is the inverse of rpy(). With R = Rz(roll)·Ry(pitch)·Rx(yaw), m10/m00 = tan(roll)
        // and m21/m22 = tan(yaw). For example, a pure 90° turn about z gives m00=0 and m10=1, so
        // roll = π/2 and pitch = yaw = 0.
        roll.setValue(Math.atan2(M.m10, M.m00));
        // The square root equals |cos(pitch)|, which keeps pitch within -π/2..π/2. At pitch =
        // ±π/2, m10, m00, m21 and m22 are all 0, and atan2(0, 0) returns 0, so roll and yaw both
        // read 0.
        pitch
                .setValue(Math.atan2(-M.m20, Math.sqrt(M.m21 * M.m21 + M.m22
                        * M.m22)));
        yaw.setValue(Math.atan2(M.m21, M.m22));

        // The listeners are added back only after all six values are set. Otherwise IK would run
        // on a pose mixing new and old values.
        x.addChangeListener(this);
        y.addChangeListener(this);
        z.addChangeListener(this);
        roll.addChangeListener(this);
        pitch.addChangeListener(this);
        yaw.addChangeListener(this);

        errorLabel.setText("");
    }

    /**
     * 
     * gets the step size of the used spinners
     * 
     * @return the step size of the <code>JSpinners</code>
     */
    public final double getStepSize() {
        return step;
    }

    // update the robot position when one of the spinners
    // changes a value
    public void stateChanged(ChangeEvent e) {
        // A change to any single spinner solves IK for the whole pose, using all six current
        // spinner values.
        RMatrix4d T = new RMatrix4d(rpy(), new RVector3d((Double) x.getValue(),
                (Double) y.getValue(), (Double) z.getValue()), 1.0);

        RVector q = robot.invKine(T);
        if (q != null) {
            errorLabel.setText("");
            // A solution outside the joint limits is not applied, and the robot stays where it
            // was.
            if (checkRange(q)) {
                robot.setQ3D(q);
                errorLabel.setText("");
            } else {
                errorLabel.setText("IK not in range");
            }
        } else {
            // A null result from invKine leaves the robot unmoved.
            errorLabel.setText("IK not converge");
        }
    }

    public void actionPerformed(ActionEvent e) {
        // The only action source is the Set button.
        updateValue();
    }

    // rotation matrix from the roll, pitch and yaw spinners
    private RMatrix3d rpy() {
        RMatrix3d R = new RMatrix3d();
        // Angles are in radians, as Math.cos and Math.sin expect. With the default step of 0.01,
        // each click turns about 0.57°.
        double ca = Math.cos((Double) roll.getValue());
        double sa = Math.sin((Double) roll.getValue());
        double cb = Math.cos((Double) pitch.getValue());
        double sb = Math.sin((Double) pitch.getValue());
        double cc = Math.cos((Double) yaw.getValue());
        double sc = Math.sin((Double) yaw.getValue());

        R.m00 = ca * cb;
        R.m01 = ca * sb * sc - sa * cc;
        R.m02 = ca * sb * cc + sa * sc;

        R.m10 = sa * cb;
        R.m11 = sa * sb * sc + ca * cc;
        R.m12 = sa * sb * cc - ca * sc;

        R.m20 = -sb;
        R.m21 = cb * sc;
        R.m22 = cb * cc;

        return R;
    }

    /**
     * @return true if q in range, else false
     */
    private boolean checkRange(RVector q) {
        boolean isInRange = true;

        int dof = robot.getDof();
        for (int i = 0; i < dof; i++) {
            // Limits are inclusive and are checked over robot.getDof() elements of q. The first
            // joint out of range ends the scan.
            if ((q.getElement(i) < robot.getQMin().getElement(i))
                    || (q.getElement(i) > robot.getQMax().getElement(i))) {
                isInRange = false;
                break;
            }
        }
        return isInRange;
    }

}
