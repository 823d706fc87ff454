package javax.robotics.simulator;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.j3d.Behavior;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.robotics.engine.clik.CLIKR;
import javax.robotics.engine.clik.ConstraintVelocity;
import javax.robotics.engine.robots.Robot3D;
import javax.robotics.engine.trajectory.Trajectory;
import javax.robotics.plot.MultiPlot;
import javax.robotics.plot.MultiPlotPanel;
import javax.robotics.swing.RobotPanel;
import javax.robotics.vecmath.RVector;

/**
 *  This class simulates the RCLIK algorithm. The input is a {@link CLIKR}
 *  engine, a {@link Robot3D} and a {@link Trajectory} of the same dimensions of
 *  the RCLIK engine and the robot. Such a class also provides a {@link
 *  MultiPlotPanel} for the plots and a {@link RobotPanel} for the 3D view of
 *  the robot in motion. The behavior can be reinitialize using the same RCLIK
 *  or changing it. The main method is processStimulus(Enumeration) which is
 *  defined in the interface Behavior. A convenient method gives the array of
 *  joint data simulated so far.
 *
 *  @see CLIKR
 *  @see Robot3D
 *  @see Trajectory
 */
public class CLIKRSimulation extends Behavior {
    
    /**
     * the robot to be simulated
     */
    final Robot3D robot;
    /**
     * the <code>CLIKR</code> engine to be used
     */
    final CLIKR clik;
    /**
     * the <code>ConstraintVelocity</code> to be used
     */
    final ConstraintVelocity constraint;
    /**
     * the trajectory subject to control
     */
    final Trajectory trj;
    /**
     * WakeUpCriterion for the <code>Behavior</code>
     */
    WakeupCriterion wakeUp;
    /**
     * the number of points of the path to control
     */
    final int points;
    /**
     * the time instants of the simulation
     */
    double time = 0;
    /**
     * the time step in second between two points of the simulation
     */
    final double timeStep;
    /**
     * Timer for scheduling the update of the 3D scene
     */
    Timer sceneTimer;
    /**
     * the time duration in second of the simulation
     */
    double timeDuration;
    /**
     * the current point of the planned trajectory
     */
    volatile int i = 0;
    /**
     * the joint data computed with the RCLIK
     */
    double[][] jointData;
    /**
     * degree of freedom: number of joints
     */
    int dof;
    /**
     * the joint position vector
     */
    RVector q;
    /**
     * the joint velocity vector
     */
    RVector qp;
    /**
     * the Cartesian space dimension, 3 for position only
     */
    int spaceDim;
    /**
     * the desired task space position data
     */
    RVector s;
    /**
     * the desired task space velocity data
     */
    RVector ds;
    /**
     * the desired task space acceleration data
     */
    RVector dds;
    /**
     * the panel for the plots
     */
    MultiPlotPanel plotPanel;
    /**
     * plot of the joints velocity
     */
    MultiPlot plotJVel;
    /**
     * plot of the end effector position error
     */
    MultiPlot plotEndEffErrPos;
    /**
     * plot of the joints position
     */
    MultiPlot plotJPos;
    /**
     * the panel for the 3D robot view
     */
    RobotPanel robotPanel;
    /**
     * the Timer task at which the scene 3D scene is updated
     */
    final static long updateSchedulerTime = 150L;
    /**
     * the period in milliseconds of the replay timer
     */
    final static int deltaTimer = 20;

    /**
     *  Constructor of the <code>CLIKRSimulation</code>.
     *
     *@param robot    robot on which the control is based
     *@param clik     RCLIK engine
     *@param constraint ConstraintVelocity to be used for the control
     *@param trj      desired trajectory on which the controller acts
     *@param points   number of points of the trajectory
     */
    CLIKRSimulation(Robot3D robot, CLIKR clik, ConstraintVelocity constraint,
                          Trajectory trj, int points) {
        this.robot = robot;
        this.clik = clik;
        this.constraint = constraint;
        this.trj = trj;
        this.points = points;
        // The controller sample time becomes the simulation step, so the trajectory time and the
        // wakeup period stay in lockstep with the engine.
        timeStep = clik.getSampleTime();
        init();
    }

    /**
     *  Constructor of the <code>CLIKRSimulation</code>.
     *
     *@param robot    robot on which the control is based
     *@param clik     RCLIK engine
     *@param trj      desired trajectory on which the controller acts
     *@param points   number of points of the trajectory
     */
    public CLIKRSimulation(Robot3D robot, CLIKR clik,
                          Trajectory trj, int points) {
        this.robot = robot;
        this.clik = clik;
        // With no constraint, each engine step runs unconstrained.
        constraint = null;
        this.trj = trj;
        this.points = points;
        timeStep = clik.getSampleTime();
        init();
    }


    
    /**
     *  See the documentation of this method in {@link Behavior}.
     */

    public void initialize() {
        // Shows the engine's starting joint configuration before the first step, so the scene
        // matches row 0.
        robot.setQ3D(q);
        trj.interpolate(time, s, ds, dds);
        clik.step(s, ds, constraint);
        // Row 0 records the joint state after the first step at time 0, which keeps the row index
        // aligned with time / timeStep.
        q.get(jointData[i]);
        wakeupOn(wakeUp);
        // The redraw runs on its own Timer thread every 150 ms, independently of the stimulus
        // rate, and shows whichever row i currently points at.
        sceneTimer.scheduleAtFixedRate(new Update3DScene(), 0,
                                   updateSchedulerTime);
        // The plots are attached here rather than in init, so they reach the panel only when
        // Java3D initializes the behavior.
        createPlotPanel();
        updatePlotPanel();
    }

    /**
     *  See the documentation of this method in {@link Behavior}.
     */
    
    public void processStimulus(Enumeration criteria) {

        // Stops once row points-1 has been filled: initialize writes row 0 and each later call
        // writes one more row, so with points = 500 the last step fills row 499. Checking before
        // the increment keeps i inside jointData's bounds.
        if (i >= points - 1) {
            setEnable(false);
            // Cancelling the scene timer ends the periodic redraw; a cancelled Timer cannot be
            // rescheduled, so this simulation cannot run again.
            sceneTimer.cancel();
            plotPanel.fillPlots();
            return;
        }
        // Time advances by one sample period per stimulus, so the time for row i is i * timeStep.
        // With a 0.01 s sample time, row 100 is at 1.0 s.
        time += timeStep;
        // Java3D wakeup conditions fire once, so the criterion is re-armed on every stimulus to
        // keep the loop going.
        wakeupOn(wakeUp);
        trj.interpolate(time, s, ds, dds);
        clik.step(s, ds, constraint);
        // q is the engine's own joint vector, obtained in init, so it already holds the result of
        // step; this copies its values into the next history row.
        q.get(jointData[i + 1]);
        // The index advances only once the row is filled, so the scene timer never draws an
        // empty row.
        i++;
        updatePlotPanel();
    }

    /**
     *  Returns the {@link MultiPlotPanel} of this simulator.
     *
     *@return    the <code>MultiPlotPanel</code> of this simulator
     */
    public final MultiPlotPanel getPlotPanel() {
        return plotPanel;
    }

    /**
     *  Returns the {@link RobotPanel} of this simulator.
     *
     *@return    the <code>RobotPanel</code> of this simulator
     */
    public final RobotPanel getRobotPanel() {
        return robotPanel;
    }

    /**
     *  Returns the array of the joints data of the simulation. The first index
     *  is the time (in sampling unit), and the second is the joint number.
     *
     *@return    the joint data of the simulation
     */
    public final double[][] getJointData() {
        return jointData;
    }

    /**
     *  Plays repeatedly the 3D view of the demo using the Java3D library.
     */
    public void play() {
        Timer playTimer = new Timer();
        PlaySimulation playSimulation =
            new PlaySimulation(robot, jointData, deltaTimer);
        playTimer.scheduleAtFixedRate(playSimulation, 0, deltaTimer);
    }

    /**
     *  Start the simulation.
     */
    public void start() {
        this.setEnable(true);
    }

    /**
     *  Stop the simulation.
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
    final class Update3DScene extends TimerTask {

        /**
         *  Updates the 3D scene of the robot.
         */
        public void run() {
            
            // Runs on the Timer thread and reads the shared index i, which the behavior keeps
            // advancing, so each redraw shows one recent row.
            robot.setQ3DOnly(jointData[i]);
        }
    }

    /**
     *  Creates the plot panel.
     */
    final void createPlotPanel() {
        plotPanel.add(plotJPos);
        plotPanel.add(plotJVel);
        plotPanel.add(plotEndEffErrPos);
    }
    
    
    /**
     *  Updates the plots with the most recent data
     */
    final void updatePlotPanel() {
        plotJPos.addVector(time, q, true);
        plotJVel.addVector(time, qp, true);
        plotEndEffErrPos.addPoint(0, time, clik.getPositionError().length(),
                                  true);
    }

    /**
     *  Inits the {@link Behavior}, {@link MultiPlotPanel} and the {@link RobotPanel}.
     */
    private void init() {
        // Total simulated span used as the plots' x range, for example 500 points at 0.01 s give 5
        // s.
        timeDuration = this.points * this.timeStep;
        dof = robot.getDof();
        jointData = new double[points][dof];
        // q and qp are kept as the engine's vectors rather than copies, so after every step they
        // reflect the engine state without further calls.
        q = clik.getJointsPosition();
        qp = clik.getJointsVelocity();
        spaceDim = clik.getCartesianSpaceDim();
        // The desired position, velocity and acceleration buffers are sized to the engine's
        // Cartesian dimension, 3 for position only, because interpolate fills them in place.
        s = new RVector(spaceDim);
        ds = new RVector(spaceDim);
        dds = new RVector(spaceDim);
        sceneTimer = new Timer();
        // The sample time in seconds is converted to whole milliseconds for the wakeup, for
        // example 0.01 s becomes 10 ms. Sample times below 0.5 ms round to 0.
        wakeUp = new WakeupOnElapsedTime(Math.round(clik.getSampleTime()*1000));        
        
        plotPanel = new MultiPlotPanel();

        // Six series labels are provided, one for each joint of a robot with up to six joints.
        plotJPos = new MultiPlot("Joints Position", "[s]", "[rad] or [m]", "1",
                                 "2", "3", "4", "5", "6");
        plotJPos.setXRange(0, timeDuration);

        plotJVel = new MultiPlot("Joints Velocity", "[s]", "[rad/s]", "1", "2",
                                 "3", "4", "5", "6");
        plotJVel.setXRange(0, timeDuration);
        
        plotEndEffErrPos =
            new MultiPlot("End eff position error", "[s]", "[m]");
        plotEndEffErrPos.setXRange(0, timeDuration);

        robotPanel = new RobotPanel();
        // Registers this behavior with the 3D view, and that registration is what lets Java3D call
        // initialize and processStimulus.
        robotPanel.addRobotToDefaultConfiguration(robot, this);
        
          
    }
}
