package javax.robotics.simulator;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.j3d.Behavior;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.robotics.engine.clik.CLIK;
import javax.robotics.engine.robots.Robot3D;
import javax.robotics.engine.trajectory.Trajectory;
import javax.robotics.plot.MultiPlot;
import javax.robotics.plot.MultiPlotPanel;
import javax.robotics.swing.RobotPanel;
import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;

/**
 *  This class simulates the CLIK algorithm. The input is a {@link javax.robotics.engine.clik.CLIK}
 *  engine, a {@link Robot3D} and a {@link Trajectory} of the same dimensions of
 *  the CLIK engine and the robot. Such a class also provides a {@link
 *  MultiPlotPanel} for the plots and a {@link RobotPanel} for the 3D view of
 *  the robot in motion. The behavior can be reinitialize using the same CLIK or
 *  changing it. The main method is processStimulus(Enumeration) which is
 *  defined in the interface Behavior. A convenient method gives the array of
 *  joint data simulated so far.
 *
 *  @see javax.robotics.engine.clik.CLIK
 *  @see Robot3D
 *  @see Trajectory
 */
public class CLIKSimulation extends Behavior {
    
    /**
     * the robot to be simulated
     */
    Robot3D robot;
    /**
     * the <code>CLIK</code> engine to be used
     */
    private CLIK clik;
    /**
     * the trajectory subject to control
     */
    private Trajectory trj;
    /**
     * WakeUpCriterion for the <code>Behavior</code>
     */
    private WakeupCriterion wakeUp;
    /**
     * the number of points of the path to control
     */
    private int points;
    /**
     * the time instants of the simulation
     */
    private double time = 0;
    /**
     * the time step in second between two points of the simulation
     */
    private double timeStep;
    /**
     * Timer for scheduling the update of the 3D scene
     */
    private final Timer sceneTimer;
    /**
     * the current point of the planned trajectory
     */
    volatile int i = 0;
    /**
     * the joint data computed with the CLIK
     */
    double[][] jointData;
    /**
     * degree of freedom: number of joints
     */
    private int dof;
    /**
     * the joint position vector
     */
    private final RVector q;
    /**
     * the joint velocity vector
     */
    private final RVector qp;
    /**
     * the desired task space position data
     */
    private final RVector3d s = new RVector3d();
    /**
     * the desired task space velocity data
     */
    private final RVector3d ds = new RVector3d();
    /**
     * the desired task space acceleration data
     */
    private final RVector3d dds = new RVector3d();
    /**
     * the desired task space orientation data
     */
    private final Quaternion quatd = new Quaternion();
    /**
     * the desired task space rotational velocity data
     */
    private final RVector3d wd = new RVector3d();
    /**
     * the panel for the plots
     */
    private final MultiPlotPanel plotPanel;
    /**
     * plot of the orientation error
     */
    private final MultiPlot plotErrOrien;
    /**
     * plot of the joints velocity
     */
    private final MultiPlot plotJVel;
    /**
     * plot of the end effector position error
     */
    private final MultiPlot plotEndEffErrPos;
    /**
     * plot of the joints position
     */
    private final MultiPlot plotJPos;
    /**
     * the panel for the 3D robot view
     */
    private final RobotPanel robotPanel;
    /**
     * the Timer task at which the scene 3D scene is updated
     */
    private final static long updateSchedulerTime = 150L;
    /**
     * the period in milliseconds of the replay timer
     */
    final static int deltaTimer = 20;

    /**
     * the time duration in second of the simulation
     */
    private double timeDuration;

    /**
     * Constructor of the <code>CLIKSimulation</code>.
     *
     * @param robot  robot on which the control is based
     * @param clik   CLIK engine
     * @param trj    desired trajectory on which the controller acts
     * @param points number of points of the trajectory
     */
    public CLIKSimulation(Robot3D robot, CLIK clik, Trajectory trj, int points) {
        this.robot = robot;
        this.clik = clik;
        this.trj = trj;
        this.points = points;
        timeStep = clik.getSampleTime();
        // The plot x range comes from the number of points times the sample time, for example 1000
        // points at 0.005 s give 5 s.
        timeDuration = this.points * this.timeStep;
        dof = robot.getDof();
        jointData = new double[points][dof];
        // The engine's own joint vectors are held rather than copied, so each step updates them
        // without further calls.
        q = clik.getJointsPosition();
        qp = clik.getJointsVelocity();
        sceneTimer = new Timer();
        // The seconds-to-milliseconds conversion is rounded to whole ms, for example 0.01 s gives
        // 10 ms.
        wakeUp = new WakeupOnElapsedTime(Math.round(clik.getSampleTime() * 1000));
        plotPanel = new MultiPlotPanel();

        plotJPos = new MultiPlot("Joints Position", "[s]", "[rad] or [m]", "1",
                "2", "3", "4", "5", "6");
        plotJPos.setXRange(0, timeDuration);

        plotJVel = new MultiPlot("Joints Velocity", "[s]", "[rad/s]", "1", "2",
                "3", "4", "5", "6");
        plotJVel.setXRange(0, timeDuration);

        plotErrOrien = new MultiPlot("End eff orien error", "[s]", "[rad]");
        plotErrOrien.setXRange(0, timeDuration);

        plotEndEffErrPos = new MultiPlot("End eff position error", "[s]", "[m]");
        plotEndEffErrPos.setXRange(0, timeDuration);

        robotPanel = new RobotPanel();
        // This hooks the behavior into the scene, so Java3D can invoke initialize and
        // processStimulus.
        robotPanel.addRobotToDefaultConfiguration(robot, this);
        
    }

    

    /**
     *  See the documentation of this method in {@link Behavior}.
     */
    public void initialize() {
        // Draws the starting configuration of the engine before any step.
        robot.setQ3D(q);
        trj.interpolate(time, s, ds, dds, quatd, wd);
        clik.step(s, ds, quatd, wd);
        // Row 0 is the state after the step at time 0, keeping the row number equal to time /
        // timeStep.
        q.get(jointData[i]);
        wakeupOn(wakeUp);
        // Every 150 ms, a separate Timer thread redraws the robot from the row at index i,
        // decoupled from the control rate.
        sceneTimer.scheduleAtFixedRate(new Update3DScene(), 0,
                                   updateSchedulerTime);
        createPlotPanel();
        updatePlotPanel();
    }

    /**
     *  See the documentation of this method in {@link Behavior}.
     */
    public void processStimulus(Enumeration criteria) {

        // Ends when the last row, points-1, is written. Row 0 comes from initialize and one row
        // comes from each later stimulus, so the index never passes jointData's length.
        if (i >= points - 1) {
            setEnable(false);
            // A cancelled Timer cannot be reused, so the redraw cannot restart after the
            // simulation ends.
            sceneTimer.cancel();
            plotPanel.fillPlots();
            return;
        }
        // Time grows by one sample per stimulus, so row i corresponds to i * timeStep seconds. At
        // 0.02 s, row 50 is 1.0 s.
        time += timeStep;
        // Wakeup conditions in Java3D fire only once, so the criterion is re-armed each time to
        // get the next stimulus.
        wakeupOn(wakeUp);
        // Besides the position data, interpolate also fills the desired orientation quaternion and
        // angular velocity, which the engine needs to control the full pose.
        trj.interpolate(time, s, ds, dds, quatd, wd);
        clik.step(s, ds, quatd, wd);
        // q belongs to the engine, so this copies the post-step values into the next row.
        q.get(jointData[i + 1]);
        // The index is advanced once the row is filled, so the scene timer never draws an
        // empty row.
        i++;
        updatePlotPanel();
    }

    /**
     *  Returns the {@link MultiPlotPanel} of this simulator.
     *
     * @return the <code>MultiPlotPanel</code> of this simulator
     */
    public final MultiPlotPanel getPlotPanel() {
        return plotPanel;
    }

    /**
     *  Returns the {@link RobotPanel} of this simulator.
     *
     * @return the <code>RobotPanel</code> of this simulator
     */
    public final RobotPanel getRobotPanel() {
        return robotPanel;
    }

    /**
     *  Returns the array of the joints data of the simulation. The first index
     *  is the time (in sampling unit), and the second is the joint number.
     *
     * @return the joint data of the simulation
     */
    public final double[][] getJointData() {
        return jointData;
    }

    /**
     *  Plays repeatedly the 3D view of the demo using the Java3D library.
     *
     */
    public void play() {
        Timer playTimer = new Timer();
        PlaySimulation playSimulation = new PlaySimulation(robot, jointData,
                deltaTimer);
        playTimer.scheduleAtFixedRate(playSimulation, 0, deltaTimer);
    }

    /**
     *  Start the simulation.
     *
     */
    public void start() {
        this.setEnable(true);
    }

    /**
     *  Stop the simulation.
     *
     */
    public void stop() {
        this.setEnable(false);
    }

    /**
     *  The <code>TimerTask</code> used to schedule the update of the 3D scene
     *  of the simulated robot.
     *
     *@see Timer
     */
    private final class Update3DScene extends TimerTask {

        /**
         *  Updates the 3D scene of the robot.
         */
        public void run() {
            // Runs on the scene timer thread and reads the index the behavior keeps advancing, so
            // it shows a recent row.
            robot.setQ3DOnly(jointData[i]);
        }
    }

    /**
     *  Creates the plot panel.
     */
    private final void createPlotPanel() {
        plotPanel.add(plotJPos);
        plotPanel.add(plotJVel);
        plotPanel.add(plotEndEffErrPos);
        plotPanel.add(plotErrOrien);
    }
    
    
    /**
     *  Updates the plots with the most recent data
     */
    private final void updatePlotPanel() {
        plotJPos.addVector(time, q, true);
        plotJVel.addVector(time, qp, true);
        plotEndEffErrPos.addPoint(0, time, clik.getPositionError().length(),
                                  true);
        plotErrOrien.addPoint(0, time, clik.getOrientationError().length(),
                              true);
    }
}
