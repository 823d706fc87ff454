/*
 * Integrates q'' = -q from q = 1, q' = 0 in 100 steps of 0.01 s and compares the result at t = 1
 * with cos t and -sin t. Each step is fed the solver's own last position and velocity.
 */
package javax.robotics.ode;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.robotics.vecmath.RVector;

import org.junit.jupiter.api.Test;

class Solver2Test {

    @Test
    void harmonicOscillatorFollowsCosine() {
        Solver2 solver = new Solver2(0.01, new RVector(new double[] {1}), new RVector(1));
        solver.setTargetFunction((q, qp) -> {
            RVector a = new RVector(q);
            a.negate();
            return a;
        });
        for (int k = 0; k < 100; k++)
            solver.step(solver.getLastValuePosition(), solver.getLastValueVelocity());
        assertEquals(1.0, solver.getTime(), 1e-12);
        assertEquals(Math.cos(1), solver.getLastValuePosition().getElement(0), 1e-9);
        assertEquals(-Math.sin(1), solver.getLastValueVelocity().getElement(0), 1e-9);
    }
}
