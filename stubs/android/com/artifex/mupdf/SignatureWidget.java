/*
 * Stand-in for the signature widgets the modified MuPDF engine (com.artifex.mupdf) reports for a
 * page: one signed signature field of the PDF, as MuPDFCore reads it from the file.
 */
package com.artifex.mupdf;

import android.graphics.RectF;

public class SignatureWidget {
    /** Page index. */
    public int page;
    /** Index among the signatures of its page. */
    public int index;
    /** Position among all signatures of the document, in the order they were made (0 = first). */
    public int sequence;
    /** True for the signature made last. */
    public boolean last;
    /** 0 seal, 1 handwriting, 2 text. */
    public int authType;
    /** Widget rectangle in page space (points, origin at the top left, as MuPDF pages use). */
    public RectF rect;
    /** The signature bytes written into the field's /Contents. */
    public byte[] contents;
    public int[] byteRange;
    /** SHA-1 of the bytes the ByteRange covers, as the file holds them now. */
    public byte[] digest;
}
