/*
 * Adds one sample at x = 0.5 with a 2-element vector to a plot of three series. It checks that
 * each of the first two series gets one point holding its element and that the third series stays
 * empty.
 */
package javax.robotics.plot;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.robotics.vecmath.RVector;
import javax.swing.SwingUtilities;

import org.jfree.data.xy.XYSeriesCollection;
import org.junit.jupiter.api.Test;

class MultiPlotTest {

    @Test
    void addVectorAppendsOnePointToEachSeries() throws Exception {
        MultiPlot plot = new MultiPlot("Joints", "[s]", "[rad]", "1", "2", "3");
        plot.addVector(0.5, new RVector(new double[] {4, -2}), true);
        // Returns only after the event thread has run the tasks queued before it, so the dataset
        // update is done.
        SwingUtilities.invokeAndWait(() -> { });
        XYSeriesCollection data = (XYSeriesCollection) plot.getChart().getXYPlot().getDataset();
        assertEquals("Joints", plot.getChart().getTitle().getText());
        for (int i = 0; i < 2; i++) {
            assertEquals(1, data.getItemCount(i));
            assertEquals(0.5, data.getXValue(i, 0));
        }
        assertEquals(4, data.getYValue(0, 0));
        assertEquals(-2, data.getYValue(1, 0));
        assertEquals(0, data.getItemCount(2));
    }
}
