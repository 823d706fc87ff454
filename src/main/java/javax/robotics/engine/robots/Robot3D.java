package javax.robotics.engine.robots;

import javax.media.j3d.Appearance;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.robotics.j3d.Cylinder;
import javax.robotics.vecmath.RVector;
import javax.robotics.xml.XmlRobot;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;

/**
 * A {@link Robot} with a Java3D model: a chain of one <code>TransformGroup</code> per joint, each
 * carrying that joint's Denavit-Hartenberg transform, with cylinders for the joints and for the
 * link offsets d and a, sized to the robot.
 */
public class Robot3D extends Robot {

    private static final Color3f LINK_COLOR = new Color3f(0.75f, 0.75f, 0.8f);
    private static final Color3f JOINT_COLOR = new Color3f(0.9f, 0.45f, 0.1f);

    /** the model, built once */
    private final BranchGroup model;

    /** the transform group of each joint */
    private final TransformGroup[] joints;

    /**
     * Builds the robot and its model, posed at the description's q.
     *
     * @param conf the robot description
     */
    public Robot3D(XmlRobot conf) {
        super(conf);
        int dof = getDof();
        boolean[] prismatic = conf.getPrismatic();
        double[] q = new double[dof];
        getQ().get(q);

        double size = 0;
        double[] rod = new double[dof];
        for (int i = 0; i < dof; i++) {
            double d = conf.getD().getElement(i);
            if (prismatic[i]) {
                // A prismatic rod is drawn to the extreme of d + q farther from zero, so it covers
                // the whole stroke. For example, d = 0.2, qMin = -0.5 and qMax = 0.3 give low =
                // -0.3 and high = 0.5, so the rod is 0.5.
                double low = d + getQMin().getElement(i), high = d + getQMax().getElement(i);
                rod[i] = Math.abs(high) > Math.abs(low) ? high : low;
            } else {
                rod[i] = d;
            }
            // Every dimension scales with size, the largest |rod| or |a|.
            size = Math.max(size, Math.max(Math.abs(rod[i]), Math.abs(conf.getA().getElement(i))));
        }
        double linkRadius = 0.05 * size;
        double jointRadius = 0.09 * size;
        double jointLength = 0.25 * size;
        Appearance linkLook = appearance(LINK_COLOR);
        Appearance jointLook = appearance(JOINT_COLOR);

        model = new BranchGroup();
        joints = new TransformGroup[dof];
        Group parent = model;
        // The base joint is centred on the origin, running from -L/2 to L/2 along z.
        parent.addChild(shape(new Cylinder(new Point3d(0, 0, -jointLength / 2), jointRadius, jointLength,
                Cylinder.TOP_BOTTOM, Cylinder.Z), jointLook));
        for (int i = 0; i < dof; i++) {
            // Nesting makes the product of the group transforms equal frames(): group i holds the
            // frame i + 1 in frame i.
            joints[i] = new TransformGroup(new Transform3D(link(i, q[i])));
            // This capability is required for setTransform to work once the model is live or
            // compiled.
            joints[i].setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

            // the frame at the end of the offset d: z along the joint axis, x along a
            double a = conf.getA().getElement(i);
            double alpha = conf.getAlpha().getElement(i);
            // RotX(-alpha) Trans(-a) undoes the x part of the DH transform, leaving the frame
            // after Rot(z) Trans(z, d), where the d rod ends at the origin and the a rod starts.
            Transform3D back = new Transform3D();
            back.rotX(-alpha);
            Transform3D shift = new Transform3D();
            shift.setTranslation(new Vector3d(-a, 0, 0));
            back.mul(shift);
            TransformGroup offsets = new TransformGroup(back);
            if (rod[i] != 0)
                offsets.addChild(shape(new Cylinder(new Point3d(0, 0, -rod[i]), linkRadius, rod[i],
                        Cylinder.TOP_BOTTOM, Cylinder.Z), linkLook));
            if (a != 0)
                offsets.addChild(shape(new Cylinder(new Point3d(), linkRadius, a, Cylinder.TOP_BOTTOM, Cylinder.X),
                        linkLook));
            joints[i].addChild(offsets);

            // Joint i + 1 turns about z of frame i + 1, so its cylinder sits here; the last frame
            // gets a thin tool stub instead.
            if (i < dof - 1)
                joints[i].addChild(shape(new Cylinder(new Point3d(0, 0, -jointLength / 2), jointRadius, jointLength,
                        Cylinder.TOP_BOTTOM, Cylinder.Z), jointLook));
            else
                joints[i].addChild(shape(new Cylinder(new Point3d(), 0.6 * linkRadius, jointLength,
                        Cylinder.TOP_BOTTOM, Cylinder.Z), jointLook));

            parent.addChild(joints[i]);
            parent = joints[i];
        }
    }

    /**
     * @return the robot's model, the same one at every call
     */
    public BranchGroup getModel3D() {
        return model;
    }

    /**
     * Sets the joint positions and moves the model to them.
     *
     * @param q the joint positions
     */
    public void setQ3D(RVector q) {
        double[] x = new double[getDof()];
        synchronized (this) {
            setQ(q);
            // setQ has checked the size first, so x is filled with exactly the values just set.
            q.get(x);
        }
        setQ3DOnly(x);
    }

    /**
     * Sets one joint's position and moves that joint of the model.
     *
     * @param value the joint position
     * @param joint the joint, numbered from 1
     */
    public void setQ3D(double value, int joint) {
        // The read-modify-write is done under the lock so that concurrent single-joint changes are
        // not lost.
        synchronized (this) {
            RVector q = getQ();
            q.setElement(joint - 1, value);
            setQ(q);
        }
        // The joints lock serialises model writes with setQ3DOnly.
        synchronized (joints) {
            joints[joint - 1].setTransform(new Transform3D(link(joint - 1, value)));
        }
    }

    /**
     * Moves the model to the given joint positions without changing the robot's state. It may be
     * called from any thread.
     *
     * @param q the joint positions (dof values)
     */
    public void setQ3DOnly(double[] q) {
        if (q.length != getDof())
            throw new IllegalArgumentException("Expected " + getDof() + " values, got " + q.length);
        // The transforms are computed outside the lock, which is held only for the writes.
        Transform3D[] T = new Transform3D[q.length];
        for (int i = 0; i < q.length; i++)
            T[i] = new Transform3D(link(i, q[i]));
        synchronized (joints) {
            for (int i = 0; i < q.length; i++)
                joints[i].setTransform(T[i]);
        }
    }

    private static Cylinder shape(Cylinder cylinder, Appearance look) {
        cylinder.setAppearance(look);
        return cylinder;
    }

    private static Appearance appearance(Color3f color) {
        Color3f ambient = new Color3f(color);
        ambient.scale(0.3f);
        Material material = new Material(ambient, new Color3f(), color, new Color3f(0.6f, 0.6f, 0.6f), 40f);
        material.setLightingEnable(true);
        Appearance look = new Appearance();
        look.setMaterial(material);
        return look;
    }
}
