/*
 * Holds the hex text colours for failed and successful results.
 */
package com.quasadex.pdf.seal.util;

public class PDFConstant {

	public final static String TEXT_COLOR_FAILED = "#d74a3c";
	public final static String TEXT_COLOR_SUCCESS = "#008000";
	
}
