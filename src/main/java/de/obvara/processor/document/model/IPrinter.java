package de.obvara.processor.document.model;

import javax.print.PrintService;

/**
 * A processor that prints document contexts.
 * 
 */
public interface IPrinter extends IDocumentProcessor {

	/**
	 * Name of the argument that configures the print area.
	 */
	public static final String ARG_AREA = "area";

	/**
	 * Name of the argument that configures the 'bottomBorder' margin of a print
	 * job.
	 */
	public static final String ARG_BOTTOMBORDER = "bottomBorder";

	/**
	 * Optional argument of the first page to print
	 */
	public static final String ARG_FIRST_PAGE = "firstPage";

	/**
	 * Name of the argument that configures the job name of a print job.
	 */
	public static final String ARG_JOBNAME = "jobName";

	/**
	 * Name of the argument that configures the template for the job name of a
	 * print job.
	 */
	public static final String ARG_JOBNAMETEMPLATE = "jobNameTemplate";

	/**
	 * Optional argument of the last page to print
	 */
	public static final String ARG_LAST_PAGE = "lastPage";

	/**
	 * Name of the argument that configures the 'leftBorder' margin of a print
	 * job.
	 */
	public static final String ARG_LEFTBORDER = "leftBorder";

	/**
	 * Argument used to configure a printer by name in platform dependent way.
	 */
	public static final String ARG_PRINTER_NAME = "printerName";

	/**
	 * Name of the argument that configures whether pages are reoriented when
	 * printing.
	 */
	public static final String ARG_REORIENT = "reorient";

	/**
	 * Reverse the order of pages to print. For example for output trays
	 * requiring an ordering to be inverted.
	 */
	public static final String ARG_REVERSE = "reverse";

	/**
	 * Name of the argument that configures the 'rightBorder' margin of a print
	 * job.
	 */
	public static final String ARG_RIGHTBORDER = "rightBorder";

	/**
	 * How to scale the print. Can be a double, 'dynamic' or 'fit'.
	 */
	public static final String ARG_SCALEFACTOR = "scaleFactor";

	/**
	 * When to apply a {@link #ARG_SCALEFACTOR}
	 * 
	 * <ul>
	 * <li>all - scale all pages to printable area, including too small pages
	 * <li>butNotSmaller - scale all pages that are larger than the printable
	 * area
	 * <li>never - never scale pages
	 * </ul>
	 * 
	 */
	public static final String ARG_SCALEWHEN = "scaleWhen";

	/**
	 * This argument controls whether the print is initiated and completed in a
	 * synchronous fashion. In the simple case this means that the processor
	 * does not finish before the print job is completed. Please note that the
	 * precise semantics depends on particular
	 * {@link IDocumentPrintAdapterFactory}s. Please consult their
	 * documentation.
	 * 
	 */
	public static final String ARG_SYNCH = "synch";

	/**
	 * Name of the argument that configures the 'topBorder' margin of a print
	 * job.
	 */
	public static final String ARG_TOPBORDER = "topBorder";

	/**
	 * 
	 * @return The AWT print service.
	 */
	public PrintService getAwtPrintService();
}
