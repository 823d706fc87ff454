package javax.robotics.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.robotics.engine.robots.Robot3D;
import javax.robotics.vecmath.Matrix;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that shows the geometric Jacobian of a <code>Robot3D</code> at its
 * current joint position, one row per task coordinate and one column per
 * joint.
 * 
 * @see javax.robotics.swing.KinematicsPanel
 */
public class JacobianPanel extends JPanel implements ActionListener {

    private static final long serialVersionUID = 3761403127364056116L;

    private final Robot3D robot;

    /**
     * the 6 x dof labels showing the Jacobian
     */
    private final JLabel[][] cells;

    /**
     * <code>JacobianPanel</code> constructor.
     * 
     * @param robot
     *            the <code>Robot3D</code> whose Jacobian is shown
     */
    public JacobianPanel(Robot3D robot) {
        this.robot = robot;
        int dof = robot.getDof();

        setBorder(BorderFactory.createCompoundBorder(BorderFactory
                .createTitledBorder(BorderFactory.createLineBorder(Color.gray),
                        "Jacobian"), BorderFactory.createEmptyBorder(2, 5, 2, 5)));
        setLayout(new BorderLayout(2, 5));

        // Six rows by dof columns. GridLayout fills row by row, so adding in i-then-j order puts
        // cells[i][j] at row i, column j.
        JPanel grid = new JPanel(new GridLayout(6, dof, 8, 2));
        cells = new JLabel[6][dof];
        for (int i = 0; i < 6; i++)
            for (int j = 0; j < dof; j++) {
                cells[i][j] = new JLabel();
                grid.add(cells[i][j]);
            }
        add(grid, BorderLayout.CENTER);

        JButton update = new JButton("Set");
        update.addActionListener(this);
        update.setToolTipText("Update the values to the current joints position");
        add(update, BorderLayout.SOUTH);

        // Filled once here so the panel shows the Jacobian before the first press of Set.
        updateValue();
    }

    /**
     * Shows the Jacobian at the current joint position of the robot
     */
    private void updateValue() {
        // Only the first 6 rows and dof columns of J are read.
        Matrix J = robot.jacobian();
        for (int i = 0; i < cells.length; i++)
            for (int j = 0; j < cells[i].length; j++)
                cells[i][j].setText(String.format(Locale.US, "%8.4f", J.getElement(i, j)));
    }

    public void actionPerformed(ActionEvent e) {
        // The only action source is the Set button.
        updateValue();
    }
}
