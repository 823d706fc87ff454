package javax.robotics.engine.controllers;

/**
 * Identity shared by every controller: its own ID and the ID of its robot.
 */
public interface Controller {
    /**
     * Method that acquires the controller ID.
     *
     * @return Controller ID.
     */
    short getID();

    /**
     * Method that acquires the robot ID.
     *
     * @return Robot ID.
     */
    short getRobotID();
}
