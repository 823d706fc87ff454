package javax.robotics.ode;

import javax.robotics.vecmath.RVector;

/**
 * Fixed-step fourth-order Runge-Kutta integrator of a second-order system q'' = f(q, q'), written
 * as the first-order system (q, q')' = (q', f(q, q')).
 */
public class Solver2 {

    /** the integration step in seconds */
    private final double sampleTime;
    /** the position reached by the last step */
    private final RVector q;
    /** the velocity reached by the last step */
    private final RVector qp;
    /** the number of steps taken */
    private long steps = 0;
    /** the system integrated */
    private DerivableFunction2 f;

    /**
     * Creates a solver starting at time 0 from the given state.
     *
     * @param sampleTime the integration step in seconds
     * @param q0         the initial position
     * @param qp0        the initial velocity
     */
    public Solver2(double sampleTime, RVector q0, RVector qp0) {
        this.sampleTime = sampleTime;
        q = new RVector(q0);
        qp = new RVector(qp0);
    }

    /**
     * Sets the system to integrate.
     *
     * @param f the function giving q'' from q and q'
     */
    public void setTargetFunction(DerivableFunction2 f) {
        // Must be called before step, which calls f with no null check.
        this.f = f;
    }

    /**
     * Integrates one sample from the given state and stores the result, advancing the time by one
     * sample.
     *
     * @param q0  the position to start from
     * @param qp0 the velocity to start from
     */
    public void step(RVector q0, RVector qp0) {
        // Classic RK4 on the state (q, v). The derivative of q is the velocity (the k..q terms),
        // and the derivative of v is f (the k..v terms).
        double h = sampleTime;
        RVector k1q = new RVector(qp0);
        // f gets copies, so changing its arguments cannot alter q0, qp0 or the stage vectors.
        RVector k1v = new RVector(f.xDot2(new RVector(q0), new RVector(qp0)));
        // The velocity at the half step is also the position derivative there, so it serves both
        // as k2q and as the velocity input to f.
        RVector k2q = shift(qp0, h / 2, k1v);
        RVector k2v = new RVector(f.xDot2(shift(q0, h / 2, k1q), new RVector(k2q)));
        RVector k3q = shift(qp0, h / 2, k2v);
        RVector k3v = new RVector(f.xDot2(shift(q0, h / 2, k2q), new RVector(k3q)));
        RVector k4q = shift(qp0, h, k3v);
        RVector k4v = new RVector(f.xDot2(shift(q0, h, k3q), new RVector(k4q)));
        // The new state is built from q0/qp0, not from the stored state. Callers pass the state to
        // step from. q and qp are updated in place, and the getters return copies of them.
        q.set(combine(q0, k1q, k2q, k3q, new RVector(k4q)));
        qp.set(combine(qp0, k1v, k2v, k3v, k4v));
        // The time counts calls, whatever state was passed in.
        steps++;
    }

    /**
     * Returns x + h k as a new vector.
     */
    private static RVector shift(RVector x, double h, RVector k) {
        // The copy leaves k and x unchanged.
        RVector r = new RVector(k);
        r.scale(h);
        r.add(x);
        return r;
    }

    /**
     * Returns x + h (k1 + 2 k2 + 2 k3 + k4) / 6 as a new vector.
     */
    private RVector combine(RVector x, RVector k1, RVector k2, RVector k3, RVector k4) {
        // Example with sampleTime 0.1, x 1, k1..k4 = 1, 2, 2, 3: 1 + 0.1 * (1 + 4 + 4 + 3) / 6 =
        // 1.2.
        RVector r = new RVector(k2);
        r.add(k3);
        r.scale(2);
        r.add(k1);
        r.add(k4);
        r.scale(sampleTime / 6);
        r.add(x);
        return r;
    }

    /**
     * Returns the position reached by the last step (the initial one before any step).
     *
     * @return a copy of the position
     */
    public RVector getLastValuePosition() {
        return new RVector(q);
    }

    /**
     * Returns the velocity reached by the last step (the initial one before any step).
     *
     * @return a copy of the velocity
     */
    public RVector getLastValueVelocity() {
        return new RVector(qp);
    }

    /**
     * Returns the time reached: 0 at first, one sample more per step.
     *
     * @return the time in seconds
     */
    public double getTime() {
        // Computed as a product rather than summed each step, so rounding does not build up. For
        // example, 250 steps of 0.004 give 1.0 s.
        return steps * sampleTime;
    }

    /**
     * Returns the integration step.
     *
     * @return the sample time in seconds
     */
    public double getSampleTime() {
        return sampleTime;
    }
}
