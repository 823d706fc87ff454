package javax.robotics.simulator;

import java.util.Enumeration;

import javax.robotics.engine.controllers.EndEffController;
import javax.robotics.engine.robots.Robot3D;
import javax.robotics.engine.trajectory.Trajectory;
import javax.robotics.ode.Solver2;

/**
 *  This class simulates the (Dynamic) End Effector position Control. The input is a {@link javax.robotics.engine.controllers.EndEffController}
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
public class EndEffPosControlSimulation extends EndEffControlSimulation{

    
    /**
     * Same setup as the parent class; only the position part of the trajectory is used.
     */
    public EndEffPosControlSimulation(Robot3D robot,EndEffController controller,Solver2 solver, Trajectory trj,
            int points) {
        super(robot,controller,solver,trj,points);
    }

    /**
     *  See the documentation of this method in {@link Behavior}.
     */
    public void initialize() {
        time = solver.getTime();
        q.set(solver.getLastValuePosition());
        qp.set(solver.getLastValueVelocity());
        robot.setQ3D(this.q);
        T.set(robot.kine());
        T.get(p);
        q.get(jointData[i]);
        // Only position, velocity and acceleration are interpolated; orientation is left out of
        // the command.
        trj.interpolate(time, s, ds, dds);
        // The torque is set before the solver step because xDot2 reads tau during integration.
        tau.set(controller.torqueCmd(dds, ds, s));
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

        // Ends after row points-1 is filled.
        if (i >= points - 1) {
            setEnable(false);
            sceneTimer.cancel();
            plotPanel.fillPlots();
            return;
        }
        // This reads the state from the previous solver step before issuing the next torque.
        time = solver.getTime();
        q.set(solver.getLastValuePosition());
        qp.set(solver.getLastValueVelocity());
        T.set(robot.kine());
        T.get(p);
        // The copy comes before the increment, so each row holds the latest solver state.
        q.get(jointData[i + 1]);
        i++;
        // The one-shot wakeup is re-armed to schedule the next stimulus.
        wakeupOn(wakeUp);
        trj.interpolate(time, s, ds, dds);
        // This is the position-only torque command, so orientation is not controlled.
        tau.set(controller.torqueCmd(dds, ds, s));
        solver.step(q, qp);
        updatePlotPanel();
    }
    
    /**
     *  Creates the plot panel.
     */
    private final void createPlotPanel() {
        // The plot set has no orientation plot, matching the position-only control.
        plotPanel.add(plotJPos);
        plotPanel.add(plotJVel);
        plotPanel.add(plotJTorque);
        plotPanel.add(plotEndEffErrPos);
    }

    /**
     *  Updates the plots with the most recent data
     */
    private final void updatePlotPanel() {
        plotJPos.addVector(time, q, true);
        plotJVel.addVector(time, qp, true);
        plotJTorque.addVector(time, tau, true);
        // This turns p into the position error p - s. p is refreshed from the kinematics before
        // the next use.
        p.sub(s);
        plotEndEffErrPos.addPoint(0, time, p.length(),
                                  true);
    }    
    
   
}
