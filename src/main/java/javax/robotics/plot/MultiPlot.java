package javax.robotics.plot;

import java.awt.Dimension;

import javax.robotics.vecmath.RVector;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * A chart panel showing an XY line chart with one or more series of points.
 * Points may be added from any thread (for example a Java3D behavior): the
 * chart itself is only changed on the Swing event thread.
 */
public class MultiPlot extends ChartPanel {

    private static final long serialVersionUID = -2878652512846170415L;

    /** The series of the chart, one per legend. */
    private final XYSeriesCollection dataset;

    /**
     * Creates an XY line chart with one series per legend, or a single
     * unnamed series (and no legend) when no legend is given.
     *
     * @param title   title of the chart
     * @param xLabel  label of the horizontal axis
     * @param yLabel  label of the vertical axis
     * @param legends names of the series, which must differ from each other
     */
    public MultiPlot(String title, String xLabel, String yLabel, String... legends) {
        // The chart starts with an empty collection. A legend is shown only when legends are
        // given. Tooltips are on and URLs off.
        super(ChartFactory.createXYLineChart(title, xLabel, yLabel, new XYSeriesCollection(),
                PlotOrientation.VERTICAL, legends.length > 0, true, false));
        // This is the collection passed in above, and series are added to it directly.
        dataset = (XYSeriesCollection) getChart().getXYPlot().getDataset();
        // autoSort false keeps points in the order added, so a NaN gap point stays between its two
        // segments. Duplicate x values are allowed because the gap point shares its x with the
        // next point.
        if (legends.length == 0)
            dataset.addSeries(new XYSeries("", false, true));
        for (String legend : legends)
            dataset.addSeries(new XYSeries(legend, false, true));
        setPreferredSize(new Dimension(400, 260));
    }

    /**
     * Fixes the range of the horizontal axis.
     *
     * @param min lower bound
     * @param max upper bound
     */
    public void setXRange(double min, double max) {
        // setRange also turns auto range off, until fillPlot turns it back on.
        onEventThread(() -> getChart().getXYPlot().getDomainAxis().setRange(min, max));
    }

    /**
     * Appends a point to a series.
     *
     * @param dataset   index of the series, from 0
     * @param x         abscissa of the point
     * @param y         ordinate of the point
     * @param connected whether a line joins the point to the previous one of
     *                  the series; if not, the point starts a new segment
     * @throws IllegalArgumentException if there is no such series
     */
    public void addPoint(int dataset, double x, double y, boolean connected) {
        // The series is looked up on the calling thread, so a bad index throws to the caller and
        // not on the event thread.
        XYSeries series = this.dataset.getSeries(dataset);
        onEventThread(() -> append(series, x, y, connected));
    }

    /**
     * Appends element i of a vector to series i, all at the same abscissa.
     * Elements beyond the number of series are ignored.
     *
     * @param x         abscissa of the points
     * @param v         ordinates of the points, one per series
     * @param connected whether each point is joined to the previous one of its
     *                  series
     */
    public void addVector(double x, RVector v, boolean connected) {
        // The values are copied now, because v may change before the task runs. Only as many
        // elements as there are series are taken.
        double[] y = new double[Math.min(v.getSize(), dataset.getSeriesCount())];
        for (int i = 0; i < y.length; i++)
            y[i] = v.getElement(i);
        onEventThread(() -> {
            for (int i = 0; i < y.length; i++)
                append(dataset.getSeries(i), x, y[i], connected);
        });
    }

    /**
     * Rescales both axes to the data shown.
     */
    public void fillPlot() {
        onEventThread(() -> {
            XYPlot plot = getChart().getXYPlot();
            // Auto range undoes any range fixed by setXRange.
            plot.getDomainAxis().setAutoRange(true);
            plot.getRangeAxis().setAutoRange(true);
        });
    }

    /**
     * Appends a point, after a gap point (y = NaN, never joined by a line)
     * when it must not be connected to the previous one.
     */
    private static void append(XYSeries series, double x, double y, boolean connected) {
        // No gap goes before the first point of a series. The gap has the same x as the new point.
        if (!connected && !series.isEmpty())
            series.add(x, Double.NaN);
        series.add(x, y);
    }

    /**
     * Runs a task on the Swing event thread: now when called from it, later
     * otherwise, in the order of the calls.
     */
    static void onEventThread(Runnable task) {
        // Package-private so that MultiPlotPanel dispatches its changes in the same way.
        if (SwingUtilities.isEventDispatchThread())
            task.run();
        else
            SwingUtilities.invokeLater(task);
    }
}
