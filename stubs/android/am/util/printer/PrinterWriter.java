/*
 * Stand-in for the ESC/POS printer library (am.util.printer), which no registry serves in this
 * package: collects ESC/POS commands for a receipt printer. A writer starts with ESC @
 * (initialise); images become GS v 0 raster blocks of at most `parting` rows, scaled to at most
 * the paper's printable width.
 */
package am.util.printer;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public abstract class PrinterWriter {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    private final int parting;
    private final int width;
    private ByteArrayOutputStream bos;

    /**
     * @param parting rows per image block (1 to 255)
     * @param width   image width in dots, at most the paper's printable width
     */
    protected PrinterWriter(int parting, int width) throws IOException {
        this.parting = parting <= 0 || parting > 255 ? 255 : parting;
        this.width = width <= 0 || width > getMaxImageWidth() ? getMaxImageWidth() : width;
        bos = new ByteArrayOutputStream();
        bos.write(new byte[]{ESC, '@'});
    }

    /** Printable width of the paper, in dots. */
    protected abstract int getMaxImageWidth();

    public byte[] getDataAndReset() throws IOException {
        byte[] data = bos.toByteArray();
        bos.reset();
        return data;
    }

    public byte[] getDataAndClose() throws IOException {
        byte[] data = bos.toByteArray();
        bos.close();
        bos = null;
        return data;
    }

    public void setAlignLeft() throws IOException {
        bos.write(new byte[]{ESC, 'a', 0});
    }

    /** Feeds the paper past the cutter and cuts it, leaving one point uncut (GS V 66). */
    public void feedPaperCutPartial() throws IOException {
        bos.write(new byte[]{GS, 'V', 66, 0});
    }

    /** The image resource as raster blocks; empty when it cannot be decoded as a bitmap. */
    public ArrayList<byte[]> getImageByte(Resources res, int resId) {
        ArrayList<byte[]> blocks = new ArrayList<>();
        Bitmap image = BitmapFactory.decodeResource(res, resId);
        if (image == null) {
            return blocks;
        }
        if (image.getWidth() > width) {
            image = Bitmap.createScaledBitmap(image, width,
                    Math.max(1, image.getHeight() * width / image.getWidth()), true);
        }
        for (int top = 0; top < image.getHeight(); top += parting) {
            blocks.add(rasterBlock(image, top, Math.min(parting, image.getHeight() - top)));
        }
        return blocks;
    }

    // GS v 0 m xL xH yL yH, then one bit a dot, 8 dots a byte, most significant bit first.
    private static byte[] rasterBlock(Bitmap image, int top, int rows) {
        int bytesPerRow = (image.getWidth() + 7) / 8;
        byte[] block = new byte[8 + bytesPerRow * rows];
        block[0] = GS;
        block[1] = 'v';
        block[2] = '0';
        block[3] = 0;
        block[4] = (byte) bytesPerRow;
        block[5] = (byte) (bytesPerRow >> 8);
        block[6] = (byte) rows;
        block[7] = (byte) (rows >> 8);
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (isDark(image.getPixel(x, top + y))) {
                    block[8 + y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return block;
    }

    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }
}
