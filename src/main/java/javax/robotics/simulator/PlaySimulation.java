package javax.robotics.simulator;

import java.util.TimerTask;

import javax.robotics.engine.robots.Robot3D;

/**
 * The <code>TimerTask</code> that replays a simulation: each run shows the
 * next row of the joint data on the 3D robot, going back to the first row
 * after the last.
 * 
 * @see java.util.Timer
 */
public class PlaySimulation extends TimerTask {

    /**
     * the robot on which the data are shown
     */
    private final Robot3D robot;
    /**
     * the joint data, one row per sample
     */
    private final double[][] jointData;
    /**
     * the row shown by the next run
     */
    private int row = 0;

    /**
     * Constructor of the <code>PlaySimulation</code>.
     * 
     * @param robot the robot on which the data are shown
     * @param jointData the joint data, one row per sample
     * @param deltaTimer the period in milliseconds at which the task is scheduled
     */
    public PlaySimulation(Robot3D robot, double[][] jointData, int deltaTimer) {
        this.robot = robot;
        this.jointData = jointData;
    }

    /**
     * Shows the next row of the joint data.
     */
    public void run() {
        // An empty jointData throws here on the first run.
        robot.setQ3DOnly(jointData[row]);
        // Wraps to the first row. With 100 rows, row 99 is followed by row 0. A java.util.Timer
        // runs its tasks on a single thread, so row is only changed there.
        row = (row + 1) % jointData.length;
    }
}
