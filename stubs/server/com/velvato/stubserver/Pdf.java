/*
 * Part of the stand-in server (see StubServer): writes the small PDF documents it serves
 * (rights statements, proofs, the guide). Lines of text on A4 pages in the standard Chinese
 * font STSong-Light (UniGB-UCS2-H), which PDF readers supply, so nothing is embedded.
 */
package com.velvato.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

final class Pdf {

    private static final int LINES_PER_PAGE = 44;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final List<Integer> offsets = new ArrayList<>();

    private Pdf() {
    }

    /** A document with the title on top of the first page and the lines below it. */
    static byte[] document(String title, List<String> lines) {
        return new Pdf().write(title, lines);
    }

    private byte[] write(String title, List<String> lines) {
        int pages = Math.max(1, (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE);
        raw("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(6 + 2 * i).append(" 0 R ");
        }
        object("<< /Type /Catalog /Pages 2 0 R >>");
        object("<< /Type /Pages /Count " + pages + " /Kids [" + kids + "] >>");
        object("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>");
        object("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /DW 1000"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 4 >> /FontDescriptor 5 0 R >>");
        object("<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [-25 -254 1000 880]"
                + " /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>");
        for (int i = 0; i < pages; i++) {
            StringBuilder text = new StringBuilder("BT\n");
            if (i == 0) {
                text.append("/F1 16 Tf 60 790 Td ").append(hex(title)).append(" Tj\n/F1 11 Tf 0 -30 Td\n");
            } else {
                text.append("/F1 11 Tf 60 790 Td\n");
            }
            text.append("16 TL\n");
            for (String line : lines.subList(i * LINES_PER_PAGE, Math.min(lines.size(), (i + 1) * LINES_PER_PAGE))) {
                text.append(hex(line)).append(" Tj T*\n");
            }
            text.append("ET\n");
            byte[] content = text.toString().getBytes(StandardCharsets.ISO_8859_1);
            object("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]"
                    + " /Resources << /Font << /F1 3 0 R >> >> /Contents " + (7 + 2 * i) + " 0 R >>");
            object("<< /Length " + content.length + " >>\nstream\n" + new String(content, StandardCharsets.ISO_8859_1)
                    + "endstream");
        }
        int xref = out.size();
        raw("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            raw(String.format("%010d 00000 n \n", offset));
        }
        raw("trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        return out.toByteArray();
    }

    private void object(String body) {
        offsets.add(out.size());
        raw(offsets.size() + " 0 obj\n" + body + "\nendobj\n");
    }

    private void raw(String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    /** The text as a UCS-2 big-endian hex string. */
    private static String hex(String s) {
        StringBuilder b = new StringBuilder("<");
        for (char c : s.toCharArray()) {
            b.append(String.format("%04X", (int) c));
        }
        return b.append('>').toString();
    }
}
