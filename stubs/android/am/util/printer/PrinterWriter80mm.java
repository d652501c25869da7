/*
 * Stand-in for the ESC/POS printer library (am.util.printer), which no registry serves in this
 * package: the writer for 80 mm paper (576 printable dots).
 */
package am.util.printer;

import java.io.IOException;

public class PrinterWriter80mm extends PrinterWriter {

    public PrinterWriter80mm(int parting, int width) throws IOException {
        super(parting, width);
    }

    @Override
    protected int getMaxImageWidth() {
        return 576;
    }
}
