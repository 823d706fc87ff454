package javax.robotics.plot;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * A panel laying out {@link MultiPlot}s in a grid of two columns. Plots may
 * be added from any thread, also while the panel is shown.
 */
public class MultiPlotPanel extends JPanel {

    private static final long serialVersionUID = 6316350497740771528L;

    /**
     * Creates an empty panel.
     */
    public MultiPlotPanel() {
        // Zero rows means as many rows as needed, two columns, with 4-pixel gaps.
        super(new GridLayout(0, 2, 4, 4));
    }

    /**
     * Adds the component on the Swing event thread and lays the panel out
     * again, so that it shows at once.
     */
    @Override
    protected void addImpl(Component comp, Object constraints, int index) {
        // Adding may happen while the panel is shown. The change is made on the event thread, and
        // revalidate is needed because adding alone does not lay out a visible container.
        MultiPlot.onEventThread(() -> {
            super.addImpl(comp, constraints, index);
            revalidate();
            repaint();
        });
    }

    /**
     * Rescales the axes of every plot of the panel to its data.
     */
    public void fillPlots() {
        MultiPlot.onEventThread(() -> {
            // Components other than MultiPlot are skipped.
            for (Component c : getComponents())
                if (c instanceof MultiPlot)
                    ((MultiPlot) c).fillPlot();
        });
    }
}
