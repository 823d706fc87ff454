package javax.robotics.simulator;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

import javax.media.j3d.Behavior;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnElapsedTime;
import javax.robotics.engine.controllers.EndEffController;
import javax.robotics.engine.robots.Robot3D;
import javax.robotics.engine.trajectory.Trajectory;
import javax.robotics.ode.DerivableFunction2;
import javax.robotics.ode.Solver2;
import javax.robotics.plot.MultiPlot;
import javax.robotics.plot.MultiPlotPanel;
import javax.robotics.swing.RobotPanel;
import javax.robotics.vecmath.Quaternion;
import javax.robotics.vecmath.RMatrix4d;
import javax.robotics.vecmath.RVector;
import javax.robotics.vecmath.RVector3d;

/**
 *  This class simulates the (Dynamic) End Effector Control. The input is a {@link javax.robotics.engine.controllers.EndEffController}
 *  engine, a {@link Robot3D} and a {@link Trajectory}
 *  of the same dimensions of the CLIK engine and the robot. Such a class also
 *  provides a {@link MultiPlotPanel} for the plots and a {@link RobotPanel} for
 *  the 3D view of the robot in motion. The behavior can be reinitialize using
 *  the same engine or changing it. The main method is
 *  processStimulus(Enumeration) which is defined in the interface Behavior. A
 *  convenient method gives the array of joint data simulated so far.
 *
 * @see javax.robotics.engine.controllers.EndEffController
 * @see Robot3D
 * @see Trajectory
 */
public class EndEffControlSimulation extends Behavior implements DerivableFunction2{

    
    /**
     * the robot to be simulated
     */
    Robot3D robot;
    /**
     * the numeric solver integrating the robot dynamics
     */
    Solver2 solver;
    /**
     * the <code>EndEffController</code> engine to be used
     */
    EndEffController controller;
    /**
     * the trajectory subject to control
     */
    Trajectory trj;
    /**
     * WakeUpCriterion for the <code>Behavior</code>
     */
    WakeupCriterion wakeUp;
    /**
     * the number of points of the path to control
     */
    int points;
    /**
     * the time instants of the simulation
     */
    double time = 0;
    /**
     * the time step in second between two points of the simulation
     */
    double timeStep;
    /**
     * the Timer task for re-drawing the 3D scene
     */
    final Timer sceneTimer;
    /**
     * the current point of the planned trajectory
     */
    volatile int i = 0;
    /**
     * the joint data computed with the EndEffController
     */
    double[][] jointData;
    /**
     * degree of freedom: number of joints
     */
    int dof;
    /**
     * the joint position vector
     */
    final RVector q;
    /**
     * the joint velocity vector
     */
    final RVector qp;
    /**
     * the joint torques vector
     */
    final RVector tau;
    /**
     * the desired task space position data
     */
    final RVector3d s = new RVector3d();
    /**
     * the desired task space velocity data
     */
    final RVector3d ds = new RVector3d();
    /**
     * the desired task space acceleration data
     */
    final RVector3d dds = new RVector3d();
    /**
     * the desired task space orientation data
     */
    final Quaternion quatd = new Quaternion();
    /**
     * the desired task space rotational velocity data
     */
    final RVector3d wd = new RVector3d();
    /**
     * the desired task space rotational acceleration data
     */
    final RVector3d wdp = new RVector3d();
    /**
     * the panel for the plots
     */
    final MultiPlotPanel plotPanel;
    /**
     * plot of the joints position
     */
    final MultiPlot plotJPos;
    /**
     * plot of the joints velocity
     */
    final MultiPlot plotJVel;
    /**
     * plot of the joints torque
     */
    final MultiPlot plotJTorque;
    /**
     * plot of the end effector position error
     */
    final MultiPlot plotEndEffErrPos;
    /**
     * plot of the orientation error
     */
    final MultiPlot plotErrOrien;
    /**
     * the panel for the 3D robot view
     */
    final RobotPanel robotPanel;
    /**
     * the Timer task at which the scene 3D scene is updated
     */
    final static long updateSchedulerTime = 150L;
    /**
     * the period in milliseconds of the replay timer
     */
    final static int deltaTimer = 20;
    /**
     * the time duration in second of the simulation
     */
    double timeDuration;
    /**
     * the homogeneous transform of the end effector
     */
    RMatrix4d T = new RMatrix4d();
    /**
     * the end effector position
     */
    final RVector3d p = new RVector3d();
    RVector3d Next; //external moment passed to the dynamic model
    RVector3d Fext; //external force passed to the dynamic model
    /**
     * Constructor of the <code>EndEffController</code> Simulator.
     *
     * @param robot  robot on which the control is based
     * @param controller   End Effector Controller
     * @param solver Numeric Solver
     * @param trj    desired trajectory on which the controller acts
     * @param points number of points of the trajectory
     */
    public EndEffControlSimulation(Robot3D robot,EndEffController controller,Solver2 solver, Trajectory trj,
            int points) {
        this.robot = robot;
        this.controller = controller;
        this.solver = solver;
        this.trj = trj;
        this.points = points;

        // The solver's sample time sets both the wakeup period and the plot range, for example
        // 0.001 s gives a 1 ms wakeup.
        this.timeStep = solver.getSampleTime();
        // Zero external force and moment, so the dynamics are driven only by the joint torques.
        this.Fext = new RVector3d();
        this.Next = new RVector3d();
        // Registering this object as the target makes the solver call xDot2 for the accelerations.
        solver.setTargetFunction(this);

        timeDuration = this.points * this.timeStep;

        dof = robot.getDof();
        jointData = new double[points][dof];
        q = new RVector(dof);
        qp = new RVector(dof);
        tau = new RVector(dof);

        sceneTimer = new Timer();
        // The step in seconds is converted to rounded whole milliseconds, for example 0.01 s
        // becomes 10 ms.
        wakeUp = new WakeupOnElapsedTime(Math.round(timeStep*1000));        
        
        plotPanel = new MultiPlotPanel();

        plotJPos = new MultiPlot("Joints Position", "[s]", "[rad] or [m]", "1",
                "2", "3", "4", "5", "6");
        plotJPos.setXRange(0, timeDuration);

        plotJVel = new MultiPlot("Joints Velocity", "[s]", "[rad/s]", "1", "2",
                "3", "4", "5", "6");
        plotJVel.setXRange(0, timeDuration);

        plotJTorque = new MultiPlot("Joints Torque", "[s]", "[N] or [Nm]", "1", "2",
                "3", "4", "5", "6");
        plotJTorque.setXRange(0, timeDuration);

        plotErrOrien = new MultiPlot("End eff orien error", "[s]", "[rad]");
        plotErrOrien.setXRange(0, timeDuration);

        plotEndEffErrPos = new MultiPlot("End eff position error", "[s]", "[m]");
        plotEndEffErrPos.setXRange(0, timeDuration);

        robotPanel = new RobotPanel();
        robotPanel.addRobotToDefaultConfiguration(robot, this);
    }

    /**
     *  See the documentation of this method in {@link Behavior}.
     */
    public void initialize() {
        // Here time is taken from the solver rather than counted locally, so the plots and
        // trajectory follow the integrator's own clock.
        time = solver.getTime();
        q.set(solver.getLastValuePosition());
        qp.set(solver.getLastValueVelocity());
        robot.setQ3D(this.q);
        // The end effector position p is taken from the forward kinematics and later compared
        // against the desired position in the error plot.
        T.set(robot.kine());
        T.get(p);
        // The state is recorded before the torque command and the solver step, so row 0 is the
        // initial solver state.
        q.get(jointData[i]);
        trj.interpolate(time, s, ds, dds, quatd, wd, wdp);
        // The torque is stored in tau before solver.step, because the solver calls xDot2, which
        // reads tau to compute the accelerations.
        tau.set(controller.torqueCmd(dds, ds, s, wdp, wd, quatd));
        // Integrates the dynamics one sample ahead. Its result is read at the start of the next
        // stimulus, so each stored row lags the step that produced it by one call.
        solver.step(q, qp);
        wakeupOn(wakeUp);
        sceneTimer.scheduleAtFixedRate(new Update3DScene(), 0,
                                   updateSchedulerTime);
        createPlotPanel();
        updatePlotPanel();
    }

    /**
     *  see the documentation of this method in {@link Behavior}.
     *
     *@param criteria
     */
    public void processStimulus(Enumeration criteria) {

        // Stops after row points-1 is written, so the index stays inside jointData.
        if (i >= points - 1) {
            setEnable(false);
            sceneTimer.cancel();
            plotPanel.fillPlots();
            return;
        }
        // This reads back the state the solver reached on the previous call, before computing the
        // next command.
        time = solver.getTime();
        q.set(solver.getLastValuePosition());
        qp.set(solver.getLastValueVelocity());
        T.set(robot.kine());
        T.get(p);
        // The copy comes before the increment, so rows 1 to points-1 hold successive solver
        // states and the scene timer never draws an empty row.
        q.get(jointData[i + 1]);
        i++;
        // Wakeup criteria fire once in Java3D and must be re-armed on every stimulus.
        wakeupOn(wakeUp);
        // Here the orientation and angular acceleration are also interpolated, so the controller
        // receives a full-pose command, as in initialize.
        trj.interpolate(time, s, ds, dds, quatd, wd, wdp);
        tau.set(controller.torqueCmd(dds, ds, s, wdp, wd, quatd));
        // tau must already hold the new command, because the solver evaluates xDot2 with it during
        // this step.
        solver.step(q, qp);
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
     */
    public void play() {
        Timer playTimer = new Timer();
        PlaySimulation playSimulation = new PlaySimulation(robot, jointData,
                deltaTimer);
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
            // Runs on the Timer thread every 150 ms and draws whichever row the behavior has
            // reached.
            robot.setQ3DOnly(jointData[i]);
        }
    }

    /**
     *  Creates the plot panel.
     */
    private final void createPlotPanel() {
        plotPanel.add(plotJPos);
        plotPanel.add(plotJVel);
        plotPanel.add(plotJTorque);
        plotPanel.add(plotEndEffErrPos);
        plotPanel.add(plotErrOrien);
    }

    /**
     *  Updates the plots with the most recent data
     */
    private final void updatePlotPanel() {
        plotJPos.addVector(time, q, true);
        plotJVel.addVector(time, qp, true);
        plotJTorque.addVector(time, tau, true);
        // This overwrites p with the position error p - s. p is recomputed from kinematics before
        // each use, so the reuse is contained.
        p.sub(s);
        plotEndEffErrPos.addPoint(0, time, p.length(),
                                  true);
        plotErrOrien.addPoint(0, time, controller.getOrientationError().length(),
                              true);
    }

    /**
     * Returns the joint accelerations of the robot dynamics driven by the
     * current joint torques, used by the numeric solver.
     *
     * @param q  the joint positions
     * @param qp the joint velocities
     * @return the joint accelerations
     */
    public RVector xDot2(RVector q, RVector qp) {
        // Forward dynamics with the current torques and the external force and moment, so tau must
        // be set before every solver step.
        return robot.acceleration(q, qp, tau, Fext, Next);
    }    
    
}
