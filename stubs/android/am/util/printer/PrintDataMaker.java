/*
 * Stand-in for the ESC/POS printer library (am.util.printer), which no registry serves in this
 * package: what makes the byte blocks of one print job for a paper width (58 or 80 mm).
 */
package am.util.printer;

import java.util.List;

public interface PrintDataMaker {
    List<byte[]> getPrintData(int type);
}
