package javax.robotics.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.robotics.engine.robots.Robot3D;
import javax.robotics.vecmath.RVector;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import javolution.util.FastList;

/**
 * The <code>JointSpinnerPanel</code> class provides a panel that can be used to move the joints
 * of robots with <code>JSpinner</code> components.
 * 
 * 
 * @see javax.robotics.swing.KinematicsPanel
 * @see javax.robotics.swing.TipPanel
 * @see javax.robotics.swing.JacobianPanel
 * @see javax.swing.JSpinner
 * 
 * 
 * 
 */
public class JointSpinnerPanel extends JPanel implements ChangeListener {

    private static final long serialVersionUID = 3906084555432540466L;

    private int dof = 0;

    private double step = 0.01;

    private Robot3D robot;

    /**
     * q0 keeps what getQ returned at construction, and resetValue returns to it. qMin and qMax
     * bound every spinner and every setValue call.
     */
    private RVector q0, qMin, qMax;

    private GridBagLayout gridbag;

    private GridBagConstraints c;

    private FastList<JSpinner> spinners;

    private JButton set, reset;

    private JLabel errorLabel;

    /**
     * <code>JointSpinnerPanel</code> constructor.
     * 
     * @param robot
     *            the <code>Robot3D</code> which joints has to be moved
     * @param stepSize
     *            the step of the spinners
     */
    public JointSpinnerPanel(Robot3D robot, double stepSize) {
        this.robot = robot;
        this.step = stepSize;
        dof = this.robot.getDof();
        q0 = this.robot.getQ();
        qMin = this.robot.getQMin();
        qMax = this.robot.getQMax();

        errorLabel = new JLabel("");
        errorLabel.setForeground(Color.RED);
        spinners = new FastList<JSpinner>(dof);
        gridbag = new GridBagLayout();
        c = new GridBagConstraints();

        // Fill horizontally
        c.fill = GridBagConstraints.HORIZONTAL;

        // x=0 all components.
        c.gridx = 0;
        setLayout(gridbag);

        // border
        setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder(BorderFactory.createLineBorder(Color.gray),
                        "Joints Position"), BorderFactory.createEmptyBorder(2,
                5, 2, 5)));

        // spinners
        Insets ins = new Insets(1, 1, 1, 1);
        // one spinner per joint
        for (int i = 0; i < dof; i++) {
            // SpinnerNumberModel rejects an initial value outside min..max with
            // IllegalArgumentException, so each joint must start within its limits.
            JSpinner s = createJSpinner("joint" + (i + 1), qMin.getElement(i),
                    qMax.getElement(i), q0.getElement(i), step);
            // x=0, y is the index of the joint
            c.gridy = i;
            // There should be 1 pixel of spacing on all sides of the
            // components.
            c.insets = ins;
            // Set the constraints and add spin box
            gridbag.setConstraints(s, c);
            // the name is the joint number
            s.setName(Integer.toString(i + 1));
            s.addChangeListener(this);
            add(s);
            spinners.add(s);
        }

        // button panel below the spinners
        c.gridy = dof;
        // Rows 0..dof-1 hold the spinners. With 6 joints the buttons land in row 6 and the error
        // label in row 7.
        add(createButtonPanel(), c);

        // Put error message in the row below button panel
        c.gridy = dof + 1;
        add(errorLabel, c);

    }

    /**
     * sets the panel and the robot joints to position q
     * 
     * @param q
     *            the <code>RVector</code> of joint position
     */
    public final void setValue(RVector q) {
        // Bounds are inclusive. When a joint is out of range, the joints before it have already
        // been set and the later ones keep their old values.
        for (int i = 0; i < dof; i++) {
            JSpinner s = spinners.get(i);

            if ((q.getElement(i) < qMin.getElement(i))
                    || (q.getElement(i) > qMax.getElement(i))) {
                errorLabel.setText("joint " + (i + 1) + " not in range");
                return;
            }

            // Setting the spinner fires stateChanged, which moves the robot joint. This is how the
            // method moves the robot as well as the panel.
            s.setValue(q.getElement(i));
        }
        errorLabel.setText("");
    }

    /**
     * returns the position of the joints
     * 
     * @return the <code>RVector</code> of joint position
     */
    public RVector getValue() {
        RVector q = new RVector(dof);
        for (int i = 0; i < dof; i++) {
            JSpinner s = spinners.get(i);
            // The models were built from doubles, so their values are Double.
            q.setElement(i, (Double) s.getValue());
        }
        return q;
    }

    /**
     * updates the panel to the current joints position
     */
    public void updateValue() {
        // Values outside qMin..qMax stop part way, as described in setValue.
        setValue(robot.getQ());
    }

    /**
     * resets the panel and the robot joints to the initial robot position
     */
    public void resetValue() {
        setValue(q0);
    }

    public void stateChanged(ChangeEvent e) {
        JSpinner source = (JSpinner) e.getSource();
        // The spinner name is the 1-based joint number set in the constructor, not an index into
        // spinners.
        int joint = Integer.parseInt(source.getName());
        robot.setQ3D((Double) source.getValue(), joint);
        errorLabel.setText("");
    }

    /*
     * Creates a JSpinner with the given tooltip, range, initial value and step
     * and registers this panel as its change listener.
     */
    private JSpinner createJSpinner(String tip, double min, double max,
            double value, double step) {
        JSpinner spinner = new JSpinner(new SpinnerNumberModel(value, min, max,
                step));
        spinner.addChangeListener(this);
        spinner.setToolTipText(tip);
        spinner.setPreferredSize(new Dimension(100, 20));
        return spinner;
    }

    // create button panel
    private JPanel createButtonPanel() {
        JPanel bp = new JPanel();

        set = new JButton("Set");
        set.setToolTipText("Update the values to the current joints position");
        set.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateValue();
            }
        });
        bp.add(set);

        reset = new JButton("Reset");
        reset.setToolTipText("Sets the values to initial position");
        reset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resetValue();
            }
        });
        bp.add(reset);
        return bp;
    }

    /**
     * gets the step size of the spinners
     * 
     * @return the step size of the spinners
     */
    public final double getStepSize() {
        return step;
    }

}
