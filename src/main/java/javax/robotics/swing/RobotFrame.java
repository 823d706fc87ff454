package javax.robotics.swing;

import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;

import javax.media.j3d.Background;
import javax.media.j3d.Behavior;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.robotics.engine.robots.Robot3D;
import javax.robotics.image.ImageDisplayer;
import javax.robotics.j3d.ColorConstants;
import javax.robotics.j3d.OffScreenCanvas3D;
import javax.robotics.j3d.Robot3DSceneGraph;
import javax.robotics.j3d.RobotCanvas3D;
import javax.robotics.xml.XmlRobot;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;

/**
 * The <code>RobotFrame</code> uses Java <code>JFrame</code> to render a 3D robot in a Java3D <br>
 * EXAMPLE: <code> <br>
 * <b>//Create SonyAiboRobot3D with ID=0</b><br>
 * SonyAiboRobot3D myAibo = new SonyAiboRobot3D(0);<br>
 * <b>//Create a Robot3d frame in which our Aibo will be added</b><br>
 * RobotFrame robotF = new RobotFrame("My SonyAiboRobot3D");<br>
 * <b>//Add the new SonyAiboRobot3D to the scene of the frame</b><br>
 * robotF.addRobotToDefaultConfiguration(myAibo);<br>
 * </code>
 * 
 * 
 * 
 */
public class RobotFrame extends JFrame implements KeyListener {

    private static final long serialVersionUID = 3256727294520342068L;
    private static final String strLineSeparator = "line.separator";
    /**
     * Placed between the lines of the help text.
     */
    private final String strNewLine = System.getProperty(strLineSeparator);
    
    /**
     * The Robot Name
     */
    private String robotName;
    
	/**
	 * The canvas the scene is rendered on
	 */
	private RobotCanvas3D canvas3D;
	
	/**
	 * The Universe
	 */
	private SimpleUniverse simpleU;

	/**
	 * The ViewingPlatforme for all 3D objects
	 */
	private ViewingPlatform vP;

	/**
	 * Class that performs rotating, zooming and translating of view paltforms
	 * or objects
	 */
	private OrbitBehavior orbit;

	/**
	 * The rootgroupe for the different graphs in the universe
	 */
	private Robot3DSceneGraph objRoot;
	
	/**
	 * The background of the scene
	 */
	private Background background;
	
	/**
	 * The OfScreen canvas to export the robt canvas
	 */
	private OffScreenCanvas3D offScreenCanvas3D;
	
	/**
	 * The width of the canvas
	 */
	private int width;
	
	/**
	 * The height of the canvas
	 */
	private int height;
	
    /**
     * <code>RobotFrame</code> constructor.
     * The frame runs with default size of 600x600 
     * 
     * @throws HeadlessException
     */
    public RobotFrame() throws HeadlessException {
        this("Robot Frame", 600, 600);
    }

    /**
     * <code>RobotFrame</code> constructor.
     * The frame runs with default size of 600x600 
     * 
     * @param title the tile of the frame
     * @throws HeadlessException
     */
    public RobotFrame(String title) throws HeadlessException {
        this(title, 600, 600);
    }

    /**
     * <code>RobotFrame</code> constructor.
     * 
     * @param title the tile of the frame
     * @param width the width of the frame
     * @param height the height of the frame
     * 
     * @throws HeadlessException
     */
    public RobotFrame(final String title, final int width, final int height) throws HeadlessException {
        // The JFrame constructor throws HeadlessException when no display is available.
        super(title);
        
        this.width = width;
        this.height = height;
        
	    // This name is the export title until a robot is added.
	    this.robotName = "Robot3D";
	    
	    // init reads width and height, so they must be assigned first.
	    init();
    }

    /**
     * Add a Robot to the scene.  
     * 
     * @param robot the <code>Robot3D</code> to be added  
     */
    public void addRobotToDefaultConfiguration(Robot3D robot) {
   		addRobotToDefaultConfiguration(robot,null);
    }

    /**
     * Add a Robot to the scene and added a Behavior for it.
     * 
     * @param robot the Robot to beadded 
     * @param bh the behavior for the robot
     */
    public void addRobotToDefaultConfiguration(Robot3D robot,Behavior bh) {
        // The robot is added before compile, and the graph goes live only in the last step. Java3D
        // restricts changes to compiled or live graphs unless capability bits allow them. Each
        // call adds a new root, so earlier graphs stay in the universe while objRoot and
        // background refer to the newest one.
        XmlRobot conf = robot.getRobotConfiguration();
        // If there is no robot configuration give it "Robot" as robot name
        this.robotName = conf == null ? "Robot":conf.getName();
        
        // Create a Branch Graph
	    this.objRoot = new Robot3DSceneGraph(bh);
	    // background is assigned only here; before it, Ctrl+P exports without whitening.
	    this.background = objRoot.getBackground();
	    
        // Add Robot to Branch Graph
	    this.objRoot.addChild(robot.getModel3D());
        
	    // Compile SceneGraph
	    this.objRoot.compile();	    
        
	    // Add SceneGraph to Universe
	    this.simpleU.addBranchGraph(this.objRoot);
    }
    
    /**
     * 
     * @return the <code>SimpleUniverse</code> in which the scene hes been added 
     */
    public final SimpleUniverse getSimpleUniverse(){
        return this.simpleU;
    }
    
    /**
     * 
     * @return the <code>BranchGroup</code> Root of the scene 
     */
    public final BranchGroup get3DRootBranch(){
        // Returns the root from the most recent addRobotToDefaultConfiguration call, or null
        // before any call.
        return this.objRoot;
    }

    public void keyTyped(KeyEvent e) {
        // NA
    }

    /**
     * Keys arrive only through the canvas this listener is registered on in init, so the canvas
     * must have focus.
     */
    public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_P && e.isControlDown()){
            if (this.background == null) {
                // Before a robot is added there is no background to turn white, so the view is
                // exported as it is.
                export();
            } else {
                Color3f origColor = new Color3f();
                // The background turns white only for this export, and its color is restored
                // afterwards.
                this.background.getColor(origColor);
                this.background.setColor(ColorConstants.WHITE);
                export();
                this.background.setColor(origColor);
            }
        }
        
        if (e.getKeyCode() == KeyEvent.VK_E && e.isControlDown()) {
            export();
        }
        
        if (e.getKeyCode() == KeyEvent.VK_H && e.isControlDown()) {
            showHelpMessage();
        }        
    }

    public void keyReleased(KeyEvent e) {
    }    
    
	/**
	 * Init the Frame, Universe etc
	 */
	private void init(){
        this.canvas3D = new RobotCanvas3D();
        this.canvas3D.addKeyListener(this);
        this.canvas3D.setPreferredSize(new Dimension(width,height));
               
		// Create universe
		this.simpleU = new SimpleUniverse(this.canvas3D);

		this.offScreenCanvas3D = this.canvas3D.getOffScreenCanvas3D();
		// The off-screen canvas is attached to the same view so that export renders what the
		// on-screen canvas shows.
		this.simpleU.getViewer().getView().addCanvas3D(offScreenCanvas3D);
		
		// set up point of view
		this.vP = this.simpleU.getViewingPlatform();

		// points camera in the correct direction
		this.vP.setNominalViewingTransform();
		
		// Set up Orbit Beahivour
		// mouse movements reversed in all directions
		this.orbit = new OrbitBehavior(canvas3D, OrbitBehavior.REVERSE_ALL);

		// define center and radius of the scheduling bounds
		this.orbit.setSchedulingBounds(new BoundingSphere(new Point3d(0.0, 0.0,
				0.0), 1.0));

		// attach the orbit behavior to the viewing platform
		this.vP.setViewPlatformBehavior(orbit);
		
		// Set layout and add the canvas
		this.setLayout(new BorderLayout());
        this.add(this.canvas3D, BorderLayout.CENTER);	   
        // Closing this frame ends the whole application.
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	/**
	 * Shows the Help Window with Description of the mouse and key commands
	 * 
	 */
	private final void showHelpMessage() {
		StringBuffer strMessage = new StringBuffer();
		strMessage.append(
				"To Rotate the scene move the mouse with the main mouse button pressed")
				.append(strNewLine).append(
						"To Zoom the scene move the mouse with the middle mouse button pressed")
				.append(strNewLine).append(
						"(or Alt-main mouse button on systems without a middle mouse button)")
				.append(strNewLine).append(
						"To Translate the scene move the mouse with the right mouse button pressed")
				.append(strNewLine).append(
						"(Shift-main mouse button on systems without a right mouse button).")
				.append(strNewLine).append(
						"Export the scene for printing press CTRL+P").append(strNewLine)
				.append("Export the scene as image press CTRL+E");

		// A null parent centers the dialog on the screen instead of on this frame.
		JOptionPane.showMessageDialog(null, strMessage.toString(),
				"Help",JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Exports the current snapshot from the 3D Viewer for printing or
	 * as an image. Open a new window in which the grafic will be 
	 * shawn.    
	 *  
	 */
	private final void export(){
	    Dimension dim = this.canvas3D.getSize();
	    // The image takes the canvas's current on-screen size, not the width and height given to
	    // the constructor.
	    BufferedImage bImage = this.offScreenCanvas3D.doRender(dim.width,dim.height);
		
	    // Set Title to the name of the robot
	    new ImageDisplayer(bImage,robotName);
	}
}
