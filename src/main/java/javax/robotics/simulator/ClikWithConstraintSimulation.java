package javax.robotics.simulator;

import java.util.Enumeration;

import javax.robotics.engine.clik.CLIKR;
import javax.robotics.engine.clik.ConstraintVelocity;
import javax.robotics.engine.robots.Robot3D;
import javax.robotics.engine.trajectory.Trajectory;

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
 * @see CLIKR
 * @see Robot3D
 * @see Trajectory
 */
public class ClikWithConstraintSimulation extends CLIKRSimulation {

    /**
     *  Constructor of the <code>ClikWithConstraintSimulation</code>.
     *
     * @param robot  robot on which the control is based
     * @param clik   RCLIK engine
     * @param constraint ConstraintVelocity to be used for the control
     * @param trj    desired trajectory on which the controller acts
     * @param points number of points of the trajectory
     */
    public ClikWithConstraintSimulation(Robot3D robot, CLIKR clik,ConstraintVelocity constraint,Trajectory trj,int points)  {
        // The constraint is kept by the parent class and passed to every engine step in this
        // subclass.
        super(robot,clik,constraint,trj,points);
    }    

    /**
     *  See the documentation of this method in {@link javax.media.j3d.Behavior}.
     */
    @Override
    public void initialize() {
        robot.setQ3D(q);
        trj.interpolate(time, s, ds, dds);
        // Same as the parent initialize: the step takes the velocity constraint.
        clik.step(s, ds,constraint);
        q.get(jointData[i]);
        wakeupOn(wakeUp);
        sceneTimer.scheduleAtFixedRate(new Update3DScene(), 0,
                updateSchedulerTime);
        createPlotPanel();
        updatePlotPanel();
    }

    /**
     *  See the documentation of this method in {@link javax.media.j3d.Behavior}.
     */
    public void processStimulus(Enumeration criteria) {

        // Stops once row points-1 exists, which keeps the row index within jointData.
        if (i >= points - 1) {
            setEnable(false);
            sceneTimer.cancel();
            plotPanel.fillPlots();
            return;
        }
        // One sample period per stimulus. The order of interpolate, step, copy and increment
        // matches the parent class, so the rows stay aligned with time.
        time += timeStep;
        wakeupOn(wakeUp);
        trj.interpolate(time, s, ds, dds);
        // Each step applies the constraint, as the parent step does.
        clik.step(s, ds,constraint);
        q.get(jointData[i + 1]);
        i++;
        updatePlotPanel();
    }    
}
