package javax.robotics.ode;

import javax.robotics.vecmath.RVector;

/**
 * A second-order system q'' = f(q, q'), integrated by {@link Solver2}.
 */
public interface DerivableFunction2 {

    /**
     * Returns the second derivative of the state.
     *
     * @param q  the position
     * @param qp the velocity
     * @return the acceleration q''
     */
    RVector xDot2(RVector q, RVector qp);
}
