/*
 * Stand-in for the ESC/POS printer library (am.util.printer), which no registry serves in this
 * package: the writer for 58 mm paper (384 printable dots).
 */
package am.util.printer;

import java.io.IOException;

public class PrinterWriter58mm extends PrinterWriter {

    public PrinterWriter58mm(int parting, int width) throws IOException {
        super(parting, width);
    }

    @Override
    protected int getMaxImageWidth() {
        return 384;
    }
}
