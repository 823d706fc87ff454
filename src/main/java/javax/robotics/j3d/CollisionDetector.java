/*
 * Java3D behavior that watches one node's geometry and alternates between waiting for a collision
 * entry and waiting for an exit. initialize arms the entry condition. Each later stimulus flips
 * inCollision, arms the opposite condition and, on entry only, shows a modal warning.
 */
package javax.robotics.j3d;

import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.Node;
import javax.media.j3d.WakeupOnCollisionEntry;
import javax.media.j3d.WakeupOnCollisionExit;
import javax.swing.JOptionPane;

public class CollisionDetector extends Behavior {

	private boolean inCollision = false;
	private Node shape;
	private WakeupOnCollisionEntry wEnter;
	private WakeupOnCollisionExit wExit;

	public CollisionDetector(Node s) {
		shape = s;
		inCollision = false;
	}

	// Setup the initial WakeUpOn
	public void initialize() {
		wEnter = new WakeupOnCollisionEntry(shape, WakeupOnCollisionEntry.USE_GEOMETRY);
		wExit = new WakeupOnCollisionExit(shape, WakeupOnCollisionExit.USE_GEOMETRY);
	    wakeupOn(wEnter);
	}

	// When a stimulus occurs, toggle in collision and wakeup on the other type
	// of stimulus
	public void processStimulus(Enumeration criteria) {
		// Flipping the flag without reading the criteria works only because a single condition is
		// armed at a time.
		inCollision = !inCollision;
		
		if (inCollision) {
			wakeupOn(wExit);
			JOptionPane.showMessageDialog(null,
		                "A collision has been detected",
		                "Warning",
		                JOptionPane.WARNING_MESSAGE);			
		}
		else {
			wakeupOn(wEnter);
		}
	}
}
